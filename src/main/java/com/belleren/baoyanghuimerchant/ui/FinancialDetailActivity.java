/*
 * Shows one month of revenue for one income type as a list of daily bars with the month total, and
 * lets the user pick another year, month and income type. On create it reads the income type
 * labels and the current year and month, sets the titles, and requests data for income type 0.
 * Each request posts to the financial server. A successful reply is parsed into
 * mFinancialDetialInfo and drawn by loadDataView. The year and month fields are shared by the row
 * builder, the request and the picker, so the picker must update them before it reloads.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.FinancialDetialInfo;
import com.belleren.baoyanghuimerchant.ui.widget.FinancialSelector;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.Utils;
import com.belleren.baoyanghuimerchant.view.FinancialDetialView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述:营收详情
 */
@ContentView(R.layout.activity_financial_detail)
public class FinancialDetailActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.detail_title_txt)
    private TextView subTitle;
    @ViewInject(R.id.total_txt)
    private TextView mTotalTxt;
    @ViewInject(R.id.content_layout)
    private LinearLayout mDaliyAmountLayout;
    /**
     * Holds the last parsed reply. It is only replaced after a reply with code "0" parses to a
     * non-null result, and loadDataView reads it.
     */
    private FinancialDetialInfo mFinancialDetialInfo;
    /**
     * Income type labels from the financial_drop_array resource. They are indexed by income type,
     * so an index beyond the array length would throw in initView.
     */
    private String[] mInputType;
    /**
     * Income type index last chosen in the picker. It starts at 0 to match the first request in
     * onCreate.
     */
    private int incomeTypeIndex;
    /**
     * Month is 1-based. These fields are set from Calendar at start and by the picker, and they
     * drive the day count and the date text of each row.
     */
    private int year, month;
    @ViewInject(R.id.dropdown_img)
    private ImageView mDropdownImg;

    @OnClick(R.id.back_img)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.title_content_layout)
    public void title(View view) {
        // Opens the picker preset to the current year, month and income type fields.
        showFinancialSelector(this, mInputType);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // initData must run first because initView indexes into mInputType.
        initData();
        initView(BaseUtil.getNowMonth(), 0);
        getFinancialDetail(BaseUtil.getNowYear(), BaseUtil.getNowMonth(), 0);
    }

    private void initView(int month, int incomeType) {
        TextView title = (TextView) findViewById(R.id.title1_txt);
        // For example, month 3 and type 0 give "3月" followed by the first label.
        title.setText(month + "月" + mInputType[incomeType]);
        mDropdownImg.setVisibility(View.VISIBLE);
        subTitle.setText(month + "月" + mInputType[incomeType] + "金额(元)");
    }

    private void initData() {
        mInputType = getResources().getStringArray(R.array.financial_drop_array);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
    }

    /**
     * Rebuilds the list from scratch so a reload never keeps rows from an earlier month.
     */
    private void loadDataView() {
        mDaliyAmountLayout.removeAllViews();
        DecimalFormat df = new DecimalFormat("0.00");
        mTotalTxt.setText(df.format(mFinancialDetialInfo.getMonthAmount()));
        List<String[]> daliys = mFinancialDetialInfo.getDailyAmount();
        int tb = getResources().getDimensionPixelSize(R.dimen.financial_margin_tb);
        // Each row is 1.5 times the margin dimension in height, with no bottom margin.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (tb * 1.5));
        param.setMargins(tb, tb, tb, 0);
        // largest daily amount, used as the scale of every day's bar
        float maxf = daliys.isEmpty() ? 0 : Float.valueOf(daliys.get(0)[1]);
        // Each entry holds the day of the month as a string at [0] and the amount at [1]. An empty
        // list gives a scale of 0 and a 0.00 row for every day.
        int max = (int) maxf;
        // A single entry keeps its own value as the scale. Otherwise entries 1 to n-1 are compared
        // with entry 0 to find the largest amount.
        if (daliys.size() == 1) {
            max = (int) maxf;
        } else {
            for (int i = 0; i < daliys.size() - 1; i++) {
                float temp = Float.valueOf(daliys.get(i + 1)[1]);
                if (maxf < temp) {
                    maxf = temp;
                }
            }
        }
        max = (int) maxf;
        Log.d("-----", "max:" + max);
        // The row count comes from the year and month fields, not from the reply, so every
        // calendar day gets a row.
        int dayCount = BaseUtil.calDayByYearAndMonth(year, month);
        // Counts down, so the latest day is at the top of the list.
        for (int i = dayCount; i > 0; i--) {
            String data = "0.00";

            // Every entry is scanned. If two entries share a day, the later one wins.
            for (int j = 0; j < daliys.size(); j++) {
                if (Integer.valueOf(daliys.get(j)[0]) == i) {
                    data = String.format(Locale.US, "%.2f", Utils.parseDouble(daliys.get(j)[1]));
                }
            }
            String montStr,dayStr;
            // Zero-pads month and day, so month 3 and day 7 give "-03-07" after the year.
            if (month<10){
                montStr="0"+month;
            }else {
                montStr=""+month;
            }
            if(i<10){
                dayStr="0"+i;
            }else {
                dayStr=""+i;
            }
            String date = year + "-" + montStr + "-" +dayStr ;
            float dataProgress = Float.valueOf(data);
            // The bar value is truncated to an int, so 12.99 draws as 12 against a scale of max.
            FinancialDetialView v = new FinancialDetialView(this, max, (int) dataProgress, date + "     " + data);
            mDaliyAmountLayout.addView(v, param);
        }
    }

    private void getFinancialDetail(int year, int month, int incomeType) {
        // A new client is made on each call, so a quick reselect can start a second request while
        // the first is still pending.
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.FinancialServerUrl, FinancialDetialInfo.getApiParamsOfFinancialDetail(year, month, incomeType), new RequestCallBack<String>() {
            LoadingDialog loadingDialog;

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is created here rather than when the callback is built, so it
                // appears only once the request starts.
                loadingDialog = new LoadingDialog(FinancialDetailActivity.this, R.style.dialogNeed, "获取中...");
                loadingDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
                BaseUtil.showToast(FinancialDetailActivity.this, "网络断开,请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("----------------getFinancialDetail", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("code");
                    // Fetching "message" before checking the code means a reply without it throws
                    // and ends in the generic failure toast.
                    jsonObject.getString("message");
                    if (code.equals("0")) {
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        // Inside the callback, year and month are this method's parameters, so
                        // parsing uses the month that was requested.
                        mFinancialDetialInfo = FinancialDetialInfo.jsonToFinanInfoDetail(resultData,month,year);
                        if (mFinancialDetialInfo != null) {
                            loadDataView();
                        }
                    } else if (code.equals("90002")) {
                        // Code 90002 sends the user to the login screen. This activity stays open.
                        startActivity(new Intent(FinancialDetailActivity.this, LoginActivity.class));
                    } else {
                        BaseUtil.showToast(FinancialDetailActivity.this, jsonObject.getString("message"));
                    }
                    // The dialog is closed on every path through the try and the catch.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    Log.d("---------", e.toString());
                    loadingDialog.dismiss();
                    BaseUtil.showToast(FinancialDetailActivity.this, "请求失败，请稍后重试");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public void showFinancialSelector(Activity mContext, String[] data) {
        LayoutInflater myInflater = LayoutInflater.from(mContext);
        View timepickerview =
                myInflater.inflate(R.layout.financial_picker, null);
        final FinancialSelector wv_financail = new FinancialSelector(timepickerview);
        wv_financail.mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.whell_text_size);
        // The picker starts at the field values, which reflect the last confirmed choice.
        wv_financail.initDateTimePicker(year, month, data, incomeTypeIndex);
        View convertView = myInflater.inflate(R.layout.time_dialog, null);
        // The positive button is labelled 取消 and does nothing. The negative button, 确定, applies
        // the choice.
        new AlertDialog.Builder(mContext).setCustomTitle(convertView)
                .setView(timepickerview).setPositiveButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Map<String, Integer> s = wv_financail.getSelect();
                        // The fields are set before initView and the request, so loadDataView
                        // later builds rows for the newly chosen month.
                        year = s.get("year");
                        month = s.get("month");
                        incomeTypeIndex = s.get("income_type");
                        initView(month, incomeTypeIndex);
                        getFinancialDetail(year, month, incomeTypeIndex);
                    }
                }).show();

    }
}
