/*
 * Lets a merchant search for places it can cooperate with and open one to see its details. Views
 * and click handlers are bound by xUtils annotations through ViewUtils.inject in onCreate, so the
 * annotated fields are null before that call. Either search button checks the text field and calls
 * initData, which posts a signed request to the merchant server. A successful reply fills
 * mPlaceCoopable and refreshes the list. Tapping a row opens MerchartInfoActivity with that row's
 * merchant and place ids.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.belleren.baoyanghuimerchant.entity.PlacesCoopableInfo;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_add_cooperate)
public class AddCooperateActivity extends BaseActivity {

	@ViewInject(R.id.lv_search_merchart)
	private ListView mList;
	@ViewInject(R.id.et_search)
	private EditText mEditSearch;
	@ViewInject(R.id.contact_title)
	private TextView title;
	/**
	 * Null until the first successful search; the row click handler uses the clicked position as
	 * an index into it.
	 */
	private List<PlacesCoopableInfo> mPlaceCoopable;

	@OnClick(R.id.back)
	private void back(View view) {
		finish();
	}

	private MerchartAdapter merchartAdapter;

	/**
	 * This handler and search1 do the same work; a blank field only shows a prompt and sends no
	 * request.
	 */
	@OnClick(R.id.ok)
	private void search(View view) {
		if (TextUtils.isEmpty(mEditSearch.getText().toString())) {
			showMsg("请输入商家名称");
		} else {
			// 请求网络
			initData(mEditSearch.getText().toString());
			System.out.println("mEditSearch.getText().toString()=========="
					+ mEditSearch.getText().toString());
		}
	}

	@OnClick(R.id.search_place)
	private void search1(View view) {
		if (TextUtils.isEmpty(mEditSearch.getText().toString())) {
			showMsg("请输入商家名称");
		} else {
			// 请求网络
			initData(mEditSearch.getText().toString());
			System.out.println("mEditSearch.getText().toString()=========="
					+ mEditSearch.getText().toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		title.setText("添加合作商家");
		// The clicked position indexes mPlaceCoopable directly. The extras Tag "unrequest" and add
		// "add" are passed along for the details screen to read.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AddCooperateActivity.this,
						MerchartInfoActivity.class);
				intent.putExtra("merchantId", mPlaceCoopable.get(position)
						.getMerchantId());
				intent.putExtra("placeId", mPlaceCoopable.get(position)
						.getPlaceId());
				intent.putExtra("Tag", "unrequest");
				intent.putExtra("add", "add");
				startActivity(intent);
			}

		});

	}

	/**
	 * 初始化数据
	 */
	private void initData(String content) {
		// The parameters are kept as a list of pairs so the same pairs can be both sent and
		// signed. search_content is left out when the text is empty, though both callers pass only
		// non-empty text.
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_places_coopable"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		if (!TextUtils.isEmpty(content)) {
			valuePairs.add(new BasicNameValuePair("search_content", content));
		}
		System.out.println("content==============" + content);
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The sign is computed over the pairs added above and sent alongside them as a separate
		// body parameter.
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		HttpUtils httpUtil = new HttpUtils();

		httpUtil.send(HttpRequest.HttpMethod.POST,
				Constant.MerchantServerUrl, params,
				new RequestCallBack<String>() {
					// The dialog is created in onStart, so it exists before onFailure or onSuccess
					// dismisses it.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(AddCooperateActivity.this,
								R.style.dialogNeed, "登入中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("----------------coop", arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String code = jsonObject.getString("code");
							// resultData is read before the code is checked. A reply without it
							// therefore goes to the catch, which only prints the trace and closes
							// the dialog, with no message to the user.
							jsonObject.getString("message");
							JSONObject resultData = jsonObject
									.getJSONObject("resultData");
							System.out.println("resultData============="
									+ resultData);
							if (code.equals("0")) {
								// Each successful search replaces the previous results rather than
								// adding to them.
								mPlaceCoopable = PlacesCoopableInfo.JsonToCoopable(resultData);
								loadViewData();
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										AddCooperateActivity.this,
										LoginActivity.class));
							} else {
								showMsg(jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							myDialog.dismiss();
						}
					}
				});

	}

	/**
	 * The first call creates the adapter with the results. Later calls hand it the new list, set
	 * it on the list view again and notify it of the change.
	 */
	private void loadViewData() {
		if (merchartAdapter == null) {
			merchartAdapter = new MerchartAdapter(
					AddCooperateActivity.this, mPlaceCoopable);

			mList.setAdapter(merchartAdapter);
		} else {
			merchartAdapter.setDatas(mPlaceCoopable);
			mList.setAdapter(merchartAdapter);
			merchartAdapter.notifyDataSetChanged();
		}
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
