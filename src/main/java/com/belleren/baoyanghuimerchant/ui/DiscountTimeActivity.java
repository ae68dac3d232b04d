/*
 * Shows a merchant's discount schedule as a grid of 48 half-hour rows by 8 columns. onCreate
 * injects the views, then loadDiscountTime requests the discount times for the merchant_id passed
 * in the Intent. When the callback brings data, showTable builds every row into mTable and then
 * paints each returned slot. The grid is built only after data arrives, so a callback without data
 * leaves the table empty.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.DiscountTimeInfo;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 优惠时段：一周 7 天 x 48 个半小时的折扣表，每个时段以其颜色显示折扣
 */
@ContentView(R.layout.activity_discount_time)
public class DiscountTimeActivity extends BaseActivity {

	@ViewInject(R.id.discount_table)
	private LinearLayout mTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		loadDiscountTime();
	}

	/**
	 * 取门店的折扣时段
	 */
	private void loadDiscountTime() {
		String merchantId = getIntent().getStringExtra("merchant_id");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_discount_times");
		param.put("usercode", MApplication.getInstance().getUserCode());
		param.put("merchant_id", merchantId);
		// The sign is computed after the other four entries are in the map, so it covers them. The
		// same merchantId is also the last URL path segment.
		param.put("sign", StringUtil.getSignString(param, merchantId));
		new URLClientUtil().loadData(this, param, Constant.MerchantsServerUrl + "/" + merchantId,
				true, true, new URLClientUtil.InitViewListener() {

					@Override
					public void initView(boolean hasParam, Object... obj) {
						if (hasParam) {
							showTable(DiscountTimeInfo.JsonToObjects((JSONObject) obj[0]));
						}
					}
				});
	}

	/**
	 * 每行一个半小时（00:00 到 23:30），第一列为时间，后 7 列为周一到周日
	 */
	private void showTable(List<DiscountTimeInfo> ds) {
		TextView[][] cells = new TextView[48][8];
		for (int j = 0; j < 48; j++) {
			LinearLayout row = new LinearLayout(this);
			for (int i = 0; i < 8; i++) {
				TextView t = new TextView(this);
				t.setGravity(Gravity.CENTER);
				t.setPadding(0, 10, 0, 10);
				t.setTextSize(12);
				t.setBackgroundColor(Color.WHITE);
				if (i == 0) {
					// Row j maps to hour j/2 and minute (j%2)*30. For example, j=19 gives "09:30"
					// and j=0 gives "00:00".
					t.setText(String.format("%02d:%02d", j / 2, j % 2 * 30));
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(1, 1, 1, 1);
				row.addView(t, lp);
				cells[j][i] = t;
			}
			mTable.addView(row);
		}
		for (DiscountTimeInfo d : ds) {
			// getTime must be in 0..47 and getWeek in 0..7, or the lookup throws; a week of 0
			// lands on the time column.
			TextView t = cells[d.getTime()][d.getWeek()];
			t.setBackgroundColor(d.getColor());
			// The discount is truncated for display, so 8.5 shows as "8".
			t.setText(String.valueOf((int) d.getDiscount()));
		}
	}

	@OnClick(R.id.back_ll)
	private void back(View view) {
		finish();
	}
}
