/*
 * Lists region names using the platform's single-line list item layout. The region list is held by
 * reference. getItem returns the region entity at a position, while getItemId is always 0. Text
 * size, left padding and color are applied on every bind, not only when a row is first inflated.
 */
package com.belleren.baoyanghuimerchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.entity.RegionEntity;

import java.util.List;

/**
 * 区adapter
 */
public class RegionAdapter extends BaseAdapter {

	private List<RegionEntity> regions;
	private LayoutInflater inflater;
	private Context mContext;

	public RegionAdapter(Context mContext, List<RegionEntity> regionList) {
		this.mContext = mContext;
		this.regions = regionList;
		this.inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public Object getItem(int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = inflater.inflate(
					android.R.layout.simple_list_item_1, null);
			hold.regionNameText = (TextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		hold.regionNameText.setText(regions.get(position).getRegionName());
		// TextView.setTextSize(float) reads 20 as sp.
		hold.regionNameText.setTextSize(20);
		// setPadding takes raw pixels, so the left inset is 30 px and does not scale with screen
		// density.
		hold.regionNameText.setPadding(30, 0, 0, 0);
		// Resources.getColor with a platform color id gives plain black text on every row.
		hold.regionNameText.setTextColor(mContext.getResources().getColor(
				android.R.color.black));
		return convertView;
	}

	private class ViewHolder {
		TextView regionNameText;
	}

}
