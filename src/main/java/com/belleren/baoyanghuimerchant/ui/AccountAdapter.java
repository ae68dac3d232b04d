/*
 * Renders account balance change records as list rows, one per entry of a list handed in through
 * setDataList. Row views are reused through a holder kept in each view's tag. Each row shows the
 * signed change amount, the balance after the change and the update time.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.AccountBalanceInfo;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.List;

class AccountAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<AccountBalanceInfo> dataList;
	
	public AccountAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	
	/**
	 * The list is kept by reference, not copied, so later changes to the caller's list appear once
	 * notifyDataSetChanged is called.
	 */
	public void setDataList(List<AccountBalanceInfo> dataList) {
		this.dataList = dataList;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its three text views are looked up once; a recycled row gets
		// them back from its tag, which skips findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.account_balance_items, null);
			holder.mTextAccountChange = (TextView) convertView.findViewById(R.id.tv_accountchange);
			holder.mTextAccounotBalance = (TextView) convertView.findViewById(R.id.item_account_balance);
			holder.mTextUpdataTime = (TextView) convertView.findViewById(R.id.tv_updata_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Change type "1" is shown as income, in the main color with a plus sign; any other value
		// is shown in green with a minus. Example: type "1" with amount "12.5" displays "+12.50".
		if(dataList.get(position).getChangeType().equals("1")){
			holder.mTextAccountChange.setTextColor(mContext.getResources().getColor(R.color.bg_main_color));
			holder.mTextAccountChange.setText("+" + String.format("%.2f", Utils.parseDouble(dataList.get(position).getAmount())));
		}else{
			holder.mTextAccountChange.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.mTextAccountChange.setText("-" + String.format("%.2f", Utils.parseDouble(dataList.get(position).getAmount())));
		}

		holder.mTextAccounotBalance.setText(String.format("%.2f", Utils.parseDouble(dataList.get(position).getAccountBalance()))+"");
		holder.mTextUpdataTime.setText(dataList.get(position).getUpdatedAt());
		return convertView;
	}
	
	class ViewHolder{
		TextView mTextAccountChange,mTextAccounotBalance,mTextUpdataTime;
	}

}
