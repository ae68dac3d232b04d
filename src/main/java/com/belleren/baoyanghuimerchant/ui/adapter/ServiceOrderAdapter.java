/*
 * Turns service orders into rows showing the service time, the plate, a car description and the
 * paid amount. ServiceOrderActivity passes in its own list and appends to it, so
 * notifyDataSetChanged alone is enough to show new rows. setDatas swaps in a different list.
 */
package com.belleren.baoyanghuimerchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.ServiceOrderInfo;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.List;

/**
 * 服务订单列表ListViewAdapter：预约时间、车牌、车型与实付金额
 */
public class ServiceOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ServiceOrderInfo> datas;

	public ServiceOrderAdapter(Context context, List<ServiceOrderInfo> datas) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 只替换数据，刷新需调用 notifyDataSetChanged()
	 */
	public void setDatas(List<ServiceOrderInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The four text views are looked up only when a row is inflated. Recycled rows carry them
		// in the ViewHolder stored as the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_order_item, null);
			holder = new ViewHolder();
			holder.mServiceTime = (TextView) convertView.findViewById(R.id.tv_service_time);
			holder.mLicenseNumber = (TextView) convertView.findViewById(R.id.tv_license_number);
			holder.mCarType = (TextView) convertView.findViewById(R.id.tv_car_type);
			holder.mPayPrice = (TextView) convertView.findViewById(R.id.tv_pay_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceOrderInfo info = datas.get(position);
		holder.mServiceTime.setText(info.getServiceTime());
		holder.mLicenseNumber.setText(info.getLicenseNumber());
		// Brand, series and model are joined with single spaces.
		holder.mCarType.setText(info.getBrand() + " " + info.getSeries() + " " + info.getModel());
		// The price is passed through Utils.roundOff before the currency unit is added.
		holder.mPayPrice.setText(Utils.roundOff(info.getPayPrice()) + "元");
		return convertView;
	}

	class ViewHolder {
		private TextView mServiceTime, mLicenseNumber, mCarType, mPayPrice;
	}
}
