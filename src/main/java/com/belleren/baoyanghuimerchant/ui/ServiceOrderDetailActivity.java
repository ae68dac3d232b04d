/*
 * Shows one service order to a merchant and lets the merchant move it to its next status. onCreate
 * binds the views and copies the order fields from the launching Intent. onResume fetches the full
 * detail with a signed POST, stores it in serviceOrder, and loadData fills the labels and adds one
 * row per order item. The action button works from the Intent's appOrderStatus: it confirms the
 * order, through an xUtils POST or, for order type "3", an MD5-keyed call run in an AsyncTask, or
 * it fulfils the order through verification. On success, confirm and fulfil finish the activity.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.belleren.baoyanghuimerchant.entity.OrderItemInfo;
import com.belleren.baoyanghuimerchant.entity.ServiceOrderDetailInfo;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 服务订单详情
 *
 */
@ContentView(R.layout.activity_service_order_detail)
public class ServiceOrderDetailActivity extends BaseActivity {
	/**
	 * Order id from the Intent. The detail and confirm requests use it as a body parameter, as the
	 * last URL path segment and as the signing input, and loadData pads it for display.
	 */
	private String orderId;
	/**
	 * Status passed by the caller: "0", "2" or "8". initView and orderComment call equals on it,
	 * so the Intent must carry this extra.
	 */
	private String appOrderStatus;
	/**
	 * The booking and vehicle fields are shown exactly as the Intent supplied them, not from the
	 * server response; loadData joins the vehicle fields into the car type label.
	 */
	private String serviceTime;
	private String brand;
	private String model;
	private String series;
	private String styleYear;
	private String licenseNumber;
	/**
	 * Verification code sent by verification. When it is empty, orderComment asks for it first.
	 * Both response callbacks of verification reset it to "", so the next attempt prompts again.
	 */
	private String codeText;
	private String payPrice;
	private String salesName;
	
	/**
	 * ViewUtils.inject in onCreate fills these annotated fields, so none of them may be used
	 * before that call.
	 */
	@ViewInject(R.id.order_id_value)
	private TextView mOrderNum ;
	@ViewInject(R.id.order_status_value)
	private TextView mOrderstatus ;
	/**
	 * Row stays hidden unless loadData sees order status "2".
	 */
	@ViewInject(R.id.ll_order_carry_out_time)
	private LinearLayout mCompletedAt;
	@ViewInject(R.id.order_carry_out_time)
	private TextView mOrderCompletedAt ;
	@ViewInject(R.id.order_pay_type)
	private TextView mOrderPayType ;
	@ViewInject(R.id.order_pay_time)
	private TextView mOrderPayTime ;
	@ViewInject(R.id.order_all_price)
	private TextView mOrderAllPrice ;
	@ViewInject(R.id.order_service_owner_tel)
	private TextView ownerTel ;
	@ViewInject(R.id.order_service_owner_name)
	private TextView ownerName ;

	@ViewInject(R.id.order_reserve_service_time)
	private TextView mOrderReserveTime ;
	@ViewInject(R.id.order_reserve_service_carnum)
	private TextView mOrderReserveCarnum ;
	@ViewInject(R.id.order_reserve_service_cartype)
	private TextView mOrderReserveCartype ;
	/**
	 * initView sets this button's label or hides it, according to appOrderStatus.
	 */
	@ViewInject(R.id.order_comment_btn)//确认订单
	private Button mOrderComment ;
	@ViewInject(R.id.contact_title)
	private TextView title;
	/**
	 * initServiceView clears this container and refills it on every successful load.
	 */
	@ViewInject(R.id.service_item_layout)
	private LinearLayout serviceItemLayout;
	
	/**
	 * Created in loadData just before initServiceView, which needs it.
	 */
	private LayoutInflater inflater ;

	/**
	 * Null until the first successful detail response, and replaced on each later fetch;
	 * orderComment does nothing while it is null.
	 */
	private ServiceOrderDetailInfo serviceOrder;
	
	/**
	 * Shown by orderComment for status "0". confirmOrder dismisses it in onStart and
	 * weixinConfirmOrder dismisses it at entry, so both rely on orderComment having shown it.
	 */
	LoadingDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which writes to title and mOrderComment.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void onResume() {
		// Fetching here rather than in onCreate reloads the detail each time the activity returns
		// to the foreground, for example after LoginActivity.
		initData();
		super.onResume();
	}
	
