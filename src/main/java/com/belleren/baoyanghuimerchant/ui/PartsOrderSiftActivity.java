/*
 * Lets the user pick an order filter: a start date, an end date, a pay type and a plate number.
 * The values arrive as intent extras and are prefilled in initView, with today or "全部" where they
 * are empty. Tapping a date field opens a wheel date picker that writes back into that field.
 * Tapping pay type opens a list dialog built from R.array.payType, and onItemClick shows the
 * chosen label. Confirming checks that the start date is not after the end date and returns both
 * dates with RESULT_OK, while clearing returns empty dates.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.Activity;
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

/**
 * 搜索配件订单
 */
@ContentView(R.layout.activity_parts_order_sift)
public class PartsOrderSiftActivity extends Activity implements
		MyListDialog.ListOnItemSelectListener {
	@ViewInject(R.id.et_car_num)
	private EditText mCarNum;

	@ViewInject(R.id.et_end_time)
	private TextView mEndTime;

	@ViewInject(R.id.et_start_time)
	private TextView mStartTime;

	@ViewInject(R.id.tv_pay_type)
	private TextView mPayType;

	@ViewInject(R.id.rl_pay_type)
	private RelativeLayout payType;

	// 车牌号
	@ViewInject(R.id.rl_car_num)
	private RelativeLayout carNum;

	@ViewInject(R.id.ll_contact_add)
	private LinearLayout add;

	@ViewInject(R.id.tv_save)
	private TextView save;

	private String tag;

	@ViewInject(R.id.line)
	private View line;

	@ViewInject(R.id.reservation_time)
	private TextView reservationTime;

	@ViewInject(R.id.contact_title)
	private TextView title;

	/**
	 * Created once in initView and reused for every pay-type selection.
	 */
	MyListDialog listDialog;
	/**
	 * Rebuilt by showSelectionDialog before each showing, so the positions onItemClick receives
	 * line up with the labels on screen.
	 */
	List<Object> dataList = new ArrayList<Object>();

	/**
	 * Set in onCreate before initView runs, because initView formats today's date with it as the
	 * default start and end.
	 */
	SimpleDateFormat sdf;

	@OnClick(R.id.et_start_time)
	private void startTime(View v) {
		// The "start" and "end" keys passed here are matched again in the picker's confirm handler
		// to choose which field to update.
		showTimeDialog("start");
	}

	@OnClick(R.id.et_end_time)
	private void endTime(View v) {
		showTimeDialog("end");
	}

	@OnClick(R.id.rl_pay_type)
	private void payType(View v) {
		showSelectionDialog("支付类型");
	}

	@OnClick(R.id.rl_car_num)
	private void carNum(View v) {

	}

	@OnClick(R.id.contact_title_back)
	private void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 清除
	 */
	@OnClick(R.id.tv_search_clear)
	private void delate(View v) {
		// The fields are reset to today and "全部", but the result sends empty startTime and endTime
		// extras rather than these reset values.
		mStartTime.setText(sdf.format(new Date()));
		mEndTime.setText(sdf.format(new Date()));
		mPayType.setText("全部");
		mCarNum.setText("");
		Intent intent = new Intent();
		intent.putExtra("startTime", "");
		intent.putExtra("endTime", "");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 确认筛选条件并返回
	 */
	@OnClick(R.id.add)
	private void add(View v) {
		try {
			// Identical texts skip parsing, so a range where start and end are the same day is
			// always accepted.
			if (!mStartTime.getText().toString()
					.equals(mEndTime.getText().toString())) {
				// A true result means the start date is after the end date, so the activity stays
				// open and shows a toast instead of returning.
				if (getIntervalDays2(dateFormat.parse(mStartTime.getText()
						.toString()), dateFormat.parse(mEndTime.getText()
						.toString()))) {

					System.out.println("mStartTime.getText().toString()=========="
							+ mStartTime.getText().toString());
					System.out.println("mEndTime.getText().toString()============"
							+ mEndTime.getText().toString());
					showMsg("请确认起始时间早于结束时间");
					return;
				} 
			}
		} catch (ParseException e) {
			// A parse failure is only logged; control falls through and returns the raw field
			// texts unchecked.
			e.printStackTrace();
		}
		// Only startTime and endTime go into the result; the pay type and plate text are not
		// included.
		Intent intent = new Intent();
		intent.putExtra("startTime", mStartTime.getText().toString());
		intent.putExtra("endTime", mEndTime.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Hold the launching intent's extras until initView copies them into the fields.
	 */
	private String tempStartTime, tempEndTime, tempPayType, tempLicenseNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, which sets text on the injected views.
		ViewUtils.inject(this);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		tag = getIntent().getStringExtra("tag");
		initView();
	}

	private void initView() {
		// The list dialog is sized to 60 percent of the display height; for example, a 1920 px
		// display gives 1152 px.
		int dialogHeight = ((int) (getWindowManager().getDefaultDisplay()
				.getHeight() * 0.6));
		listDialog = new MyListDialog(this, dialogHeight);
		title.setText("订单筛选");
		add.setVisibility(View.VISIBLE);
		save.setText("确定");

		// Missing or empty dates fall back to today and an empty pay type falls back to "全部", but
		// the plate extra is set as it arrives.
		tempStartTime = this.getIntent().getStringExtra("startTime");
		tempEndTime = this.getIntent().getStringExtra("endTime");
		tempPayType = this.getIntent().getStringExtra("payType");
		tempLicenseNumber = this.getIntent().getStringExtra("licenseNumber");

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
		mCarNum.setText(tempLicenseNumber);
	}

	/**
	 * 显示支付类型对话框
	 */
	public void showSelectionDialog(String title) {
		// Clearing first keeps a second opening from appending duplicate entries, which would
		// shift the positions.
		dataList.clear();
		String[] payType = getResources().getStringArray(R.array.payType);
		for (int i = 0; i < payType.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			// itemId is the array index as a string; itemName holds the label that onItemClick
			// reads back.
			map.put("itemId", i + "");
			map.put("itemName", payType[i]);
			dataList.add(map);
		}
		listDialog.setConfig(title, dataList);
		listDialog.setItemListener(this);
		listDialog.show();
	}

	WheelMain wheelMain;
	Calendar calendar;
	Date date;
	Date nowDate;

	private String time;

	/**
	 * 显示时间对话框
	 */
	private void showTimeDialog(final String selectTime) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater
				.inflate(R.layout.timepicker, null);
		calendar = Calendar.getInstance();
		ScreenInfo screenInfo = new ScreenInfo(this);
		// hasTime stays false in this class, so the date-only initDateTimePicker branch below is
		// the one taken.
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		// Calendar.MONTH is zero-based, hence the +1; parts are not zero-padded, so month index 2
		// and day 5 give "-3-5".
		time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)
				+ "-" + calendar.get(Calendar.DAY_OF_MONTH);
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				// Parsing resets the calendar to midnight, so hour and min below read 0.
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
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}

		View titleView = inflater.inflate(R.layout.time_dialog, null);
		new AlertDialog.Builder(this).setCustomTitle(titleView)
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Confirm copies the picker's text into the field chosen by selectTime;
						// cancel leaves both fields unchanged.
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

	private boolean hasTime = false;
	/**
	 * Same pattern as sdf; used to parse dates both in add and when seeding the picker.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 比较时间的正负
	 * @param startday
	 *            起始时间
	 * @param endday
	 *            结束时间
	 * @return 起始时间晚于结束时间时为 true
	 */
	public boolean getIntervalDays2(Date startday, Date endday) {

		// Equal instants return false, so a start equal to the end counts as valid.
		return startday.after(endday);
	}

	/**
	 * 计算两个时间一共多少天
	 */
	public int getIntervalDays(Date startday, Date endday) {
		// Swapping the arguments keeps the difference non-negative whatever order they arrive in.
		if (startday.after(endday)) {
			Date cal = startday;
			startday = endday;
			endday = cal;
		}
		long sl = startday.getTime();
		long el = endday.getTime();
		long ei = el - sl;
		System.out.println("ei============" + ei);
		// Milliseconds are divided by 86,400,000 and truncated; for example, 36 hours (129,600,000
		// ms) gives 1.
		return (int) (ei / (1000 * 60 * 60 * 24));
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(int pos) {
		// pos indexes dataList as filled by showSelectionDialog, so every entry must be a map with
		// an itemName.
		mPayType.setText((String) ((Map<String, Object>) dataList.get(pos))
				.get("itemName"));

	}
}
