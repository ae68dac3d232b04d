/*
 * Builds rows for parts orders, showing payment time, consignee, address, first item's content,
 * total price and item count. The list is held by reference and can be swapped through setDatas.
 * getView reads each field from the order at the given position, guarding each field in its own
 * try block. The item count is summed over all of the order's line items.
 */
package com.belleren.baoyanghuimerchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.PartsOrderInfo;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.List;

/**
 * 配件订单列表ListViewAdapter
 * PartOrderAdapter.java
 */
public class PartOrderAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<PartsOrderInfo> datas;

	public PartOrderAdapter(Context context, List<PartsOrderInfo> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps the list reference without notifying the list view, so a redraw needs
	 * notifyDataSetChanged or another layout pass.
	 */
	public void setDatas(List<PartsOrderInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the order object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.parts_order_item, null);
			holder = new ViewHolder();
			holder.mPaymentTime = (TextView) convertView
					.findViewById(R.id.tv_paymentTime);
			holder.mAddressee = (TextView) convertView
					.findViewById(R.id.tv_addressee);
			holder.mShippingAddress = (TextView) convertView
					.findViewById(R.id.tv_shipping_address);
			holder.mOrderContent = (TextView) convertView
					.findViewById(R.id.tv_order_content);
			holder.mPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.mCommodityNum = (TextView) convertView
					.findViewById(R.id.commodity_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field has its own try, so a missing field is left empty and does not stop the fields
		// after it from being filled.
		try {
			holder.mPaymentTime.setText(datas.get(position).getCreatedAt());
		} catch (Exception e) {
			holder.mPaymentTime.setText("");
		}
		try {
			holder.mAddressee.setText(datas.get(position).getConsigneeName());
		} catch (Exception e) {
			holder.mAddressee.setText("");
		}
		try {
			holder.mShippingAddress.setText(datas.get(position).getConsigneeAddress());
		} catch (Exception e) {
			holder.mShippingAddress.setText("");
		}
		try {
			// Only the first line item's content is shown. An order with no line items falls into
			// the catch and shows empty text.
			holder.mOrderContent.setText(datas.get(position).getPartsOrderItem()
					.get(0).getItemContent());
		} catch (Exception e) {
			holder.mOrderContent.setText("");
		}
		try {
			// The price is a fixed prefix followed by the merchant's share after Utils.roundOff.
			holder.mPrice.setText("总价： ¥"
					+ Utils.roundOff(datas.get(position)
							.getMerchantGetMoney()));
		} catch (Exception e) {
		}
		try {
			// Sums the parsed buy counts of every line item. For example, counts "2" and "3" give
			// a total of 5, which fills the count text. An empty item list gives 0.
			int total = 0;
			int n = datas.get(position).getPartsOrderItem().size();
			for (int i = 0; i < n; i++) {
				String number = datas.get(position).getPartsOrderItem().get(i)
						.getBuyCount();
				total += Utils.parseInt(number);
			}
			holder.mCommodityNum.setText("共" + total + "件商品");
		} catch (Exception e1) {
			holder.mCommodityNum.setText("共0件商品");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView mPaymentTime, mAddressee, mShippingAddress,
				mOrderContent, mPrice, mCommodityNum;
	}
}