	private void initPartView(){
		// A null or empty technician name hides both the technician row and its divider.
		if(TextUtils.isEmpty(serviceOrder.getTechnicianName())){
			findViewById(R.id.technician_layout).setVisibility(View.GONE);
			findViewById(R.id.technician_line).setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.technician_name)).setText(serviceOrder.getTechnicianName());
		}
	}

	private void initView() {
		title.setText("订单详情");
		// Every extra is read once here; none is re-read on later onResume calls.
		orderId= getIntent().getStringExtra("orderId");
		appOrderStatus = getIntent().getStringExtra("appOrderStatus");
		serviceTime = getIntent().getStringExtra("serviceTime");
		brand = getIntent().getStringExtra("brand");
		model = getIntent().getStringExtra("model");
		series = getIntent().getStringExtra("series");
		styleYear = getIntent().getStringExtra("styleYear");
		licenseNumber = getIntent().getStringExtra("licenseNumber");
		codeText = getIntent().getStringExtra("codeText");
		payPrice=getIntent().getStringExtra("payPrice");
		salesName = getIntent().getStringExtra("salesName");
		// Button by status: "0" labels it for confirmation, "2" hides it, "8" labels it for
		// fulfilment. Any other value keeps the layout's default text.
		if (appOrderStatus.equals("0")) {
			mOrderComment.setText("确认订单");
		} else if (appOrderStatus.equals("2")) {
			mOrderComment.setVisibility(View.GONE);
		} else if (appOrderStatus.equals("8")) {
			mOrderComment.setText("核  销");
		}
	}
	
	private void showMsg(String msg){
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
	}
	
	@OnClick(R.id.edit_contact_btn)
	private void back(View v){
		finish();
	}
	
	@OnClick(R.id.order_comment_btn)
	private void orderComment(View v){
		if (serviceOrder == null) {//详情尚未取到
			return;
		}
		// The branch follows the status passed in the Intent, not serviceOrder's status, so the
		// action matches the state the caller saw.
		if (appOrderStatus.equals("0")) {
			mDialog=new LoadingDialog(this, R.style.dialogNeed,"核销中...");
			mDialog.show();
			// Order type "3" goes through weixinConfirmOrder; every other type goes through
			// confirmOrder. getOrderType must not be null here.
			if(!serviceOrder.getOrderType().equals("3")){//判断是否是线下订单
				confirmOrder();//确认
			}else{
				weixinConfirmOrder();			}
		} else if (appOrderStatus.equals("2")) {//已成交
			
		} else if (appOrderStatus.equals("8")) {//已确认
			// With no code from the Intent, the dialog collects one in an EditText and then
			// fulfils the order with whatever text was entered, which may be empty.
			if(TextUtils.isEmpty(codeText)){
				final EditText editText=new EditText(this);
				Dialog dialog = new AlertDialog.Builder(this).setTitle("请确认是否已经收款")
						                                   .setView(editText)
						                                   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							                                                      @Override
							                                                      public void onClick(DialogInterface dialog, int which) {
								                                                       dialog.dismiss();
								                                                       // The text is read at click time and stored before
								                                                       // verification runs, because verification takes the
								                                                       // code from the field.
								                                                       codeText = editText.getText().toString();
								                                                       verification();//核销
							                                                      	}
					                                                             })
                                           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                                                      @Override
		                                                      public void onClick(DialogInterface dialog, int which) {
		                                                          dialog.dismiss();
		                                                      }
                                                           })
                                            .show();
			}else{
				// When a code is already present, type "3" orders need one more confirmation
				// dialog before fulfilment; other types are fulfilled at once.
				if(serviceOrder.getOrderType().equals("3")){//判断是否是线下订单
					Dialog dialog = new AlertDialog.Builder(this).setTitle("喜好调查")
			                .setMessage("请确认是否已经收款")
			                .setPositiveButton("确认",  new DialogInterface.OnClickListener() {
	                                        @Override
	                                        public void onClick(DialogInterface dialog, int which) {
		                                             dialog.dismiss();
		                                             verification();//核销
                                            	}})
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                                        @Override
	                                        public void onClick(DialogInterface dialog, int which) {
		                                           dialog.dismiss();
                                                }})
                                            .create();
					      dialog.show();
				}else{
					verification();//核销
				}
			}
		}
	}
	
	
	private void initData() {
		// Every parameter must be in this list before getSignString is called, so that it is part
		// of the signing input; here the signature is keyed with orderId.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content","get_merchant_order_detail"));
		params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getMerchantId()));
		params.add(new BasicNameValuePair("order_id", orderId));
		params.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		RequestParams siginParams = new RequestParams(); // 创建Html请求参数;
		siginParams.addBodyParameter(params); // 添加上传参数;
		siginParams.addBodyParameter("sign", StringUtil.getSignString(params,orderId));	//订单id 作为签名
		HttpUtils httpUtil = new HttpUtils();
		// Posts to OrdersServerUrl + "/" + orderId; the operate and request_content values select
		// the detail query.
		httpUtil.send(HttpRequest.HttpMethod.POST,Constant.OrdersServerUrl + "/" + orderId,siginParams,new RequestCallBack<String>(){
              // Each request makes its own loading dialog in onStart and closes it on failure, on
              // success and on a parse error.
              private LoadingDialog myDialog;
			@Override
			public void onStart() {
				super.onStart();
				myDialog=new LoadingDialog(ServiceOrderDetailActivity.this, R.style.dialogNeed, "加载中...");
				myDialog.show();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showMsg("网络未连接");
				myDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d("----------------serviceOrder",arg0.result);
				try {
					JSONObject jo = new JSONObject(arg0.result);
					String code = jo.getString("code");
					String message=jo.getString("message");
					// Code "0" parses resultData, "90002" opens LoginActivity, and any other code
					// shows the server's message. A missing key throws inside the try and lands in
					// the catch.
					if (code.equals("0")) {
						JSONObject orderObj=jo.getJSONObject("resultData");
						// serviceOrder must be assigned before loadData, which reads it
						// throughout.
						serviceOrder=ServiceOrderDetailInfo.JsonToServiceOrderDetail(orderObj);
						loadData();
					} else if (code.equals("90002")) {//重新登录
						startActivity(new Intent(ServiceOrderDetailActivity.this,LoginActivity.class));
					}else{
						BaseUtil.showToast(ServiceOrderDetailActivity.this,jo.getString("message"));
					}
					myDialog.dismiss();
				} catch (Exception e) {
					Log.d("-------", e.toString());
					 myDialog.dismiss();
				}
			}
		});
	}

	private void loadData(){
		// Left-pads with zeros to eight characters, e.g. "123" becomes "00000123". Ids of eight or
		// more characters are shown unchanged.
		String showId = orderId;
		for(int i=showId.length();i<8;i++){
			showId="0"+showId;
		}
		mOrderNum.setText(showId);
		// Order status to label: "0" or "1" is pending, "8" is confirmed, "2" is completed, and
		// anything else is unknown.
		if(serviceOrder.getOrderStatus().equals("0")||serviceOrder.getOrderStatus().equals("1")){
			mOrderstatus.setText("待确认");
		}else if(serviceOrder.getOrderStatus().equals("8")){
			mOrderstatus.setText("已确认");
		}else if(serviceOrder.getOrderStatus().equals("2")){
			mOrderstatus.setText("已完成");
		}else{
			mOrderstatus.setText("未知状态");
		}
		// Payment codes "0" to "4" each get a label; any other code leaves the view's current
		// text.
		if (serviceOrder.getPayType().equals("0")) {
			mOrderPayType.setText("余额");
		} else if (serviceOrder.getPayType().equals("1")) {
			mOrderPayType.setText("支付宝网页");
		} else if (serviceOrder.getPayType().equals("2")) {
			mOrderPayType.setText("微信");
		} else if (serviceOrder.getPayType().equals("3")) {
			mOrderPayType.setText("线下付款");
		} else if (serviceOrder.getPayType().equals("4")) {
			mOrderPayType.setText("支付宝客户端");
		}
		mOrderPayTime.setText(serviceOrder.getCreatedAt());
		// Amounts are formatted to two decimals with a 元 suffix, e.g. "12.5" becomes "12.50元".
		mOrderAllPrice.setText(String.format("%.2f",Utils.parseDouble(serviceOrder.getOrderPrice()))+"元");
		((TextView)findViewById(R.id.order_pay_price)).setText(String.format("%.2f",Utils.parseDouble(serviceOrder.getPayPrice()))+"元");
		((TextView)findViewById(R.id.order_dis_price)).setText(String.format("%.2f",Utils.parseDouble(serviceOrder.getPointDeduction()))+"元");
		ownerName.setText(serviceOrder.getCustonerName());	
		ownerTel.setText(serviceOrder.getCustomerMobile());
		mOrderReserveCarnum.setText(licenseNumber);
		mOrderReserveTime.setText(serviceTime);
		// The completion row is only made visible here and never hidden again, so it stays shown
		// after a reload.
		if( serviceOrder.getOrderStatus().equals("2")){
          mCompletedAt.setVisibility(View.VISIBLE);
		  mOrderCompletedAt.setText(serviceOrder.getCompletedAt());
		}
		// Joined in the order styleYear, model, series, brand, salesName. By Java string
		// concatenation, a missing extra appears as the text "null".
		mOrderReserveCartype.setText(styleYear+" "+model+" "+series+" "+" "+brand+" "+salesName);
		inflater = LayoutInflater.from(this);
		initServiceView(serviceOrder);
		initPartView();
	}

	/***
	 * 加载服务项
	 * @param ordersDetail
	 */
	private void initServiceView(ServiceOrderDetailInfo ordersDetail) {
		ArrayList<OrderItemInfo> items = ordersDetail.getOrderItemList();
		// Clearing first stops item rows from piling up when onResume reloads the detail.
		serviceItemLayout.removeAllViews();
		// The item list must not be null; an empty list leaves the container empty.
		for (OrderItemInfo item : items) {
			// Inflated without a parent, so the row's layout params come from the addView call
			// below.
			View view = inflater.inflate(R.layout.view_service_item, null);
			TextView title = (TextView) view.findViewById(R.id.order_title1);
			TextView title_1 = (TextView) view.findViewById(R.id.order_title_1);
			TextView count = (TextView) view.findViewById(R.id.count_txt);
			String typeLabel = "";
			// Item type "4" is labelled as a part; every other type is labelled as a service.
			if(item.getItemType().equals("4")){
				typeLabel = "[配件]";
			}else{
				typeLabel = "[服务]";
			}
			title.setText(typeLabel + item.getItemCategory());
			title_1.setText(item.getItemContent());
			count.setText(item.getBuyCount()+"");
			serviceItemLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
			/***
			 * 确认订单
			 */
			private void confirmOrder() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("operate", "PUT"));
				params.add(new BasicNameValuePair("request_content","merchant_confirm_order"));
				params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getMerchantId()));
				params.add(new BasicNameValuePair("order_id",orderId));
				params.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
				RequestParams siginParams = new RequestParams(); // 创建Html请求参数;
				siginParams.addBodyParameter(params); // 添加上传参数;
				siginParams.addBodyParameter("sign", StringUtil.getSignString(params,orderId));	//订单id 作为签名
				HttpUtils httpUtil = new HttpUtils();
				// Same endpoint and signing as the detail fetch; only operate and request_content
				// differ.
				httpUtil.send(HttpRequest.HttpMethod.POST,Constant.OrdersServerUrl + "/" + orderId,siginParams,new RequestCallBack<String>(){
										private LoadingDialog myDialog;
					@Override
					public void onStart() {
						super.onStart();
						// Swaps orderComment's dialog for this request's own dialog.
						mDialog.dismiss();
						myDialog=new LoadingDialog(ServiceOrderDetailActivity.this, R.style.dialogNeed, "确认中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("----------------serviceOrder",arg0.result);
						try {
							JSONObject jo = new JSONObject(arg0.result);
							String code = jo.getString("code");
							String message=jo.getString("message");
							if (code.equals("0")) {
								showMsg("确认订单成功");
								// Success closes the detail screen; code "90002" opens
								// LoginActivity instead.
								finish();
							} else if (code.equals("90002")) {//重新登录
								startActivity(new Intent(ServiceOrderDetailActivity.this,LoginActivity.class));
							}else{
								BaseUtil.showToast(ServiceOrderDetailActivity.this,jo.getString("message"));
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
			 * 线下支付订单确认
			 */
			private void weixinConfirmOrder(){
				// Closes the field dialog; the final local declared next shadows it, so the task
				// callbacks close only the local one.
				mDialog.dismiss();
				final  LoadingDialog mDialog=new LoadingDialog(this, R.style.dialogNeed,"确认中...");
				mDialog.show();
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						// Runs on a background thread, so the blocking AccessWebUtil call stays
						// off the UI thread.
						String url=Constant.orderConfirmUrl;
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("out_trade_no", serviceOrder.getOutTradeNo());
						// The key is the MD5 hex of out_trade_no followed by a fixed suffix.
						String value=serviceOrder.getOutTradeNo()+"baoyanghui";
						String result = Md5(value);
						param.put("key",result);//  ***out_trade_no + "baoyanghui"***  的MD5加密串
						param.put("merchant_id", MApplication.getInstance().getMerchantId());//商户的登录凭证：服务器只让订单所属的商户确认
						param.put("usercode", MApplication.getInstance().getUserCode());
						String data = URLClientUtil.AccessWebUtil(param, url);
						System.out.println("serviceOrder.getOutTradeNo()===="+serviceOrder.getOutTradeNo());
					    return data;
					}

					@Override
					protected void onPostExecute(String data) {
					     try {
						// If the result cannot be parsed as JSON, the catch closes the dialog and
						// shows the network message.
						JSONObject jsonObject = new JSONObject(data);
						String code = jsonObject.getString("code");
						String message = jsonObject.getString("message");
						// Unlike the xUtils requests, this path has no re-login case; any non-zero
						// code just shows the server's message.
						if (code.equals("0")) {
							showMsg("确认订单成功");
							finish();
						} else {
							showMsg(message);
							System.out.println(message);
						}
						mDialog.cancel();
						mDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							mDialog.dismiss();
							showMsg("网络未连接");
						}
					}
                };
				 task.execute();
			}
		
			/**
			 * Returns the MD5 digest as lowercase hex, two characters per byte, so 32 characters
			 * for MD5's 16 bytes. If an exception is thrown, it returns whatever was built so far.
			 */
			private static String Md5(String plainText){
		        StringBuffer buf = new StringBuffer("");
		        try {     
		            MessageDigest md = MessageDigest.getInstance("MD5");
		            // getBytes uses the platform's default charset, so non-ASCII input hashes
		            // according to that charset.
		            md.update(plainText.getBytes());
		            byte b[] = md.digest();
		 
		            int i;
		 
		            for (int offset = 0; offset < b.length; offset++) {
		                // Java bytes are signed, so adding 256 maps them to 0–255, e.g. byte -1
		                // becomes 255, which prints as "ff".
		                i = b[offset];
		                if (i < 0)
		                    i += 256;
		                // Pads values below 16 so each byte takes two characters, e.g. 10 becomes
		                // "0a" and not "a".
		                if (i < 16)
		                    buf.append("0");
		                buf.append(Integer.toHexString(i));
		            }
		        } catch (Exception e) {
		        }
				return buf.toString();
		   }
			
			/***
			 * 核销
			 */
			private void verification() {
				// Unlike the order requests, this posts to MerchantsServerUrl + "/" + merchantId
				// and signs with the merchant id as the key.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("operate", "PUT"));
				params.add(new BasicNameValuePair("request_content","merchant_fulfil_service"));
				params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getMerchantId()));
				params.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
				params.add(new BasicNameValuePair("order_id", orderId));
				// Sends codeText as it is, which may be empty when entered through the dialog.
				params.add(new BasicNameValuePair("verify_code", codeText));
				RequestParams siginParams = new RequestParams(); // 创建Html请求参数;
				siginParams.addBodyParameter(params); // 添加上传参数;
				siginParams.addBodyParameter("sign",StringUtil.getSignString(params,MApplication.getInstance().getMerchantId()));
				HttpUtils httpUtil = new HttpUtils();
				httpUtil.send(HttpRequest.HttpMethod.POST,Constant.MerchantsServerUrl + "/" + MApplication.getInstance().getMerchantId(), siginParams,new RequestCallBack<String>(){
										private LoadingDialog myDialog;
					@Override
					public void onStart() {
						super.onStart();
						myDialog=new LoadingDialog(ServiceOrderDetailActivity.this,R.style.dialogNeed, "核销中...");
						myDialog.show();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Resetting here too means a failed attempt also prompts for the code next
						// time.
						codeText="";
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("----------------serviceOrder",arg0.result);
						// Reset before parsing, so the code is cleared even when the response
						// cannot be parsed.
						codeText="";
						try {
							JSONObject jo = new JSONObject(arg0.result);
							String code = jo.getString("code");
							String message=jo.getString("message");
							if (code.equals("0")) {
								showMsg("确认订单成功");
								finish();
							} else if (code.equals("90002")) {//重新登录
								startActivity(new Intent(ServiceOrderDetailActivity.this,LoginActivity.class));
							}else{
								BaseUtil.showToast(ServiceOrderDetailActivity.this,jo.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}
						
					}
				});
		
	}
	
}
