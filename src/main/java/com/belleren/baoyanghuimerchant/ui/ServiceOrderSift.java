/*
 * Filter screen for order lists: it prefills date, payment-type and plate fields from the
 * launching Intent and returns the chosen values under four extras with result code 100. The "tag"
 * extra decides whether the payment-type, plate and reservation-time rows are shown ("service") or
 * hidden ("parts"). The date rows open a wheel picker dialog. The payment row opens a list dialog
 * filled from a string array, and onItemClick reads the picked position back out of dataList.
 * Confirming checks that the start is not after the end; clearing returns empty strings instead.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.widget.MyListDialog;
import com.belleren.baoyanghuimerchant.ui.widget.time.JudgeDate;
import com.belleren.baoyanghuimerchant.ui.widget.time.ScreenInfo;
import com.belleren.baoyanghuimerchant.ui.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_service_order_sift)
public class ServiceOrderSift extends BaseActivity implements MyListDialog.ListOnItemSelectListener {
	@ViewInject(R.id.contact_title)
	private TextView title;
	@ViewInject(R.id.line)
	private View line;
	@ViewInject(R.id.tv_save)
	private TextView save;
	@ViewInject(R.id.ll_contact_add)
	private LinearLayout add;
	@ViewInject(R.id.et_end_time)
	private TextView mEndTime;
	/**
	 * Created in initView, so showSelectionDialog relies on onCreate having run first.
	 */
	MyListDialog listDialog;
	@ViewInject(R.id.et_start_time)
	private TextView mStartTime;
	/**
	 * Holds one map per payment type with "itemId" and "itemName" keys; onItemClick indexes it by
	 * the position the list dialog reports.
	 */
	List<Object> dataList = new ArrayList<Object>();
	@ViewInject(R.id.et_car_num)
	private EditText mCarNum;
	@ViewInject(R.id.tv_pay_type)
	private TextView mPayType;
	/**
	 * Copied from the launching Intent in initView and used only to prefill the views.
	 */
	private String tempStartTime;
	private String tempEndTime;
	private String tempPayType;
	private String tempLicenseNumber;
	WheelMain wheelMain;
	SimpleDateFormat sdf;
	private String time;
	Calendar calendar;
	Date date;
	Date nowDate;
	/**
	 * Parses the yyyy-MM-dd text of the date views, both in add and in showTimeDialog.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Stays false here, so the picker shows only year, month and day.
	 */
	private boolean hasTime = false;
	private String tag;

	// click事件
	@OnClick(R.id.ll_contact_start_time)
	private void startTime(View view) {
		showTimeDialog("start");
	}

	@OnClick(R.id.ll_contact_end_time)
	private void endTime(View view) {
		showTimeDialog("end");
	}

	@OnClick(R.id.rl_pay_type)
	private void payType(View view) {
		showSelectionDialog("支付类型");
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@OnClick(R.id.rl_car_num)
	private void carNum(View view) {

	}

	@OnClick(R.id.ll_contact_back)
	private void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The views are reset, but the extras returned are empty strings, not today's date shown in
	 * the views.
	 */
	@OnClick(R.id.tv_delate)
	private void delate(View view) {
		mStartTime.setText(sdf.format(new Date()));
		mEndTime.setText(sdf.format(new Date()));
		mPayType.setText("全部");
		mCarNum.setText("");
		Intent data = new Intent();
		data.putExtra("startTime", "");
		data.putExtra("endTime", "");
		data.putExtra("payType", "");
		data.putExtra("licenseNumber", "");
		setResult(100, data);
		finish();
	}

	@OnClick(R.id.ll_contact_add)
	private void add(View view) {
		try {
			// Equal texts skip parsing. Otherwise both dates are parsed and the screen is blocked
			// only when the start is strictly later, e.g. a start on the 3rd and an end on the 1st
			// of the same month.
			if (!(mStartTime.getText().toString()).equals(mEndTime.getText()
					.toString())
					&& getIntervalDays2(
							dateFormat.parse(mStartTime.getText().toString()),
							dateFormat.parse(mEndTime.getText().toString()))) {
				System.out.println("mStartTime.getText().toString()=========="
						+ mStartTime.getText().toString());
				System.out.println("mEndTime.getText().toString()============"
						+ mEndTime.getText().toString());
				showMsg("请确认起始时间早于结束时间");
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Intent data = new Intent();
		data.putExtra("startTime", mStartTime.getText().toString());
		data.putExtra("endTime", mEndTime.getText().toString());
		data.putExtra("payType", mPayType.getText().toString());
		data.putExtra("licenseNumber", mCarNum.getText().toString());
		setResult(100, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The launching Intent must carry a "tag" extra; any other value leaves the rows as the
		// layout declares them.
		tag = getIntent().getStringExtra("tag");
		if (tag.equals("parts")) {
			payType.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			carNum.setVisibility(View.GONE);
			reservationTime.setVisibility(View.GONE);
		} else if (tag.equals("service")) {
			payType.setVisibility(View.VISIBLE);
			carNum.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			reservationTime.setVisibility(View.VISIBLE);
		}
		// Runs after injection and after sdf is set, since initView uses both.
		initView();

	}

	@ViewInject(R.id.rl_pay_type)
	private RelativeLayout payType;
	@ViewInject(R.id.rl_car_num)
	private RelativeLayout carNum;
	@ViewInject(R.id.reservation_time)
	private TextView reservationTime;

	private void initView() {
		// Takes 60% of the display height, e.g. a 1920 px screen gives 1152.
		int dialogHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
		listDialog = new MyListDialog(this, dialogHeight);
		title.setText("订单筛选");
		add.setVisibility(View.VISIBLE);
		save.setText("确定");
		tempStartTime = getIntent().getStringExtra("startTime");
		tempEndTime = getIntent().getStringExtra("endTime");
		tempPayType = getIntent().getStringExtra("payType");
		tempLicenseNumber = getIntent().getStringExtra("licenseNumber");
		// A missing or empty start or end defaults to today in yyyy-MM-dd.
		if (!TextUtils.isEmpty(tempStartTime)) {
			mStartTime.setText(tempStartTime);
		} else {
			mStartTime.setText(sdf.format(new Date()));
		}
		if (!TextUtils.isEmpty(tempEndTime)) {
			mEndTime.setText(tempEndTime);
		} else {
			mEndTime.setText(sdf.format(new Date()));
		}
		if (TextUtils.isEmpty(tempPayType)) {
			mPayType.setText("全部");
		} else {
			mPayType.setText(tempPayType);
		}
		// The plate is shown as passed, with no default.
		mCarNum.setText(tempLicenseNumber);
	}

	/**
	 * 显示支付类型单项选择框
	 * 
	 * @param title 对话框标题
	 */
	public void showSelectionDialog(String title) {
		// Cleared first so that reopening the dialog does not append a second copy of the items.
		dataList.clear();
		String[] payType = getResources().getStringArray(R.array.payType);

		for (int i = 0; i < payType.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			// The id is the array index as a string.
			map.put("itemId", i + "");
			map.put("itemName", payType[i]);
			dataList.add(map);
		}
		listDialog.setConfig(title, dataList);
		listDialog.setItemListener(this);
		listDialog.show();
	}

	@Override
	public void onItemClick(int pos) {
		// The chosen name becomes the payType extra when the screen is confirmed.
		mPayType.setText((CharSequence) ((Map) dataList.get(pos))
				.get("itemName"));
	}

	private void showTimeDialog(final String selectTime) {
		LayoutInflater inflater = LayoutInflater.from(ServiceOrderSift.this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		calendar = Calendar.getInstance();
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		// Calendar.MONTH is zero-based, hence the +1. Parsing the text back through dateFormat
		// sets the time to midnight, so hour and min below read 0.
		time = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// With hasTime false, the date-only overload is used.
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		View convertView = inflater.inflate(R.layout.time_dialog, null);
		new AlertDialog.Builder(this)
				.setCustomTitle(convertView)
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// selectTime routes the picked text to the start or end view; cancelling
						// leaves both views unchanged.
						if (selectTime.equals("start")) {

							mStartTime.setText(wheelMain.getTime());
						} else if (selectTime.equals("end")) {
							mEndTime.setText(wheelMain.getTime());
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Returns true only when startday is strictly later; equal dates give false.
	 */
	public boolean getIntervalDays2(Date startday, Date endday) {
		return startday.after(endday);// 比较大小方法
	}

	/**
	 * The dates are swapped when reversed, so the difference is never negative. Integer division
	 * gives whole days, e.g. 36 hours (129600000 ms) yields 1.
	 */
	public int getIntervalDays(Date startday, Date endday) {
		if (startday.after(endday)) {
			Date cal = startday;
			startday = endday;
			endday = cal;
		}
		long sl = startday.getTime();
		long el = endday.getTime();
		long ei = el - sl;
		System.out.println("ei============" + ei);
		return (int) (ei / (1000 * 60 * 60 * 24));
	}

}
