/*
 * Backs a single-choice coupon list. Each row shows the name, the subtitle and both prices, and
 * its check box is checked only when its position equals selected. Tapping a row stores the
 * position, redraws all rows so only that box stays checked, and passes the coupon to the listener
 * set through setItemSelectListener.
 */
package com.belleren.baoyanghuimerchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.CouponInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择优惠券列表：单选，点一行即选中并告诉监听者
 */
public class SelectCouponAdapter extends BaseAdapter {

	public interface mItemSelectListener {
		void onItemSelected(CouponInfo couponInfo);
	}

	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 until setDataList is called.
	 */
	private List<CouponInfo> dataList = new ArrayList<CouponInfo>();
	private mItemSelectListener itemSelectListener;
	/** 选中的行，-1 表示未选 */
	private int selected = -1;

	public SelectCouponAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the reference. selected keeps its value, and nothing is redrawn until
	 * notifyDataSetChanged is called.
	 */
	public void setDataList(List<CouponInfo> dataList) {
		this.dataList = dataList;
	}

	public void setItemSelectListener(mItemSelectListener itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coupon_list_item, null);
		}
		// Both prices are shown with two decimals, so 12.5 becomes ￥12.50.
		CouponInfo c = dataList.get(position);
		((TextView) convertView.findViewById(R.id.coupon_name)).setText(c.getCouponName());
		((TextView) convertView.findViewById(R.id.coupon_subtitle)).setText(c.getSubTitle());
		((TextView) convertView.findViewById(R.id.coupon_price)).setText("￥" + String.format("%.2f", c.getDiscountPrice()) + "  原价￥" + String.format("%.2f", c.getOriginalPrice()));
		CheckBox check = (CheckBox) convertView.findViewById(R.id.coupon_check);
		check.setVisibility(View.VISIBLE);
		// Set on every bind, because a recycled row would otherwise keep another row's check
		// state.
		check.setChecked(position == selected);
		// The whole row takes the click. setItemSelectListener must be called before any tap,
		// because the listener is used without a null check.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = position;
				notifyDataSetChanged();
				itemSelectListener.onItemSelected(dataList.get(position));
			}
		});
		return convertView;
	}
}
