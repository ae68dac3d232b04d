/*
 * Displays one coupon order passed in as the Serializable extra "couponOrder" and lets the
 * merchant fulfil it with a verify code. initView sets the status label and row visibility from
 * the list entry. initData then fetches the full detail, and setViewValue fills in the fields and
 * maps the pay type into payType. The fulfil button reads payType: with from equal to
 * "HomeActivity" it sends the codeText extra directly. Otherwise it prompts for a code, adding a
 * receipt-confirmation dialog for offline payment. verification posts the code and closes the
 * screen on success.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.CouponOrderInfo;
import com.belleren.baoyanghuimerchant.entity.ServiceOrderDetailInfo;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_coupon_order_detail)
public class CouponOrderDetailActivity extends BaseActivity {
	/**
	 * Read from the intent in initView and used unchecked there and in initData, so the extra must
	 * be present.
	 */
	CouponOrderInfo orderInfo;
	/**
	 * Stays "-" until setViewValue maps the server's pay type. If the button is tapped before the
	 * detail reply arrives, the offline-payment confirmation is skipped.
	 */
	String payType = "-";
	private LoadingDialog myDialog;
	/**
	 * Optional extras: when from is "HomeActivity", codeText is submitted without asking the user,
	 * and a missing codeText reaches verification as null.
	 */
	String from;
	String codeText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);// 注入View和事件
		
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initView() {
		orderInfo = (CouponOrderInfo) getIntent().getExtras().getSerializable(
				"couponOrder");
		from = getIntent().getExtras().getString("from");
		codeText = getIntent().getExtras().getString("codeText");
		String temp = "";
		// Only status "2" shows the used-time and store rows and hides the fulfil button. A status
		// outside 1, 2, 3 and 9 leaves the label empty and the rows at their layout defaults.
		if (orderInfo.getOrderStatus().equals("1")) {
			findViewById(R.id.coupon_usertime_ll).setVisibility(View.GONE);
			findViewById(R.id.coupon_userstore_ll).setVisibility(View.GONE);
			temp = "已付款";
		} else if (orderInfo.getOrderStatus().equals("2")) {
			findViewById(R.id.coupon_usertime_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_userstore_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.order_comment_btn).setVisibility(View.GONE);
			temp = "已完成";
		} else if (orderInfo.getOrderStatus().equals("3")) {
			findViewById(R.id.coupon_usertime_ll).setVisibility(View.GONE);
			findViewById(R.id.coupon_userstore_ll).setVisibility(View.GONE);
			temp = "已退款";
		} else if (orderInfo.getOrderStatus().equals("9")) {
			findViewById(R.id.coupon_usertime_ll).setVisibility(View.GONE);
			findViewById(R.id.coupon_userstore_ll).setVisibility(View.GONE);
			temp = "已取消";
		}
		((TextView) findViewById(R.id.order_status_value)).setText(temp);

	}

	private void initData() {
		// Shown before the request and closed at the start of both success and failure callbacks.
		myDialog = new LoadingDialog(this, R.style.dialogNeed, "加载中...");
		myDialog.show();
		
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair("operate", "GET"));
		listParams.add(new BasicNameValuePair("request_content","get_merchant_order_detail"));
		listParams.add(new BasicNameValuePair("merchant_id", MApplication.getInstance()
				.getMerchantId()));
		listParams.add(new BasicNameValuePair("usercode", MApplication.getInstance()
				.getUserCode()));
		listParams.add(new BasicNameValuePair("order_id", orderInfo
				.getOrderId()));
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(listParams);
		// Signed with the order id as the second argument, and the same id is appended to the
		// request URL.
		String tempString = StringUtil.getSignString(listParams, orderInfo
				.getOrderId());
		params.addBodyParameter("sign", tempString);
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl + "/"
				+ orderInfo.getOrderId(), params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> backData) {
				// Closing the dialog before parsing means it also closes when the reply is
				// malformed.
				myDialog.cancel();
				myDialog.dismiss();
				try {
					System.out.println(backData.result);
					JSONObject jsonObject = new JSONObject(backData.result);
					String code = jsonObject.getString("code");
					@SuppressWarnings("unused")
					String message = jsonObject.getString("message");
					if (code.equals("0")) {
						JSONObject resultData = jsonObject
								.getJSONObject("resultData");
						setViewValue(ServiceOrderDetailInfo
								.JsonToServiceOrderDetail(resultData));

					} else if (code.equals("90002")) {
						startActivity(new Intent(CouponOrderDetailActivity.this,
								LoginActivity.class));

					} else {
						BaseUtil.showToast(CouponOrderDetailActivity.this,
								jsonObject.getString("message"));
					}

				} catch (Exception e) {
					// Parse or field errors are only printed, and the screen keeps the values set
					// by initView.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				myDialog.cancel();
				myDialog.dismiss();

				showMsg("请求失败，请稍后重试");

			}
		});

	}

	public void setViewValue(ServiceOrderDetailInfo ordersDetail) {
		// Zero-pads the numeric id to eight digits, e.g. an id parsing to 123 shows as "00000123".
		// Only the first order item supplies the content and the quantity.
		String temp = String.format("%08d",
				Utils.parseInt(orderInfo.getOrderId()));
		((TextView) findViewById(R.id.order_id_value)).setText(temp);
		((TextView) findViewById(R.id.tv_order_content)).setText(ordersDetail
				.getOrderItemList().get(0).getItemContent());

		// 支付类型
		if (ordersDetail.getPayType().equals("0")) {
			// Pay-type codes 0 to 4 map to display labels. Any other code keeps payType's previous
			// value.
			payType = "余额";
		} else if (ordersDetail.getPayType().equals("1")) {
			payType = "支付宝网页";
		} else if (ordersDetail.getPayType().equals("2")) {
			payType = "微信";
		} else if (ordersDetail.getPayType().equals("3")) {
			payType = "线下付款";
		} else if (ordersDetail.getPayType().equals("4")) {
			payType = "支付宝客户端";
		}

		((TextView) findViewById(R.id.order_pay_type)).setText(payType);
		((TextView) findViewById(R.id.order_pay_time)).setText(ordersDetail
				.getPayTime());
		// Used time and store are filled only for status "2", the same case in which initView made
		// those rows visible.
		if (orderInfo.getOrderStatus().equals("2")) {
			((TextView) findViewById(R.id.order_coupon_usertime))
					.setText(ordersDetail.getUsedAt());
			((TextView) findViewById(R.id.order_coupon_userstore))
					.setText(orderInfo.getPlaceName());
		}
		((TextView) findViewById(R.id.order_coupon_num)).setText("数量:     "
				+ ordersDetail.getOrderItemList().get(0).getBuyCount());

		((TextView) findViewById(R.id.order_all_price)).setText(String
				.format("%.2f", Utils.parseDouble(ordersDetail.getOrderPrice()))
				+ "元");
		((TextView) findViewById(R.id.order_pay_price)).setText(String.format(
				"%.2f", Utils.parseDouble(orderInfo.getPayPrice()))
				+ "元");
		((TextView) findViewById(R.id.order_dis_price)).setText(String.format(
				"%.2f",
				Utils.parseDouble(ordersDetail.getPointDeduction()))
				+ "元");

	}

	@OnClick(R.id.coupon_context)
	private void coupon_context(View v) {
		if (orderInfo != null) {
			Intent intent = new Intent(this, CouponDetailActivity.class);
			intent.putExtra("coupon_id", orderInfo.getCouponId());
			startActivity(intent);
		}

	}

	@OnClick(R.id.order_comment_btn)
	private void heXiao(View v) {
		// Coming from HomeActivity, the code carried in the intent is used as is and no dialog is
		// shown.
		if (!TextUtils.isEmpty(from) && from.equals("HomeActivity")) {
			verification(codeText);
		} else {
			// One EditText is created per tap and placed in whichever code dialog ends up shown,
			// and its text is read when OK is pressed.
			final EditText editText = new EditText(this);
			// 线下付款需先确认已收款
			if (payType.equals("线下付款")) {
				new AlertDialog.Builder(this).setTitle("请确认是否已经收款")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new AlertDialog.Builder(CouponOrderDetailActivity.this).setTitle("请输入核销码").setView(editText)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										String codeText = editText.getText().toString();
										verification(codeText);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}else {
				new AlertDialog.Builder(this).setTitle("请输入核销码").setView(editText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String codeText = editText.getText().toString();
						verification(codeText);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}
		
		
	}
	
	
	/**
	 * Fulfils the order with the given verify code. The request is signed with the merchant id as
	 * the second argument and posted to the merchants server under that id. A "0" reply toasts
	 * success and closes this screen, 90002 opens login, and other codes show the server's
	 * message.
	 */
	private void verification(String codeText) {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair("operate", "PUT"));
		listParams.add(new BasicNameValuePair("request_content", "merchant_fulfil_coupons"));
		listParams.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getMerchantId()));
		listParams.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		listParams.add(new BasicNameValuePair("order_id", orderInfo.getOrderId()));
		listParams.add(new BasicNameValuePair("verify_code", codeText));
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(listParams);
		String tempString = StringUtil.getSignString(listParams,
				MApplication.getInstance().getMerchantId());
		params.addBodyParameter("sign", tempString);

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl + "/"
				+ MApplication.getInstance().getMerchantId(), params, new RequestCallBack<String>() {
					// This callback owns its dialog, separate from the activity's myDialog used
					// for the detail load.
					LoadingDialog myDialog;
					@Override
					public void onStart() {
						super.onStart();
						myDialog=new LoadingDialog(CouponOrderDetailActivity.this, R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String s) {
						showMsg("网络异常，请稍后再试");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("----------------couponOrder", arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								showMsg("核销订单成功");
								CouponOrderDetailActivity.this.finish();
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										CouponOrderDetailActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(CouponOrderDetailActivity.this,
										jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}

					}

				});
		
	}
	

	@OnClick(R.id.layout_back)
	public void back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed on to the default key handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showMsg(String str) {
		Toast.makeText(CouponOrderDetailActivity.this, str, Toast.LENGTH_SHORT)
				.show();
	}

}
