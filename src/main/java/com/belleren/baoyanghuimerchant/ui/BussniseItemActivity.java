/*
 * Shows the business types a merchant can offer and lets the user toggle them, then either returns
 * the choice to the caller or saves it to the server. loadData fetches the types, and setAdapter
 * marks those whose ids appear in the businessItem extra. On save, the selected ids and names are
 * joined into comma lists. When the MerchartBasicInfoActivity extra is present, the profile is
 * updated through merchartChange; otherwise the lists are returned as the activity result. In that
 * update mode, a selection that includes the 4S type first opens CarBrandSelectActivity unless
 * carSelect holds "carSelect". That screen's reply fills brandId, brand and carSelect for the next
 * save.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.belleren.baoyanghuimerchant.entity.BussniseItemInfo;
import com.belleren.baoyanghuimerchant.entity.MerchartBasicInfo;
import com.belleren.baoyanghuimerchant.service.BussniseItemService;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 经营项目
 *
 */
@ContentView(R.layout.activity_bussnise_item)
public class BussniseItemActivity extends BaseActivity {
	@ViewInject(R.id.contact_title)
	private TextView title;
	@ViewInject(R.id.tv_save)
	private TextView save;
	@ViewInject(R.id.ll_contact_add)
	private LinearLayout add;

	@ViewInject(R.id.lv_bussnise)
	private ListView mBussnise;

	private BussniseAdapter mAdapter;

	private List<BussniseItemInfo> list = new ArrayList<BussniseItemInfo>();

	private String bussniseItem1;

	private LoadingDialog myDialog;
	/**
	 * Comma-prefixed accumulators rebuilt on each save, e.g. ",3,7". Users of these values strip
	 * the first character, and an empty string means nothing was selected.
	 */
	private String businessItem = "";

	/**
	 * Read once when the activity is built. merchartChange copies each profile field from it, so
	 * the update request resends the whole profile alongside the new business items.
	 */
	private MerchartBasicInfo merchartInfo = MApplication.getInstance()
			.getMerchartInfo();
	private String businessNames = "";

	/**
	 * Counts used to detect 4S: each selected item adds one to businessItemSelect, while
	 * businessItemNum gains one for other types and loses one for 4S. With A, 4S and B selected
	 * the counts are 3 and 1, so they differ and has4S becomes true; with no 4S selected they are
	 * equal.
	 */
	private int businessItemNum = 0;
	private int businessItemSelect = 0;
	private boolean has4S;

	/**
	 * Starts as "car" and is reset to "car" whenever the 4S item is selected; onActivityResult
	 * overwrites it with the brand picker's carSelect extra. Only the value "carSelect" lets save
	 * skip the brand picker.
	 */
	private String carSelect="car";

	@OnClick(R.id.layout_back)
	private void back(View view) {
		finish();
	}

