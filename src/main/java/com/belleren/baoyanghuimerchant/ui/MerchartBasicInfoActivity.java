/*
 * Shows and edits the logged-in merchant's profile. onCreate calls send with save=false to fetch
 * the profile; showInfo builds a MerchartBasicInfo from it, caches it in MApplication and fills
 * the fields. Tapping save calls send with save=true, building the modify request from the edit
 * boxes plus the fields this screen cannot edit. On success, saved copies the edited text back
 * into info and the cache. The business-item row opens BussniseItemActivity for a result, and the
 * brands it returns are stored here and applied on the reload that follows.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.belleren.baoyanghuimerchant.entity.MerchantInfo;
import com.belleren.baoyanghuimerchant.entity.MerchartBasicInfo;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;

import org.json.JSONObject;

/**
 * 商家信息：查看和修改，经营项目（4S 时含品牌）在 BussniseItemActivity 中修改，店铺图片
 */
@ContentView(R.layout.activity_merchart_basic_info)
public class MerchartBasicInfoActivity extends BaseActivity {
	@ViewInject(R.id.title1_txt)
	private TextView title;
	@ViewInject(R.id.tv_user_id)
	private TextView userIdTxt;
	@ViewInject(R.id.et_place_name)
	private EditText placeNameEdit;
	@ViewInject(R.id.et_corporation_name)
	private EditText corporationEdit;
	@ViewInject(R.id.tv_region)
	private TextView regionTxt;
	@ViewInject(R.id.et_address)
	private EditText addressEdit;
	@ViewInject(R.id.et_business_hours)
	private EditText businessHoursEdit;
	@ViewInject(R.id.et_linkman)
	private EditText linkmanEdit;
	@ViewInject(R.id.et_email)
	private EditText emailEdit;
	@ViewInject(R.id.et_area_num)
	private EditText areaNumEdit;
	@ViewInject(R.id.et_office_phone)
	private EditText officePhoneEdit;
	@ViewInject(R.id.tv_mobile)
	private TextView mobileTxt;
	@ViewInject(R.id.et_introduction)
	private EditText introductionEdit;
	@ViewInject(R.id.tv_business_item)
	private TextView businessItemTxt;
	@ViewInject(R.id.tv_car_brand)
	private TextView carBrandTxt;

	/**
	 * Null until the first load succeeds, and save and businessItem do nothing until then.
	 */
	private MerchartBasicInfo info;
	// BussniseItemActivity 返回的品牌，重新加载后显示
	private String brandIds;
	/**
	 * Survives later reloads, so once set it keeps overriding the server's carBrands on every
	 * showInfo.
	 */
	private String brandNames;

	public static final int businessItemRequest = 1;

	@OnClick(R.id.layout_back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.tv_save)
	public void save(View view) {
		if (info == null) {
			return;
		}
		// Mobile, region id, GPS location and business item come from info, because this screen
		// shows them as plain text. The rest are read from the edit boxes, trimmed.
		send(MerchartBasicInfo.MerchantChange(info.getUserId(), text(placeNameEdit), text(officePhoneEdit),
				info.getMobile(), text(introductionEdit), text(areaNumEdit), info.getRegionId(),
				text(addressEdit), text(emailEdit), text(corporationEdit), info.getGpsLocation(),
				text(linkmanEdit), info.getBusinessItem(), text(businessHoursEdit)), true);
	}

	@OnClick(R.id.rl_business_item)
	public void businessItem(View view) {
		if (info == null) {
			return;
		}
		Intent intent = new Intent(this, BussniseItemActivity.class);
		intent.putExtra("MerchartBasicInfoActivity", "MerchartBasicInfoActivity");
		// Passes the current business item and brand ids to BussniseItemActivity, along with an
		// extra naming this screen.
		intent.putExtra("businessItem", info.getBusinessItem());
		intent.putExtra("business_ids", info.getCarBrands());
		startActivityForResult(intent, businessItemRequest);
	}

	@OnClick(R.id.rl_store_photos)
	public void storePhotos(View view) {
		startActivity(new Intent(this, ShowStoreImageActivity.class));
	}

