/*
 * Shows one parts order and ships it when it is awaiting delivery. onCreate reads orderId and
 * appStatus from the Intent and shows the deliver button only when appStatus is "0". initData then
 * fetches the order detail, and setViewValue renders it. Tapping deliver opens a LogisticsDialog
 * whose confirm button calls sendDeliver. That PUTs the courier and tracking number, and when the
 * callback fires it returns RESULT_OK and closes.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.PartsOrderInfo;
import com.belleren.baoyanghuimerchant.entity.PartsOrderItemInfo;
import com.belleren.baoyanghuimerchant.ui.widget.LogisticsDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配件订单详情：读取 orderId 的订单；待配送（appStatus 为 "0"）的订单填写物流信息发货，成功后以 RESULT_OK 返回
 */
@ContentView(R.layout.activity_parts_detail)
public class PartsDetailActivity extends BaseActivity {
	private String orderId;
	private String appStatus;
	/**
	 * Recreated on each tap of deliver, and the click listener reads the current instance.
	 */
	private LogisticsDialog logisticsDialog;

	@ViewInject(R.id.order_id_value)
	private TextView mOrderId;
	@ViewInject(R.id.order_status_value)
	private TextView mOrderStatus;
	@ViewInject(R.id.order_pay_time)
	private TextView mCreatedAt;
	@ViewInject(R.id.tv_addressee)
	private TextView mAddressee;
	@ViewInject(R.id.tv_shipping_address)
	private TextView mAddress;
	@ViewInject(R.id.parts_item_layout)
	private LinearLayout mItemLayout;
	@ViewInject(R.id.order_all_price)
	private TextView mAllPrice;
	@ViewInject(R.id.order_express_fee)
	private TextView mExpressFee;
	@ViewInject(R.id.order_dis_price)
	private TextView mDisPrice;
	@ViewInject(R.id.tv_price)
	private TextView mGetMoney;
	@ViewInject(R.id.btn_deliver)
	private Button mDeliver;

	@OnClick(R.id.layout_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.btn_deliver)
	private void deliver(View v) {
		logisticsDialog = new LogisticsDialog(this);
		logisticsDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives clicks from the dialog's buttons. Only R.id.detect
				// submits; any other button just dismisses.
				if (v.getId() == R.id.detect) {
					if (TextUtils.isEmpty(logisticsDialog.getExpressCom())
							|| TextUtils.isEmpty(logisticsDialog.getExpressNo())) {
						BaseUtil.showToast(PartsDetailActivity.this, "请选择快递公司并填写快递单号");
						// Returning here skips dismiss, so the dialog stays open until both fields
						// are filled.
						return;
					}
					sendDeliver(logisticsDialog.getExpressCom().toString(),
							logisticsDialog.getExpressNo().toString());
				}
				// Dismisses as soon as the request is sent, before its result arrives.
				logisticsDialog.dismiss();
			}
		});
		logisticsDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		orderId = getIntent().getStringExtra("orderId");
		appStatus = getIntent().getStringExtra("appStatus");
		// appStatus comes from the Intent, so the button follows the caller's status, not the
		// freshly loaded one.
		mDeliver.setVisibility("0".equals(appStatus) ? View.VISIBLE : View.GONE);
		initData();
	}

	private void initData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_merchant_order_detail");
		param.put("merchant_id", MApplication.getInstance().getMerchantId());
		param.put("usercode", MApplication.getInstance().getUserCode());
		param.put("order_id", orderId);
		// orderId is both the sign's second argument and the last URL segment.
		param.put("sign", StringUtil.getSignString(param, orderId));
		new URLClientUtil().loadData(this, param, Constant.OrdersServerUrl + "/" + orderId, true, true,
				new URLClientUtil.InitViewListener() {
					@Override
					public void initView(boolean hasParam, Object... obj) {
						try {
							// 详情与列表里的订单同形，借列表解析器读取
							JSONObject data = new JSONObject().put("items", new JSONArray().put(obj[0]));
							setViewValue(PartsOrderInfo.jsonToPartsOrder(data).get(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setViewValue(PartsOrderInfo order) {
		// Zero-pads to eight digits, so "123" shows as "00000123".
		mOrderId.setText(String.format("%08d", Utils.parseInt(orderId)));
		String status = "";
		// Codes 0, 8 and 2 map to pending, delivered and completed; any other code leaves the
		// status blank.
		if ("0".equals(order.getOrderStatus())) {
			status = "待配送";
		} else if ("8".equals(order.getOrderStatus())) {
			status = "已配送";
		} else if ("2".equals(order.getOrderStatus())) {
			status = "已完成";
		}
		mOrderStatus.setText(status);
		mCreatedAt.setText(order.getCreatedAt());
		mAddressee.setText(order.getConsigneeName());
		mAddress.setText(order.getConsigneeAddress());
		// Cleared first so a repeat render does not duplicate the item rows.
		mItemLayout.removeAllViews();
		for (PartsOrderItemInfo item : order.getPartsOrderItem()) {
			TextView tv = new TextView(this);
			tv.setPadding(0, 6, 0, 6);
			// Each line shows the item content, then ¥ and the unit price, then x and the count.
			tv.setText(item.getItemContent() + "   ¥" + item.getUnitPrice() + " x" + item.getBuyCount());
			mItemLayout.addView(tv);
		}
		// Amounts are shown to two decimals, so "12.5" becomes "12.50".
		mAllPrice.setText(String.format("%.2f", Utils.parseDouble(order.getOrderPrice())) + "元");
		mExpressFee.setText(String.format("%.2f", Utils.parseDouble(order.getExpressFee())) + "元");
		mDisPrice.setText(String.format("%.2f", Utils.parseDouble(order.getPointDeduction())) + "元");
		mGetMoney.setText(Utils.roundOff(order.getMerchantGetMoney()) + "元");
	}

	/**
	 * 发货：提交快递公司编码和快递单号
	 */
	private void sendDeliver(String expressCom, String expressNo) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "PUT");
		param.put("request_content", "merchant_deliver_parts");
		param.put("merchant_id", MApplication.getInstance().getMerchantId());
		param.put("usercode", MApplication.getInstance().getUserCode());
		param.put("order_id", orderId);
		param.put("express_com", expressCom);
		param.put("express_no", expressNo);
		param.put("sign", StringUtil.getSignString(param, orderId));
		new URLClientUtil().loadData(this, param, Constant.OrdersServerUrl + "/" + orderId, true, true,
				new URLClientUtil.InitViewListener() {
					@Override
					public void initView(boolean hasParam, Object... obj) {
						BaseUtil.showToast(PartsDetailActivity.this, "发货成功");
						// RESULT_OK lets a caller that started this screen for a result see that
						// the order shipped.
						setResult(RESULT_OK);
						finish();
					}
				});
	}
}
