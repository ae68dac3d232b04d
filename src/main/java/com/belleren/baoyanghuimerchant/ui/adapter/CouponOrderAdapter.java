/*
 * Turns a list of coupon orders into list view rows, one row per order. The screen that holds the
 * adapter passes the list at construction and can later swap it, together with a status string,
 * through setDatas. getView reads the current list and status each time it binds a row. The status
 * string alone decides, for all rows at once, whether the store-user line is shown.
 */
package com.belleren.baoyanghuimerchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.CouponOrderInfo;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.List;

/**
 * 抵用券订单列表ListViewAdapter
 * CouponOrderAdapter.java
 */
public class CouponOrderAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CouponOrderInfo> datas;
	/**
	 * Stays null until setDatas is called, so rows bound before then hide the store-user line.
	 */
	private String status;

	public CouponOrderAdapter(Context context, List<CouponOrderInfo> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the list reference and the status but notifies nobody, so the list only redraws
	 * after notifyDataSetChanged or another layout pass.
	 */
	public void setDatas(List<CouponOrderInfo> datas,String status) {
		this.datas = datas;
		this.status=status;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * Returns the position itself rather than the order object, so callers must index the list
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its views looked up only when no recycled view is passed in.
		// Recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coupon_order_item, null);
			holder = new ViewHolder();
			holder.mPayTime = (TextView) convertView
					.findViewById(R.id.tv_appointment);
			holder.mCommodityName = (TextView) convertView
					.findViewById(R.id.commodity_name);
			holder.mCommodityNum = (TextView) convertView
					.findViewById(R.id.commodity_num);
			holder.mStoreUser = (TextView) convertView
					.findViewById(R.id.store_user);
			holder.mAccount = (TextView) convertView
					.findViewById(R.id.tv_account);
			holder.mLLStoreUser = (LinearLayout) convertView
					.findViewById(R.id.ll_store_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		holder.mPayTime.setText(datas.get(position).getPayTime());
		holder.mCommodityName.setText(datas.get(position).getCouponName());
		holder.mCommodityNum.setText(datas.get(position).getBuyCount());
		// Comparing on the literal keeps a null status false, which hides the line. Both branches
		// set visibility because a recycled row may still carry the other state.
		if("2".equals(status)){
			holder.mLLStoreUser.setVisibility(View.VISIBLE);
			holder.mStoreUser.setText(datas.get(position).getPlaceName());
		}else {
			holder.mLLStoreUser.setVisibility(View.GONE);
		}
		// Shows the merchant's share after Utils.roundOff, with a currency suffix appended.
		holder.mAccount.setText(Utils.roundOff(datas.get(position).getMerchantGetMoney())+"元");
		return convertView;
	}

	class ViewHolder {
		private TextView mPayTime, mCommodityName, mCommodityNum, mStoreUser,
				mAccount;
		private LinearLayout mLLStoreUser;
	}
}
