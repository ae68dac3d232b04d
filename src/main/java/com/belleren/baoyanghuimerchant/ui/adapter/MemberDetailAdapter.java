/*
 * Builds rows for a car's service records, showing mileage, service date and the items done. The
 * record list is held by reference and can be read or replaced through getDatas and setDatas.
 * getView formats each field from the record at the given position.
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
import com.belleren.baoyanghuimerchant.entity.CarRecordInfo;

import java.util.List;

public class MemberDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<CarRecordInfo> datas;
	private LayoutInflater mInflater;

	public MemberDetailAdapter(Context context, List<CarRecordInfo> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}
	public List<CarRecordInfo> getDatas() {
		return datas;
	}

	public void setDatas(List<CarRecordInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null here and id 0 below, so callers must look records up through
		// getDatas.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CarRecordInfo c = datas.get(position);

		ViewHolder holder = null;
		String time = "";
		String item= "";
		String mile = "";

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_car_record_item, null);
			holder = new ViewHolder();

			holder.mileage_txt = (TextView) convertView
					.findViewById(R.id.mileage_txt);
			holder.maintain_time_txt = (TextView) convertView
					.findViewById(R.id.maintain_time_txt);
			holder.status_txt = (TextView) convertView
					.findViewById(R.id.status_txt);
			holder.item_txt = (TextView) convertView.findViewById(R.id.item_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		time = c.getMaintainTime();
		item = c.getItemTypeNameList();
		mile = c.getMileage();

		// Mileage gets a " km" suffix, and a null or empty mileage shows "0 km".
		if(!TextUtils.isEmpty(mile)){
			holder.mileage_txt.setText(c.getMileage()+" km");
		}else {
			holder.mileage_txt.setText("0 km");
		}
		// Keeps only the first ten characters of the service time, so a non-empty value must have
		// at least ten characters or substring throws.
		if(!TextUtils.isEmpty(time)){
			holder.maintain_time_txt.setText(c.getMaintainTime().substring(0, 10));
		}else {
			holder.maintain_time_txt.setText("");
		}

		// Drops the first and last characters of the item string, then every double quote. For
		// example ["A","B"] becomes "A","B" and then A,B. The string must be non-null and at least
		// two characters long.
		holder.item_txt.setText(item.substring(1, item.length() - 1).replaceAll("\"", ""));

		return convertView;
	}

	class ViewHolder {
		TextView mileage_txt;
		TextView maintain_time_txt;
		TextView status_txt;
		TextView item_txt;

	}
}