	/**
	 * Request code for CarBrandSelectActivity, matched in onActivityResult.
	 */
	public final static int carBrandRequst = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		loadData();
	}

	private void initView() {
		title.setText("经营项目");
		add.setVisibility(View.VISIBLE);
		save.setText("保存");
		// brandId starts as the business_ids extra. It is handed to the brand picker and sent as
		// car_brands, and a successful brand pick replaces it.
		brandId = getIntent().getStringExtra("business_ids");
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset before every pass so repeated save taps do not pile up earlier selections.
				businessItem = "";
				businessNames = "";
				businessItemNum = 0;
				businessItemSelect = 0;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelect()) {
						businessItemSelect++;
						businessItem += "," + list.get(i).getTypeId();
						businessNames += "," + list.get(i).getTypeName();
						if(!list.get(i).getTypeName().equals("4S")){
                            businessItemNum++;
                        }else{
                            businessItemNum--;
                        }
					}

				}
				System.out.println("businessNames==========" + businessNames);
				if (businessItemNum == businessItemSelect) {
					has4S = false;
				} else {
					has4S = true;
				}
				// The MerchartBasicInfoActivity extra selects update mode, where the choice is
				// saved to the server; without it the screen only returns its selection.
				if (!TextUtils.isEmpty(getIntent().getStringExtra(
						"MerchartBasicInfoActivity"))) {
					if(!carSelect.equals("carSelect")){
						if (has4S) {
							Intent intent = new Intent(BussniseItemActivity.this,
									CarBrandSelectActivity.class);
							intent.putExtra("brandName",
									"BussniseItemActivity");
							intent.putExtra("business_ids", brandId);
							// The save does not finish here: onActivityResult only stores the
							// brand reply, and a further save tap performs the update.
							startActivityForResult(intent, carBrandRequst);
						} else {
							merchartChange();
						}
					}else{
						merchartChange();
					}
				} else {
					Intent intent = new Intent();
					// substring(1) drops the leading comma, so ",3,7" becomes "3,7".
					intent.putExtra("business_ids", businessItem.length() > 0 ? businessItem.substring(
							1, businessItem.length()) : "");
					intent.putExtra("business_names", businessNames.length() > 0 ? businessNames.substring(
							1, businessNames.length()) : "");
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// 选择经营项目
		mBussnise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped item. Picking 4S resets carSelect, so in update mode the next
				// save opens the brand picker again.
				if (!list.get(position).isSelect()) {
					list.get(position).setSelect(true);
					if(list.get(position).getTypeName().equals("4S")){
						carSelect="car";
					}
					
				} else {
					list.get(position).setSelect(false);
				}
                mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadData() {
		myDialog = new LoadingDialog(BussniseItemActivity.this,
				R.style.dialogNeed, "加载中...");
		myDialog.show();

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				Map<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "get_place_types");
				param.put("sign", StringUtil.getSignString(param, ""));
				return URLClientUtil.AccessWebUtil(param,
						Constant.MerchantServerUrl);
			}

			@Override
			protected void onPostExecute(String resultStr) {

				// The dialog is closed before parsing, so it goes away whether the reply succeeds,
				// fails or throws.
				myDialog.cancel();
				myDialog.dismiss();

				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					jsonObject.getString("message");
					if (code.equals("0")) {
						JSONObject resultData = jsonObject
								.getJSONObject("resultData");
						System.out.println(resultData);
						// Because the list was just cleared, the first branch runs, and the field
						// is replaced by the parsed list rather than filled in place.
						list.clear();
						if (list.size() == 0) {
							list = BussniseItemService
									.JsonToBussniseItem(resultData);
						} else {
							list.addAll(BussniseItemService
									.JsonToBussniseItem(resultData));
						}
						setAdapter(list);
					} else if (code.equals("90002")) {// 90002代表没有登录
						startActivity(new Intent(BussniseItemActivity.this,
								LoginActivity.class));
					} else {
						showMsg(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMsg("请求失败，请稍后重试");
				}
			}
		}.execute();
	}

	private void merchartChange() {
		// The fields are collected as pairs so the same list feeds both the POST body and the
		// signature, which is keyed with the merchant id.
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "PUT"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"modify_merchant"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("user_id", merchartInfo
				.getUserId()));

		valuePairs.add(new BasicNameValuePair("place_name", merchartInfo
				.getPlaceName()));
		valuePairs.add(new BasicNameValuePair("office_phone", merchartInfo
				.getOfficePhone()));
		valuePairs.add(new BasicNameValuePair("mobile", merchartInfo
				.getMobile()));
		valuePairs.add(new BasicNameValuePair("introduction", merchartInfo
				.getIntroduction()));
		valuePairs.add(new BasicNameValuePair("area_num", merchartInfo
				.getAreaNum()));
		valuePairs.add(new BasicNameValuePair("region_id", merchartInfo
				.getRegionId()));
		valuePairs.add(new BasicNameValuePair("address", merchartInfo
				.getAddress()));
		valuePairs.add(new BasicNameValuePair("email", merchartInfo.getEmail()));
		valuePairs.add(new BasicNameValuePair("corporation_name", merchartInfo
				.getCorporationName()));
		valuePairs.add(new BasicNameValuePair("gps_location", merchartInfo
				.getGpsLocation()));
		valuePairs.add(new BasicNameValuePair("linkman", merchartInfo
				.getLinkman()));
		valuePairs.add(new BasicNameValuePair("business_item", businessItem.length() > 0 ? businessItem
				.substring(1, businessItem.length()) : ""));
		valuePairs.add(new BasicNameValuePair("business_hours", merchartInfo
				.getBusinessHours()));
		// Holds either the business_ids extra or the brand_ids returned by the brand picker.
		valuePairs.add(new BasicNameValuePair("car_brands", brandId));

		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs,
				MApplication.getInstance().getMerchantId()));

		HttpUtils httpUtil = new HttpUtils();
		// POSTs to the merchant URL ending in the merchant id. The callback shows its own loading
		// dialog in onStart and dismisses it on failure, on success or on a parse error.
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl + "/"
				+ MApplication.getInstance().getMerchantId(), params,
				new RequestCallBack<String>() {
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(BussniseItemActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("----------------login", response.result);
						try {

							JSONObject jsonObject = new JSONObject(
									response.result);

							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							if (code.equals("0")) {
								showMsg("修改成功");
								Intent intent = new Intent();
								// On success, the brand ids and names are returned to the caller
								// instead of the business items, and the screen closes.
								intent.putExtra("brand_ids", brandId);
								intent.putExtra("brand_names", brand);
								setResult(RESULT_OK, intent);
								finish();
							} else if (code.equals("90002")) {// 90002代表没有登录
								startActivity(new Intent(
										BussniseItemActivity.this,
										LoginActivity.class));
							} else {
								showMsg(jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}
					}
				});
	}

	private void setAdapter(List<BussniseItemInfo> list) {
		// businessItem holds comma-separated type ids from the caller, e.g. "3,7". Each loaded
		// item whose id equals one of them starts selected; an empty or missing extra skips this
		// marking.
		String selectedIds=getIntent().getStringExtra("businessItem");
		if (!TextUtils.isEmpty(selectedIds)) {
			String str[] = selectedIds.split(",");
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < str.length; j++) {
					if (list.get(i).getTypeId().equals(str[j]))
						list.get(i).setSelect(true);
				}
			}
		}

		// The adapter is created and attached once; later loads only swap its data.
		if (mAdapter == null) {
			mAdapter = new BussniseAdapter(BussniseItemActivity.this);
			mAdapter.setDataList(list);
			mBussnise.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.setDataList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private String address;
	private String regionId;
	private String areaNum;
	private String introduction;
	private String mobile;
	private String officePhone;
	private String placeName;
	private String linkman;
	private String corporationName;
	private String gpsLocation;
	private String merchartId;
	private String businessHours;
	private String email;
	private String brand;
	private String brandId;
	private String password;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful brand pick updates the three fields. A cancelled pick keeps the
		// earlier values, so the next save sees the old carSelect.
		if (resultCode == RESULT_OK && requestCode == carBrandRequst) {
			brandId = data.getStringExtra("brand_ids");
			brand = data.getStringExtra("brand_names");
			carSelect=data.getStringExtra("carSelect");
		} 
	}

	private void showMsg(String msg) {
		Toast.makeText(BussniseItemActivity.this, msg, Toast.LENGTH_SHORT)
				.show();
	}
}
