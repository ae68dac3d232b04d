/*
 * Drives the merchant home screen. On creation it binds the views, resets the five rating stars,
 * then chains two POST requests to the merchant server: first the online-booking status, then the
 * merchant summary that fills the counters, stars, names and logo. Both requests share the
 * myDialog field: the status call creates and shows it, and the summary call, started only from
 * the status call's success path, dismisses it. A typed or scanned redemption code is routed by
 * its first digit to a service-order or coupon-order search, whose first match opens a detail
 * screen. A response code of 90002 from any request logs out and opens the login screen.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belleren.baoyanghuimerchant.entity.CouponOrderInfo;
import com.belleren.baoyanghuimerchant.entity.MerchantInfo;
import com.belleren.baoyanghuimerchant.entity.ServiceOrderInfo;
import com.belleren.baoyanghuimerchant.ui.scan.CaptureActivity;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.GetBitmapTask;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * ContentView lets ViewUtils.inject in onCreate set the layout and bind every ViewInject field and
 * OnClick method, so none of them can be used before that call.
 */
@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.today_count_txt)
	private TextView todayCountTxt;
	/**
	 * The three counter tiles all open ServiceOrderActivity and differ only in the tag extra,
	 * which this one sets to '完成'.
	 */
	@OnClick(R.id.body_service_count_layout)
	private void todayCount(View view){
		Intent it = new Intent(this, ServiceOrderActivity.class);
		it.putExtra("tag", "完成");
		startActivity(it);
	}
	
	@ViewInject(R.id.waitfor_service_count_txt)
	private TextView waitforServiceCountTxt;
	@OnClick(R.id.body_custom_layout)
	private void bodyCustom(View view){
		Intent it = new Intent(this, ServiceOrderActivity.class);
		it.putExtra("tag", "待服务");
		startActivity(it);
	}
	
	@ViewInject(R.id.month_service_count_txt)
	private TextView montnServiceCountTxt;
	@OnClick(R.id.body_compute_layout)
	private void bodyRecommend(View view){
		Intent it = new Intent(this, ServiceOrderActivity.class);
		it.putExtra("tag", "待确认");
		startActivity(it);
	}
	
	/**
	 * Filled by getMerchantInfo from the server response and read by loadViewData; it stays null
	 * until the first summary request succeeds.
	 */
	private MerchantInfo merchantInfo;
	
	// 1可预约 0不可预约
	private int isAppointment = 0;
	@ViewInject(R.id.appointment_img)
	private ImageView appointmentImg;
	@ViewInject(R.id.appointment_txt)
	private TextView appointmentTxt;
	@OnClick(R.id.appointment_layout)
	private void appointment(View view){
		changeAppointment();
	}
	/**
	 * Mirrors isAppointment onto the booking icon and label; only 1 counts as bookable, so any
	 * other value, including an unexpected status from the server, shows the not-bookable state.
	 */
	private void initAppointView(){
		if (isAppointment==1){
			appointmentImg.setImageResource(R.drawable.appointment_yes);
			appointmentTxt.setText("可预约");
		}else{
			appointmentImg.setImageResource(R.drawable.appointment_no);
			appointmentTxt.setText("不可预约");
		}
	}
	
	/**
	 * First request of the start-up chain, and the owner of the loading dialog: onStart creates
	 * and shows myDialog. The failure, exception and non-zero code paths dismiss it here, while
	 * the code 0 path hands it on to getMerchantInfo.
	 */
	private void getAppointmentStatue() {
		String merchant_id = MApplication.getInstance().getMerchantId();
		
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl+"/"+merchant_id, MerchantInfo.getAppointmentParams(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(HomeActivity.this,
								R.style.dialogNeed, "数据获取中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						BaseUtil.showToast(HomeActivity.this, "网络断开,请检查网络");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("----------------getAppointmentStatue",
								arg0.result);
						try {
							JSONObject jo = new JSONObject(arg0.result);
							String code = jo.getString("code");
							String message = jo.getString("message");

							if (code.equals("0")) {
								JSONObject task = jo
										.getJSONObject("resultData");
								// onlineServiceStatus is stored as received; initAppointView then
								// treats 1 as bookable and anything else as not.
								isAppointment = task.getInt("onlineServiceStatus");
								
								// The booking view is updated before the summary request starts,
								// so the booking state is shown even if that second request fails.
								initAppointView();
								
								// 取商家信息
								getMerchantInfo();

							} else {
								myDialog.dismiss();
								// 90002 is handled as a logout signal: the session is cleared with
								// logout(true) and the login screen is started, without finishing
								// this activity.
								if (code.equals("90002")) {
									MApplication.getInstance().logout(true);
									startActivity(new Intent(HomeActivity.this, LoginActivity.class));
								} else {
								BaseUtil.showToast(HomeActivity.this, "取商家在线预约服务状态:"+message);
								}
							}
						} catch (Exception e) {
							myDialog.dismiss();
							Log.d("---------", e.toString());
						}
					}
				});	
		
		
	}
	
	/**
	 * Requests the opposite of the current flag (0 becomes 1, anything else becomes 0), but
	 * changes isAppointment only after the server answers with code 0. A failed or rejected
	 * request therefore leaves the view as it was. No loading dialog is shown for this call.
	 */
	private void changeAppointment(){
		String merchant_id = MApplication.getInstance().getMerchantId();
		
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl+"/"+merchant_id, MerchantInfo.getAppointmentOnlineParams((isAppointment==0 ? 1 : 0)),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						BaseUtil.showToast(HomeActivity.this, "网络断开,请检查网络");
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("----------------modify_online_service",
								arg0.result);
						try {
							JSONObject jo = new JSONObject(arg0.result);
							String code = jo.getString("code");
							String message = jo.getString("message");

							if (code.equals("0")) {
								// Flips the flag the same way the request was built: with 0, the
								// request sent 1 and the flag becomes 1. A toast is shown only
								// when booking is switched off.
								if (isAppointment == 0) {
									isAppointment = 1;
								} else {
									isAppointment = 0;
									BaseUtil.showToast(HomeActivity.this, "关闭在线预约，用户将无法在找服务中找到您的报价");
								}
								initAppointView();

							} else {
								if (code.equals("90002")) {
									MApplication.getInstance().logout(true);
									startActivity(new Intent(HomeActivity.this, LoginActivity.class));
								} else {
									BaseUtil.showToast(HomeActivity.this, "商家在线预约服务功能上线/下线:"+ message);
								}
							}
						} catch (Exception e) {
							Log.d("---------", e.toString());
						}
					}
				});	

	
	}
	
	@ViewInject(R.id.code_txt)
	private TextView codeTxt;
	@ViewInject(R.id.code_edit)
	private EditText codeEdit;
	/**
	 * Routes the code by its first character after trimming: a code starting with '1' goes to the
	 * service-order search and one starting with '2' to the coupon-order search, so '2087' reaches
	 * searchCouponCode. The empty check uses the untrimmed text, so a field of only spaces passes
	 * it and then ends in the incorrect-code toast.
	 */
	@OnClick(R.id.code_layout)
	private void codeTxt(View view){
		if (TextUtils.isEmpty(codeEdit.getText().toString())){
			Toast.makeText(this,"请输入核销码" ,1000).show();
		}else if(codeEdit.getText().toString().trim().startsWith("1")) {
			searchServiceCode();
		}else if(codeEdit.getText().toString().trim().startsWith("2")) {
			searchCouponCode();
		}else {
			Toast.makeText(this,"核销码不正确" ,1000).show();
		}
	}
	
	@OnClick(R.id.coupon_time_layout)
	private void couponTime(View view){
		// Passes the current merchant id to DiscountTimeActivity as the merchant_id extra.
		startActivity(new Intent(this, DiscountTimeActivity.class).putExtra("merchant_id", MApplication.getInstance().getMerchantId()));
	}

	@ViewInject(R.id.store_produce_logo)
	private ImageView store_produce_logo;
	@ViewInject(R.id.user_name_txt)
	private TextView mUserName;
	@ViewInject(R.id.merchant_name_txt)
	private TextView mMerchantTxt;
	@OnClick(R.id.left_layout)
	public void onContactInfo(View view){
		 Intent intent = new Intent(this, MerchartBasicInfoActivity.class);
		 // CLEAR_TOP with SINGLE_TOP reuses an existing MerchartBasicInfoActivity in this task
		 // instead of stacking a new one, clearing the activities above it.
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP  );
		 startActivity(intent);
	}
	@OnClick(R.id.search_layout)
	public void onSearch(View view){
		 startActivity(new Intent(this, SearchActivity.class));
	}
	@OnClick(R.id.service_layout)
	public void onCouponCode(View view){
		startActivity(new Intent(this, CouponCodeActivity.class));
	}
	
	@OnClick(R.id.coupon_layout)
	private void onCoupon(View view){
		startActivity(new Intent(this, CouponActivity.class));
	}
	
	@OnClick(R.id.member_layout)
	private void member(View view){
		startActivity(new Intent(this, MemberActivity.class));
	}
	@OnClick(R.id.scanner_layout)
	private void scan(View view){
		// The scanner result comes back through onActivityResult under captureRequest.
		startActivityForResult(new Intent(this, CaptureActivity.class), captureRequest);
	}
	@OnClick(R.id.cash_layout)
	private void cash(View view){
		startActivity(new Intent(this, AccountbalanceActivity.class));
	}
	@OnClick(R.id.coupon_order_layout)
	private void couponOrder(View view){
		startActivity(new Intent(this, CouponOrderActivity.class));
	}
	@OnClick(R.id.parts_order_layout)
	private void partsOrder(View view){
		startActivity(new Intent(this, PartsOrderActivity.class));
	}
	/**
	 * Request code linking the scan started in scan to its branch in onActivityResult.
	 */
	private static final int captureRequest = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before initView and the network calls, since it sets the layout and binds the
		// fields they use.
		ViewUtils.inject(this);
		
		
		initView();
		
		// 是否可预约
		getAppointmentStatue();
		
		
		
		
	}
	
	
	/**
	 * Five rating star views, filled by initView from the layout ids in order star1 to star5 and
	 * redrawn by loadViewData.
	 */
	private ImageView[] stars = new ImageView[5];
	
	private void initView(){
		// 综合评价
		int[] img_id = new int[]{ R.id.store_comment_star1, R.id.store_comment_star2,R.id.store_comment_star3, R.id.store_comment_star4, R.id.store_comment_star5  };
		for (int i = 0; i < img_id.length; i++) {
			stars[i] = (ImageView)findViewById(img_id[i]);
		}
		// Every star starts with the same base drawable; loadViewData only overwrites stars, so
		// this reset is what draws the ones it leaves alone.
		for (int h =0 ; h <5; h++){
			stars[h].setBackgroundResource(R.drawable.star_icon_red);
		}
	}
	
	/**
	 * Has an empty body; the clicks of this screen are bound through the OnClick annotations.
	 */
	@Override
	public void onClick(View v) {
		
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result is handled. The scanned text is placed in codeEdit, and the
		// merchant still has to tap the code row to run the search.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case captureRequest:
				String code = data.getStringExtra("code");
				codeEdit.setText(code);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	private void loadViewData(){
		// Shows the done count over the sum of getTodayServiceSum and getTodayDoService: 3 done
		// and a service sum of 5 reads '3 / 8'.
		todayCountTxt.setText(merchantInfo.getTodayDoService() + " / " + (merchantInfo.getTodayServiceSum()+merchantInfo.getTodayDoService()));
		waitforServiceCountTxt.setText(String.valueOf(merchantInfo.getWaitServiceOrderSum()));
		montnServiceCountTxt.setText(String.valueOf(merchantInfo.getWaitAccepted()));
		
		
		// Draws a full star for each index below the score, and the check below may then swap one
		// to a half star. For 3.5 the loop fills indices 0 to 3 and the half star overwrites index
		// 3, giving three full and one half. For 4.0 indices 0 to 3 fill and nothing is halved.
		// stars has five slots, so the score is expected to stay between 0 and 5.
		for (int h =0 ; h <merchantInfo.getEvaluation(); h++){
			stars[h].setBackgroundResource(R.drawable.fullstar_icon_red);
		}

		if (merchantInfo.getEvaluation() - (int)merchantInfo.getEvaluation() > 0){
			stars[(int)merchantInfo.getEvaluation()].setBackgroundResource(R.drawable.halfstar_icon_red);
		}
		
		
		mUserName.setText(merchantInfo.getUserId());
		mMerchantTxt.setText(merchantInfo.getPlaceName());
		
		// The icon name is read back from the merchant info that getMerchantInfo stored on the
		// application just before calling this method.
		String  filename = MApplication.getInstance().getSimpleMerchantInfo().getIconName();
		
		if (!TextUtils.isEmpty(filename)) {
			// A cached avatar bitmap on the application skips the download. Otherwise
			// GetBitmapTask is started with a download request for the file name and the logo view
			// as its target.
			if (MApplication.getInstance().getAvatarBitmap() == null){
				Map<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "download");
				param.put("file_name", filename);
				
				new GetBitmapTask(this, store_produce_logo, param, MApplication.getInstance().getSimpleMerchantInfo().getIconName());
			}else{
				store_produce_logo.setImageBitmap(GetBitmapTask.getRoundedCornerBitmap(MApplication.getInstance().getAvatarBitmap()));
			}
		}
		
	}
	
	
	@Override
	protected void onResume(){

	    super.onResume(); 
	    // Reapplies the application's cached avatar each time the screen returns to the front;
	    // while no merchant info or bitmap is stored, nothing is drawn.
	    if (MApplication.getInstance().getSimpleMerchantInfo() != null)
	    {
	        if (MApplication.getInstance().getAvatarBitmap() != null){
	            store_produce_logo.setImageBitmap(GetBitmapTask.getRoundedCornerBitmap(MApplication.getInstance().getAvatarBitmap()));
	        }
	    }
	}
	
	
	
	/**
	 * Second step of the start-up chain, called only from getAppointmentStatue's code 0 path. It
	 * creates no dialog of its own and dismisses the shared myDialog in each outcome, so it needs
	 * the status request to have created myDialog first.
	 */
	private void getMerchantInfo() {
		String merchant_id = MApplication.getInstance().getMerchantId();
		
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl+"/"+merchant_id, MerchantInfo.getApiParams(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						BaseUtil.showToast(HomeActivity.this, "网络断开,请检查网络");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("----------------get merchantinfo",
								arg0.result);
						try {
							JSONObject jo = new JSONObject(arg0.result);
							String code = jo.getString("code");
							String message = jo.getString("message");

							if (code.equals("0")) {
								JSONObject task = jo
										.getJSONObject("resultData");

								// The parsed info is stored both in this field and on the
								// application before loadViewData runs, because loadViewData reads
								// the icon name from the application copy.
								merchantInfo = MerchantInfo
										.jsonToMerchantInfo(task);
								MApplication.getInstance()
										.setSimpleMerchantInfo(merchantInfo);
								loadViewData();
								
							} else {
							    if (code.equals("90002")) {
                                    MApplication.getInstance().logout(true);
                                    startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                                } else {
									BaseUtil.showToast(HomeActivity.this, "取商户信息:"
											+ jo.getString("message"));
								}
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("---------", e.toString());
							myDialog.dismiss();
						}
					}
				});

	}
	
	private List<ServiceOrderInfo> serviceOrder;
	
	/**
	 * Looks up the current merchant's service orders by the typed code: one page of up to ten,
	 * with order_status 5 and search_type 2. The detail screen is opened for the first match.
	 */
	private void searchServiceCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content", "get_merchant_service_orders"));
		params.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		params.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("order_status", String.valueOf(5)));
		params.add(new BasicNameValuePair("search_type", String.valueOf(2)));
		params.add(new BasicNameValuePair("search_content", codeEdit.getText().toString().trim()));
		params.add(new BasicNameValuePair("current_page_num", String.valueOf(1)));
		params.add(new BasicNameValuePair("page_size", String.valueOf(10)));

		RequestParams param = new RequestParams();
		param.addBodyParameter(params);
		// The sign is computed from the list as built above, so a parameter must be added to
		// params before this line to be covered by it.
		param.addBodyParameter("sign",
				StringUtil.getSignString(params, ""));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, param,
				new RequestCallBack<String>() {
					// This dialog belongs to the callback and hides the activity's myDialog field,
					// so the search never touches the start-up dialog.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(HomeActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException ex, String msg) {
						Toast.makeText(HomeActivity.this, "网络未连接", 1000)
								.show();
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------serviceOrder",
								responseInfo.result);
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							String code = jo.getString("code");
							String message = jo.getString("message");

							if (code.equals("0")) {
								JSONObject task = jo
										.getJSONObject("resultData");
								int total = task.getInt("total");
								// With a total of 0 the search ends here with a toast and a
								// dismissal, before any order is read.
								if (total == 0) {
									Toast.makeText(HomeActivity.this,
											"没有查询到该核销码的订单", 1000).show();
									myDialog.dismiss();
									return;
								}
								serviceOrder = ServiceOrderInfo.JsonToServiceOrder(task);
								
								Intent intent = new Intent(HomeActivity.this, ServiceOrderDetailActivity.class);
								// Only the first order of the page is passed, field by field,
								// together with the fixed appOrderStatus '8' and the trimmed code.
								intent.putExtra("orderId", serviceOrder.get(0).getOrderId());
								intent.putExtra("licenseNumber", serviceOrder.get(0).getLicenseNumber());
								intent.putExtra("serviceTime", serviceOrder.get(0).getServiceTime());
								intent.putExtra("model", serviceOrder.get(0).getModel());
								intent.putExtra("salesName", serviceOrder.get(0).getSalesName());
								intent.putExtra("styleYear", serviceOrder.get(0).getStyleYear());
								intent.putExtra("brand", serviceOrder.get(0).getBrand());
								intent.putExtra("series", serviceOrder.get(0).getSeries());
								intent.putExtra("appOrderStatus", "8");
								intent.putExtra("codeText", codeEdit.getText().toString().trim());
								startActivity(intent);
							} else {
							    if (code.equals("90002")) {
                                    MApplication.getInstance().logout(true);
                                    startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                                } else {
									BaseUtil.showToast(
											HomeActivity.this,
											"查询服务核销码:" + jo.getString("message"));
								}
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}
					}
				});

	}
	
	/**
	 * Builds the same request as searchServiceCode except for request_content, and sends its first
	 * match to CouponOrderDetailActivity.
	 */
	private void searchCouponCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content", "get_merchant_coupon_orders"));
		params.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		params.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("order_status", String.valueOf(5)));
		params.add(new BasicNameValuePair("search_type", String.valueOf(2)));
		params.add(new BasicNameValuePair("search_content", codeEdit.getText().toString().trim()));
		params.add(new BasicNameValuePair("current_page_num", String.valueOf(1)));
		params.add(new BasicNameValuePair("page_size", String.valueOf(10)));

		RequestParams param = new RequestParams();
		param.addBodyParameter(params);
		param.addBodyParameter("sign",
				StringUtil.getSignString(params, ""));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, param,
				new RequestCallBack<String>() {
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(HomeActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException ex, String msg) {
						BaseUtil.showToast(HomeActivity.this, "网络异常，请稍后重试");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------couponOrder",
								responseInfo.result);
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							String code = jo.getString("code");
							String message = jo.getString("message");

							if (code.equals("0")) {
								JSONObject task = jo
										.getJSONObject("resultData");
								int total = task.getInt("total");
								if (total == 0) {
									BaseUtil.showToast(HomeActivity.this, "没有查询到该核销码的订单");
									myDialog.dismiss();
									return;
								}
								List<CouponOrderInfo> couponOrder = CouponOrderInfo.JsonToCouponOrder(task);
								
								Intent it = new Intent(HomeActivity.this, CouponOrderDetailActivity.class);
								// The whole first CouponOrderInfo goes in one extra, which
								// putExtra accepts only as a Serializable or Parcelable. The
								// trimmed code and a from extra of 'HomeActivity' go with it.
								it.putExtra("couponOrder", couponOrder.get(0));
								it.putExtra("codeText", codeEdit.getText().toString().trim());
								it.putExtra("from", "HomeActivity");
								startActivity(it);
								
							} else {
							    if (code.equals("90002")) {
                                    MApplication.getInstance().logout(true);
                                    startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                                } else {
									BaseUtil.showToast(
											HomeActivity.this,
											"查询优惠券核销码:" + jo.getString("message"));
								}
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}
					}
				});

	}

	/**
	 * Shared by getAppointmentStatue, which creates it, and getMerchantInfo, which dismisses it;
	 * the two search callbacks use their own dialogs instead.
	 */
	LoadingDialog myDialog;// 数据获取等待框
}
