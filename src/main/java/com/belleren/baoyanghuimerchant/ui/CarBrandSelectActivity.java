/*
 * Lets the user pick several car brands and returns them to the caller. onCreate injects the views
 * and requests the brand list. The reply fills two parallel lists of ids and names, shows the
 * names in a multiple-choice list, and pre-checks brands whose ids appear in the business_ids
 * extra. Saving walks those lists by index, joins the checked ids and names with commas, and
 * returns them with a carSelect marker.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择汽车品牌（多选）：business_ids 为已选品牌id，返回 brand_ids、brand_names 和 carSelect
 */
@ContentView(R.layout.activity_car_brand_select)
public class CarBrandSelectActivity extends BaseActivity {
	@ViewInject(R.id.title1_txt)
	private TextView title;
	@ViewInject(R.id.lv_brand)
	private ListView mBrandList;

	/**
	 * Parallel lists: index i of brandIds, index i of brandNames and row i of the list view
	 * describe the same brand, which both save and the pre-check rely on.
	 */
	private List<String> brandIds = new ArrayList<String>();
	private List<String> brandNames = new ArrayList<String>();

	@OnClick(R.id.layout_back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.tv_save)
	public void save(View view) {
		String ids = "";
		String names = "";
		// Each checked entry is prefixed with a comma and the leading one is cut below. For
		// example, checking brands 3 and 7 builds ",3,7", which is returned as "3,7"; with nothing
		// checked, an empty string is returned.
		for (int i = 0; i < brandIds.size(); i++) {
			if (mBrandList.isItemChecked(i)) {
				ids += "," + brandIds.get(i);
				names += "," + brandNames.get(i);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("brand_ids", ids.length() > 0 ? ids.substring(1) : "");
		intent.putExtra("brand_names", names.length() > 0 ? names.substring(1) : "");
		intent.putExtra("carSelect", "carSelect");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("选择品牌");
		loadBrands();
	}

	private void loadBrands() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_car_brands");
		param.put("sign", StringUtil.getSignString(param, ""));
		new URLClientUtil().loadData(this, param, Constant.CommonsUrl, true, true,
				new URLClientUtil.InitViewListener() {
					@Override
					public void initView(boolean hasParam, Object... obj) {
						// With no result the list gets no adapter and brandIds stays empty, so
						// save returns empty strings.
						if (!hasParam) {
							return;
						}
						try {
							JSONArray items = ((JSONObject) obj[0]).getJSONArray("items");
							for (int i = 0; i < items.length(); i++) {
								brandIds.add(items.getJSONObject(i).getString("brandId"));
								brandNames.add(items.getJSONObject(i).getString("brandName"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The adapter is set even if parsing stopped partway, so it shows the
						// brands read before the error.
						mBrandList.setAdapter(new ArrayAdapter<String>(CarBrandSelectActivity.this,
								android.R.layout.simple_list_item_multiple_choice, brandNames));
						// 勾上已选的品牌
						String selected = getIntent().getStringExtra("business_ids");
						if (!TextUtils.isEmpty(selected)) {
							// Ids are matched as exact strings after splitting on commas, so
							// spaces around a comma keep a brand unchecked.
							List<String> ids = Arrays.asList(selected.split(","));
							for (int i = 0; i < brandIds.size(); i++) {
								mBrandList.setItemChecked(i, ids.contains(brandIds.get(i)));
							}
						}
					}
				});
	}
}
