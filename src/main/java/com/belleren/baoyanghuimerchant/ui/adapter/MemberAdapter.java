/*
 * Builds list rows for customers, each showing a name, a one-line car description and a mobile
 * number. The list held here is the one callers read back through getDatas and replace through
 * setDatas. getView reads it again for each row and assembles the car text from several optional
 * fields of the record.
 */
package com.belleren.baoyanghuimerchant.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.CustomerInfo;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
	private Context mContext;
	private List<CustomerInfo> datas;
	private LayoutInflater mInflater;

	public MemberAdapter(Context context, List<CustomerInfo> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}
	public List<CustomerInfo> getDatas() {
		return datas;
	}

	public void setDatas(List<CustomerInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and id 0 below for every row, so item lookups through the adapter
		// yield nothing and callers must go through getDatas.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CustomerInfo c = datas.get(position);

		ViewHolder holder = null;
		String name = "";
		String temp = "";

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_member_item, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.name_txt);
			holder.carTxt = (TextView) convertView.findViewById(R.id.car_txt);
			holder.mobileTxt = (TextView) convertView
					.findViewById(R.id.mobile_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		name = c.getName();
		// A null or empty name is replaced by a fixed placeholder label, so the name never shows
		// blank.
		if(TextUtils.isEmpty(name)){
			name ="匿名用户";
		}
		holder.nameTxt.setText(name);

		String styleYear = c.getStyleYear();
		String modle= c.getModel();
		String brand= c.getBrand();
		String series = c.getSeries();
		String salesName = c.getSalesName();


		// Style year comes first with no separator, and each later part that is present gets a
		// leading space. Year "Y" with brand "B" gives "Y B", while brand "B" alone gives " B"
		// with a leading space.
		if(!TextUtils.isEmpty(styleYear)){
			temp +=styleYear;
		}
		if(!TextUtils.isEmpty(modle)){
			temp+=" "+modle;
		}
		if(!TextUtils.isEmpty(brand)){
			temp+=" "+brand;
		}
		if(!TextUtils.isEmpty(series)){
			temp +=" "+ series;
		}
		if(!TextUtils.isEmpty(salesName)){
			temp +=" "+ salesName;
		}
		// Puts the license number in front with the car text in parentheses. License "L" with text
		// "Y B" gives "L(Y B)", and an all-empty car text still gives "L()".
		temp = c.getLicenseNumber()+"("+temp+")";
		holder.carTxt.setText(temp);
		holder.mobileTxt.setText(c.getMobile());

		return convertView;
	}

	class ViewHolder {
		TextView nameTxt;
		TextView carTxt;
		TextView mobileTxt;
	}

}
