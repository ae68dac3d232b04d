/*
 * Adapts a list of business items to rows that show each type name and a checkbox mirroring the
 * item's selected flag; nothing here writes back to the items.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.BussniseItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 经营项目列表：名称和是否选中
 */
public class BussniseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BussniseItemInfo> list = new ArrayList<BussniseItemInfo>();

	public BussniseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference instead of copying it, and does not call
	 * notifyDataSetChanged itself.
	 */
	public void setDataList(List<BussniseItemInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both the text and the check state are set on every call; otherwise
		// a reused row would show the previous item's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bussnise, parent, false);
		}
		BussniseItemInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_bussnise_name)).setText(info.getTypeName());
		((CheckBox) convertView.findViewById(R.id.cb_bussnise)).setChecked(info.isSelect());
		return convertView;
	}
}
