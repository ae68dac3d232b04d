/*
 * Adapter over a list of PlacesCoopableInfo, each row showing the place name and address inflated
 * from list_merchart_item. getView reuses recycled row views through a ViewHolder stored as the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.PlacesCoopableInfo;

import java.util.List;

/**
 * 添加合作商家的搜索结果列表：门店名与地址
 */
public class MerchartAdapter extends BaseAdapter {
	private List<PlacesCoopableInfo> datas;
	private LayoutInflater mInflater;

	public MerchartAdapter(Context context, List<PlacesCoopableInfo> datas) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	public void setDatas(List<PlacesCoopableInfo> datas) {
		// Swapping the list does not notify the view, so callers must call notifyDataSetChanged
		// for the ListView to redraw.
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list throws here, so the constructor needs a non-null list.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_merchart_item, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.place_name_txt);
			holder.addressTxt = (TextView) convertView.findViewById(R.id.address_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlacesCoopableInfo p = datas.get(position);
		holder.nameTxt.setText(p.getPlaceName());
		holder.addressTxt.setText(p.getAddress());
		return convertView;
	}

	class ViewHolder {
		TextView nameTxt;
		TextView addressTxt;
	}
}
