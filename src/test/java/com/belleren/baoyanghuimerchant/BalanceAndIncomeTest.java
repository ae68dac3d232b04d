/*
 * Robolectric tests of the balance, withdrawal and income screens. Each test starts the local API
 * server once per JVM and sets merchant 1's session, then drives the screens through AppDriver.
 * Expected amounts come from the server's own account record, so the tests check the screens
 * against server state. The tests also follow history paging, refusal toasts and expired sessions,
 * and run the financial info parser on a direct request.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.entity.FinancialDetialInfo;
import com.belleren.baoyanghuimerchant.entity.FinancialInfo;
import com.belleren.baoyanghuimerchant.ui.AccountbalanceActivity;
import com.belleren.baoyanghuimerchant.ui.FinancialDetailActivity;
import com.belleren.baoyanghuimerchant.ui.GetMyGoldActivity;
import com.belleren.baoyanghuimerchant.ui.LoginActivity;
import com.belleren.baoyanghuimerchant.ui.MainActivity;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Balance and withdrawal, income per day, the financial information parser, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class BalanceAndIncomeTest {

	@Before
	public void server() {
		// startServer is a no-op after the first call, so every test shares one server and its
		// changing account data.
		AppDriver.startServer();
		// Each test starts as merchant 1 unless it changes the session itself.
		AppDriver.session("1", "5f3c9a1e7b2d4c60");
	}

	@Test
	public void homeTileShowsBalanceAndFrozenPartAndWithdrawPaysToTheBankAccount() throws Exception {
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.cash_layout);
		assertTrue(app.current() instanceof AccountbalanceActivity);
		// Amounts are read from the server so the test doesn't depend on seeded numbers that
		// earlier tests may have changed.
		JSONObject before = AppDriver.server.account("1");
		double balance = before.getDouble("storeBalance"), frozen = before.getDouble("storeFreezed");
		assertEquals(String.format("%.2f", balance), app.text(R.id.tv_account_balance));
		assertEquals(String.format("(其中有%.2f元被冻结)", frozen), app.text(R.id.store_freezed_txt));

		app.click(R.id.tv_withdrawal);
		assertTrue(app.current() instanceof GetMyGoldActivity);
		// Withdrawable cash is balance minus frozen: a balance of 500 with 120 frozen shows
		// "380.00元".
		assertEquals(String.format("%.2f元", balance - frozen), app.text(R.id.total_cash_txt));
		// The exact bank and account line expected for merchant 1.
		assertEquals("招商银行 上海张江支行\n上海王佳汽车服务有限公司  6225880212345678", app.text(R.id.bank_account_txt));
		app.type(R.id.amount_edit, "10.5").click(R.id.submit_btn);
		// A valid amount closes the withdrawal screen and returns to the balance screen.
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof AccountbalanceActivity);
		JSONObject after = AppDriver.server.account("1");
		// The server's balance drops by exactly the entered amount, and one history row is added.
		assertEquals(balance - 10.5, after.getDouble("storeBalance"), 0.001);
		assertEquals(before.getInt("rows") + 1, after.getInt("rows"));
	}

	@Test
	public void historyLoadsItsNextPageWhenScrolledToTheEndDownToTheOldestRow() {
		AppDriver app = new AppDriver().launch(AccountbalanceActivity.class);
		XListView list = (XListView) app.view(R.id.lv_account_balance);
		int rows = AppDriver.server.account("1").optInt("rows");
		assertTrue(rows > 20);
		// Two is subtracted for XListView's header and footer; the first page holds 20 rows.
		assertEquals(20, list.getAdapter().getCount() - 2);

		// Position count - 2 is the last data row, so scrolling there brings the footer into view
		// and auto load fires; with 45 rows the count goes 20, 40, 45.
		for (int page = 2; list.getAdapter().getCount() - 2 < rows; page++) {
			list.setSelection(list.getAdapter().getCount() - 2);
			app.settle();
			assertEquals(Math.min(rows, page * 20), list.getAdapter().getCount() - 2);
		}
		// One more scroll after every row is loaded must not add rows.
		list.setSelection(list.getAdapter().getCount() - 2);
		app.settle();
		List<String> texts = app.texts();
		// These are the oldest row's amount, balance and time, so the last page reached the end.
		assertTrue(texts.containsAll(Arrays.asList("+200.00", "200.00", "2025-01-08 10:00:00")));
		// texts() collects only visible views, so the footer text has been hidden.
		assertTrue(!texts.contains("加载更多"));
	}

	@Test
	public void aRefusedNextPageOfTheHistoryCanBeAskedForAgain() {
		AppDriver app = new AppDriver().launch(AccountbalanceActivity.class);
		XListView list = (XListView) app.view(R.id.lv_account_balance);
		// The session is changed after the first page, so the next page request is refused and the
		// app goes to LoginActivity.
		AppDriver.session("1", "expired");
		list.setSelection(list.getAdapter().getCount() - 2);
		app.settle();
		assertTrue(app.current() instanceof LoginActivity);
		// logged in again and back on the history
		AppDriver.session("1", "5f3c9a1e7b2d4c60");
		// Finishing the login screen lets AppDriver pop back to the history list.
		app.current().finish();
		app.settle();
		list.setSelection(list.getAdapter().getCount() - 2);
		app.settle();
		// 40 rows, or every row if there are fewer, shows that the refused page was requested
		// again and loaded.
		assertEquals(Math.min(40, AppDriver.server.account("1").optInt("rows")), list.getAdapter().getCount() - 2);
	}

	@Test
	public void withdrawIsRefusedForNoCashNoAmountAndMoreThanTheCash() throws Exception {
		AppDriver.session("2", "8a7b6c5d4e3f2a10");
		AppDriver app = new AppDriver().launch(AccountbalanceActivity.class).click(R.id.tv_withdrawal);
		// Merchant 2 has no withdrawable cash, so the withdrawal screen doesn't open.
		assertEquals("可用储值余额不足，不能提现", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof AccountbalanceActivity);

		AppDriver.session("1", "5f3c9a1e7b2d4c60");
		app = new AppDriver().launch(AccountbalanceActivity.class).click(R.id.tv_withdrawal);
		double balance = AppDriver.server.account("1").getDouble("storeBalance");
		// An empty amount, zero and too large an amount are each refused with their own toast.
		app.click(R.id.submit_btn);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		app.type(R.id.amount_edit, "0").click(R.id.submit_btn);
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
		// The whole balance exceeds the withdrawable amount only because part of merchant 1's
		// balance is frozen.
		app.type(R.id.amount_edit, String.valueOf(balance)).click(R.id.submit_btn);
		assertEquals("提现金额不能超过可提现金额", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof GetMyGoldActivity);
		// The unchanged balance shows that none of the refused attempts made a withdrawal.
		assertEquals(balance, AppDriver.server.account("1").getDouble("storeBalance"), 0.001);
	}

	@Test
	public void incomeShowsABarPerDayAndThePickedMonthYearAndIncomeType() {
		// Opens the income screen from home, then the balance screen.
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.cash_layout).click(R.id.tv_income);
		int month = BaseUtil.getNowMonth();
		assertEquals(month + "月总收入", app.text(R.id.title1_txt));
		LinearLayout days = (LinearLayout) app.view(R.id.content_layout);
		// One bar row for each day of the current month.
		assertEquals(BaseUtil.calDayByYearAndMonth(BaseUtil.getNowYear(), month), days.getChildCount());

		// The title opens a dialog with year, month and income type pickers; pick() sets each one
		// by its displayed label.
		app.click(R.id.title_content_layout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		pick(dialog, R.id.financial_year, "2025年");
		pick(dialog, R.id.financial_month, "6月");
		pick(dialog, R.id.financial_type, "服务收入");
		// The negative button applies the picked values.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.settle();

		assertEquals("6月服务收入", app.text(R.id.title1_txt));
		assertEquals("6月服务收入金额(元)", app.text(R.id.detail_title_txt));
		// The month's total equals its bars: 100 on day 3 plus 20 on day 30, with day 15 at zero.
		assertEquals("120.00", app.text(R.id.total_txt));
		assertEquals(30, days.getChildCount());
		assertEquals("2025-06-30     20.00", bar(days, 30).getText().toString());
		assertEquals("2025-06-15     0.00", bar(days, 15).getText().toString());
		assertEquals("2025-06-03     100.00", bar(days, 3).getText().toString());
		// Day 3's row is index 30 - 3 = 27 and holds the month's largest amount, so its bar is
		// full.
		ProgressBar top = (ProgressBar) days.getChildAt(30 - 3).findViewById(R.id.progress_horizontal);
		assertEquals(100, top.getMax());
		assertEquals(100, top.getProgress());
	}

	@Test
	public void aMonthWithNoDailyEntriesShowsAZeroRowForEachDay() throws Exception {
		AppDriver app = new AppDriver().launch(FinancialDetailActivity.class);
		// what the parser makes of a month after this one, which has no days yet
		int year = BaseUtil.getNowYear() + 1;
		// Fields are set by reflection and loadDataView is called directly, so no request is made
		// for next year's January.
		ReflectionHelpers.setField(app.current(), "year", year);
		ReflectionHelpers.setField(app.current(), "month", 1);
		ReflectionHelpers.setField(app.current(), "mFinancialDetialInfo", FinancialDetialInfo.jsonToFinanInfoDetail(
				new JSONObject("{\"dailyAmount\":[],\"monthAmount\":0}"), 1, year));
		ReflectionHelpers.callInstanceMethod(app.current(), "loadDataView");
		LinearLayout days = (LinearLayout) app.view(R.id.content_layout);
		// Even with no daily entries, January gets all 31 day rows.
		assertEquals(31, days.getChildCount());
		assertEquals(year + "-01-31     0.00", bar(days, 31).getText().toString());
		assertEquals("0.00", app.text(R.id.total_txt));
	}

	private static void pick(AlertDialog dialog, int id, String value) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(id);
		// The picker value is the label's index in its displayed values.
		picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
	}

	/** Rows run from the month's last day down to day 1. */
	private static TextView bar(LinearLayout days, int day) {
		// In a 30-day month, day 30 is child 0 and day 1 is child 29.
		return (TextView) days.getChildAt(days.getChildCount() - day).findViewById(R.id.data_txt);
	}

	@Test
	public void anExpiredLoginOnTheBalanceOrIncomeScreenGoesToLogin() {
		// The session is set again before the second launch because the first redirect to login
		// calls logout.
		AppDriver.session("1", "expired");
		assertTrue(new AppDriver().launch(AccountbalanceActivity.class).current() instanceof LoginActivity);
		AppDriver.session("1", "expired");
		assertTrue(new AppDriver().launch(FinancialDetailActivity.class).current() instanceof LoginActivity);
	}

	@Test
	public void financialInformationRequestParsesTheServersReply() throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		// The form is built from FinancialInfo's own body params and posted synchronously on the
		// test thread.
		for (NameValuePair p : FinancialInfo.getApiParamsOfFinancial().bodyParams) {
			form.put(p.getName(), p.getValue());
		}
		JSONObject reply = new JSONObject(URLClientUtil.AccessWebUtil(form, Constant.FinancialServerUrl));
		assertEquals("0", reply.getString("code"));
		FinancialInfo info = FinancialInfo.jsonToFinanInfo(reply.getJSONObject("resultData"));
		// The parser gives one amount per month of the year.
		assertEquals(12, info.getMonthlyAmountList().size());
		double thisYear = 0;
		for (double m : info.getMonthlyAmountList()) {
			thisYear += m;
		}
		// every income of merchant 1 is of this year but the seeded ones of 2025, which sum to 1360
		assertEquals(thisYear + 1360, info.getTotaAmount(), 0.001);
		// Merchant 1 also has service income in the current month.
		assertTrue(info.getMonthServiceAmount() > 0);
	}
}
