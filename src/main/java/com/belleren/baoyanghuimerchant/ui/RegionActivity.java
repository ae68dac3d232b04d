/*
 * Walks the user down a region hierarchy fetched from Constant.RegionServerUrl. The first signed
 * POST uses an empty parent_id. Tapping a level-1 row fetches its children. Tapping a level-2 row
 * stores its id in SharedPreferences, sets it as the application's current region and fetches its
 * children through getRegions. Tapping a level-3 row returns the region and its composed full name
 * with RESULT_OK. Each successful response replaces the shared regions list and rebinds the
 * ListView, and onItemClick indexes that same list.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.RegionEntity;
import com.belleren.baoyanghuimerchant.ui.adapter.RegionAdapter;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_region)
public class RegionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.region_list)
	private ListView listView;

	@ViewInject(R.id.title1_txt)
	private TextView title;

	/**
	 * Replaced by every successful response; onItemClick reads it by position, so it must match
	 * the adapter currently shown.
	 */
	private List<RegionEntity> regions;
	/**
	 * When this extra is "1", tapping a level-2 row closes the activity without setting a result.
	 */
	String city;

	@OnClick(R.id.left_back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		city = getIntent().getStringExtra("city");
		preferences = getSharedPreferences(Constant.loginConfig, MODE_PRIVATE);
		// Injection must happen before the response callback binds listView; preferences must be
		// set before any tap reads them.
		ViewUtils.inject(this);
		loadListView("");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadListView(List<RegionEntity> rs) {
		// A fresh adapter replaces the previous level's rows on each load.
		listView.setAdapter(new RegionAdapter(this, rs));
		listView.setOnItemClickListener(this);
	}

	private int p;
	private String parentId;
	private String placeName;

	private void loadListView(String parent_id) {
		// This map repeats the three body parameters so that the sign covers them; any change to
		// the body parameters must be made here too.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_regions");
		param.put("parent_id", parent_id);
		RequestParams params = new RequestParams();
		params.addBodyParameter("operate", "GET");
		params.addBodyParameter("request_content", "get_regions");
		params.addBodyParameter("parent_id", parent_id);
		params.addBodyParameter("sign", StringUtil.getSignString(param, ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.RegionServerUrl,
				params, new RequestCallBack<String>() {
					// Created in onStart and dismissed in every branch of onSuccess and onFailure,
					// so the loading dialog never outlives the request.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(RegionActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myDialog.dismiss();
						showMsg("网络未连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("comment", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							// Code "0" carries the regions, "90002" opens LoginActivity, and any
							// other code shows the server's message.
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								regions = RegionEntity
										.JsonToRegionEntity(resultData);
								loadListView(regions);
								myDialog.dismiss();
							} else if (code.equals("90002")) {
								myDialog.dismiss();
								startActivity(new Intent(RegionActivity.this,
										LoginActivity.class));
							} else {
								myDialog.dismiss();
								BaseUtil.showToast(RegionActivity.this,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							myDialog.dismiss();
							showMsg(e.toString());
						}
					}

				});
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	SharedPreferences preferences;
	String regionName1;
	String regionName2;
	String regionName3;
	String regionId;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The level of the tapped row decides whether to drill down, stop, or return a result.
		RegionEntity region = regions.get(position);
		switch (region.getRegionType()) {
		case 1:
			parentId = regions.get(position).getRegionId();
			loadListView(parentId);
			title.setText("选择城市");
			regionName1 = region.getRegionName();
			break;
		case 2:
			try {
				// If no "city" extra was passed, city is null and equals throws; the catch
				// swallows that and level-2 handling goes on. The break inside leaves the switch
				// right after finish.
				if (city.equals("1")) {

					finish();

					break;
				}
			} catch (Exception e) {

			}
			// Names are joined with a space unless equal: level 1 "A" with level 2 "B" gives "A
			// B", while "A" with "A" gives "A".
			if (!regionName1.equals(region.getRegionName())) {
				regionName2 = regionName1 + " " + region.getRegionName();
			} else {
				regionName2 = region.getRegionName();
			}
			// Three separate commits; the parentId written here is the value getRegions reads as
			// parent_id for the next level.
			preferences.edit().putString("regionId", region.getRegionId())
					.commit();
			preferences.edit()
					.putString("regionType", region.getRegionType() + "")
					.commit();
			preferences.edit().putString("parentId", region.getRegionId())
					.commit();
			// Level-3 handling later reads this region back to compare names.
			MApplication.getInstance().setCurrentRegion(region);
			getRegions();
			break;
		case 3:
			// Same rule as level 2: a name equal to its level-2 parent's is not repeated.
			if (MApplication.getInstance().getCurrentRegion().getRegionName().equals(region.getRegionName())) {
				regionName3 = regionName2;
			} else {
				regionName3 = regionName2 + " " + region.getRegionName();
			}
			regionId = region.getRegionId();
			// The full name is saved before returning, and the result carries both the region
			// entity and that name.
			preferences.edit().putString("regionName", regionName3).commit();
			Intent intent = new Intent();
			intent.putExtra("region", region);
			intent.putExtra("region_full_name", regionName3);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	public void getRegions() {
		// Builds the same three request parameters as loadListView, but in list form, with the
		// sign computed over the list.
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content", "get_regions"));
		// Read from preferences, which the level-2 branch writes just before calling this method.
		valuePairs.add(new BasicNameValuePair("parent_id", preferences
				.getString("parentId", "")));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.RegionServerUrl,
				params, new RequestCallBack<String>() {

					// No loading dialog is shown for this request, unlike the first load.
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							String msg = jsonObject.optString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								System.out
										.println("resultData==============="
												+ resultData);
								regions = RegionEntity
										.JsonToRegionEntity(resultData);
								loadListView(regions);
							} else if (code.equals("90002")) {
								startActivity(new Intent(RegionActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(RegionActivity.this,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							showMsg(e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
						showMsg("网络未连接");
					}

				});
	}
}