	@OnClick(R.id.rl_cooperate)
	public void cooperate(View view) {
		startActivity(new Intent(this, AddCooperateActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("商家信息");
		send(MerchantInfo.getApiParams(), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == businessItemRequest && resultCode == RESULT_OK) {
			// Only the brands are read back from the result; the reload then refreshes everything
			// else from the server.
			brandIds = data.getStringExtra("brand_ids");
			brandNames = data.getStringExtra("brand_names");
			send(MerchantInfo.getApiParams(), false);
		}
	}

	private String text(EditText edit) {
		// Trimmed, so leading and trailing spaces never reach the server.
		return edit.getText().toString().trim();
	}

	/**
	 * 读取（get_merchant_info）或保存（modify_merchant）商家信息
	 */
	private void send(RequestParams params, final boolean save) {
		// The endpoint is the merchants server URL with the logged-in merchant id appended. The
		// save flag picks both the dialog text and whether success runs saved or showInfo.
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				Constant.MerchantsServerUrl + "/" + MApplication.getInstance().getMerchantId(), params,
				new RequestCallBack<String>() {
					// Created in onStart, so the failure and success callbacks assume onStart ran
					// first.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(MerchartBasicInfoActivity.this,
								R.style.dialogNeed, save ? "保存中..." : "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						myDialog.dismiss();
						BaseUtil.showToast(MerchartBasicInfoActivity.this, "网络未连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						myDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							// "0" means success. "90002" logs out and opens LoginActivity, and any
							// other code shows the server's message. Parse errors are only
							// printed, which leaves the screen unchanged.
							if (code.equals("0")) {
								if (save) {
									saved();
								} else {
									showInfo(jsonObject.getJSONObject("resultData"));
								}
							} else if (code.equals("90002")) {
								MApplication.getInstance().logout(true);
								startActivity(new Intent(MerchartBasicInfoActivity.this,
										LoginActivity.class));
								finish();
							} else {
								BaseUtil.showToast(MerchartBasicInfoActivity.this,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void showInfo(JSONObject r) {
		info = new MerchartBasicInfo();
		// optString yields an empty string for a missing key, so absent fields show blank instead
		// of throwing.
		info.setUserId(r.optString("userId"));
		info.setPlaceName(r.optString("placeName"));
		info.setCorporationName(r.optString("corporationName"));
		info.setProRegionId(r.optString("proRegionId"));
		info.setCityRegionId(r.optString("cityRegionId"));
		info.setRegionId(r.optString("regionId"));
		info.setProRegionName(r.optString("proRegionName"));
		info.setCityRegionName(r.optString("cityRegionName"));
		info.setRegionName(r.optString("regionName"));
		info.setAddress(r.optString("address"));
		info.setGpsLocation(r.optString("gpsLocation"));
		info.setBusinessHours(r.optString("businessHours"));
		info.setLinkman(r.optString("linkman"));
		info.setEmail(r.optString("email"));
		info.setAreaNum(r.optString("areaNum"));
		info.setOfficePhone(r.optString("officePhone"));
		info.setMobile(r.optString("mobile"));
		info.setIntroduction(r.optString("introduction"));
		info.setBusinessItem(r.optString("businessItem"));
		info.setBusinessItemName(r.optString("businessItemName"));
		info.setCarBrands(r.optString("carBrands"));
		info.setCarBrandNames(r.optString("carBrandNames"));
		info.setIconName(r.optString("iconName"));
		// Brands returned by BussniseItemActivity replace the server's only when a name string
		// came back, and the ids and names are swapped together.
		if (!TextUtils.isEmpty(brandNames)) {
			info.setCarBrands(brandIds);
			info.setCarBrandNames(brandNames);
		}
		MApplication.getInstance().setMerchartInfo(info);

		userIdTxt.setText(info.getUserId());
		placeNameEdit.setText(info.getPlaceName());
		corporationEdit.setText(info.getCorporationName());
		// The province, city and district names are joined with single spaces.
		regionTxt.setText(info.getProRegionName() + " " + info.getCityRegionName() + " "
				+ info.getRegionName());
		addressEdit.setText(info.getAddress());
		businessHoursEdit.setText(info.getBusinessHours());
		linkmanEdit.setText(info.getLinkman());
		emailEdit.setText(info.getEmail());
		areaNumEdit.setText(info.getAreaNum());
		officePhoneEdit.setText(info.getOfficePhone());
		mobileTxt.setText(info.getMobile());
		introductionEdit.setText(info.getIntroduction());
		businessItemTxt.setText(info.getBusinessItemName());
		carBrandTxt.setText(info.getCarBrandNames());
	}

	/**
	 * 保存成功后把改过的内容记到 MApplication 的商家信息里
	 */
	private void saved() {
		// Only the fields editable here are copied, so region, mobile, GPS, business item and
		// brands in info stay as loaded.
		info.setPlaceName(text(placeNameEdit));
		info.setCorporationName(text(corporationEdit));
		info.setAddress(text(addressEdit));
		info.setBusinessHours(text(businessHoursEdit));
		info.setLinkman(text(linkmanEdit));
		info.setEmail(text(emailEdit));
		info.setAreaNum(text(areaNumEdit));
		info.setOfficePhone(text(officePhoneEdit));
		info.setIntroduction(text(introductionEdit));
		MApplication.getInstance().setMerchartInfo(info);
		BaseUtil.showToast(this, "修改成功");
	}
}
