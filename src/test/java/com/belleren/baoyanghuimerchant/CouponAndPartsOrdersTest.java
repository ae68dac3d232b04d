/*
 * Drives the coupon order and parts order screens end to end against the stub server, logged in as
 * merchant 3. Each test launches a screen through AppDriver, then polls with the helpers (await,
 * on, row) because results arrive asynchronously and must be settled in steps of 200 ms. rows and
 * collect read a list by asking its adapter to draw each row and gathering the visible texts.
 * Paging and network-loss tests toggle the shared static AppDriver.server.offline flag. Dialog
 * answers rely on Robolectric's record of the latest AlertDialog and of shown dialogs.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.ui.CouponDetailActivity;
import com.belleren.baoyanghuimerchant.ui.CouponOrderActivity;
import com.belleren.baoyanghuimerchant.ui.CouponOrderDetailActivity;
import com.belleren.baoyanghuimerchant.ui.LoginActivity;
import com.belleren.baoyanghuimerchant.ui.MainActivity;
import com.belleren.baoyanghuimerchant.ui.PartsOrderActivity;
import com.belleren.baoyanghuimerchant.ui.PartsOrderSiftActivity;
import com.belleren.baoyanghuimerchant.ui.widget.ExpressSelectDialog;
import com.belleren.baoyanghuimerchant.ui.widget.LogisticsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Coupon orders, coupon order detail, parts orders, against stubs/server with the
 * orders of zhaowx (merchant 3), which no other test uses.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponAndPartsOrdersTest {

	/**
	 * Today's date as yyyy-MM-dd, computed once per class load; the stub orders are matched
	 * against it and against fixed January dates of the same year.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * The first four characters of TODAY, so 2024-03-15 gives 2024; pickDate parses it back to an
	 * int.
	 */
	private static final String YEAR = TODAY.substring(0, 4);

	/**
	 * Runs before every test: starts the stub server and sets the merchant and user code that
	 * select zhaowx's orders.
	 */
	@Before
	public void zhaowx() {
		AppDriver.startServer();
		MApplication.getInstance().setMerchantId("3");
		MApplication.getInstance().setUserCode("c4d3e2f1a0b9c8d7");
	}

	@Test
	public void couponOrdersShowPaidAndCompletedTabsAndARowOpensTheOrderAndItsCoupon() {
		// The paid tab is the one shown first; its rows carry the order time but no store label,
		// which only appears once the completed tab is chosen.
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.coupon_order_layout);
		row(app, R.id.lv_coupon_order, YEAR + "-01-05 10:01:00");
		assertFalse(rows(app, R.id.lv_coupon_order).toString().contains("使用门店："));
		app.click(R.id.btn_completed);
		row(app, R.id.lv_coupon_order, "赵记丰田4S店");
		open(app, R.id.lv_coupon_order, YEAR + "-01-10 10:01:00");
		await(app, "00002304");
		assertTrue(app.current() instanceof CouponOrderDetailActivity);
		// The detail page must show the status, coupon name, quantity label, payment method, use
		// time, store and three amounts; a completed order hides the comment/verify button.
		assertTrue(app.texts().containsAll(Arrays.asList("已完成", "空调清洗券", "数量:     1", "余额",
				YEAR + "-01-12 15:00:00", "赵记丰田4S店", "199.00元", "189.00元", "10.00元")));
		assertEquals(View.GONE, app.view(R.id.order_comment_btn).getVisibility());
		app.click(R.id.coupon_context);
		await(app, "4S店原厂空调系统清洗");
		assertTrue(app.current() instanceof CouponDetailActivity);
		// Two backs are needed: one closes the coupon detail, the second closes the order detail
		// and returns to the list.
		app.click(R.id.top_back_btn).click(R.id.layout_back);
		assertTrue(app.current() instanceof CouponOrderActivity);
	}

	@Test
	public void aPaidOrderIsVerifiedWithTheCodeTypedInTheDialogAndAWrongCodeIsRefused() {
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.coupon_order_layout);
		open(app, R.id.lv_coupon_order, TODAY + " 09:11:00");
		await(app, "微信");
		assertTrue(app.texts().containsAll(Arrays.asList("00002301", "已付款", "189.00元")));
		app.click(R.id.order_comment_btn);
		// A code the server rejects must leave the user on the detail screen with an error, so the
		// second try can still be made there.
		answer(app, "请输入核销码", "2000000000");
		await(app, "核销码不正确");
		assertTrue(app.current() instanceof CouponOrderDetailActivity);
		app.click(R.id.order_comment_btn);
		answer(app, "请输入核销码", "2000023011");
		await(app, "核销订单成功");
		// A successful verification closes the detail screen; the order then moves from the paid
		// tab to the completed tab.
		on(app, CouponOrderActivity.class);
		app.click(R.id.btn_completed);
		row(app, R.id.lv_coupon_order, TODAY + " 09:11:00");
	}

	@Test
	public void anOfflinePaidOrderFirstAsksWhetherThePaymentWasReceived() {
		AppDriver app = new AppDriver().launch(CouponOrderActivity.class);
		open(app, R.id.lv_coupon_order, TODAY + " 09:21:00");
		await(app, "线下付款");
		app.click(R.id.order_comment_btn);
		// An offline-paid order shows a payment confirmation dialog before the code dialog.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确认是否已经收款", shadowOf(asked).getTitle());
		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.settle();
		// Declining closes the question without opening any other dialog, so the latest dialog is
		// still the same one.
		assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
		app.click(R.id.order_comment_btn);
		// null means nothing is typed: the confirmation is simply accepted, which leads to the
		// code dialog.
		answer(app, "请确认是否已经收款", null);
		answer(app, "请输入核销码", "2000023022");
		await(app, "核销订单成功");
		on(app, CouponOrderActivity.class);
		app.click(R.id.btn_completed);
		row(app, R.id.lv_coupon_order, TODAY + " 09:21:00");
	}

	@Test
	public void aCodeFoundFromHomeIsVerifiedWithoutAskingForItAgain() {
		AppDriver app = new AppDriver().launch(MainActivity.class);
		app.type(R.id.code_edit, "2000023033").click(R.id.code_layout);
		await(app, "00002303");
		assertTrue(app.current() instanceof CouponOrderDetailActivity);
		app.click(R.id.order_comment_btn);
		await(app, "核销订单成功");
		// The code typed on the home screen is reused, so no dialog is ever opened; the screen
		// then returns to home rather than the order list.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		on(app, MainActivity.class);
	}

	@Test
	public void partsOrdersShowThreeTabsAndAnOrderToShipIsShippedWithACompanyAndNumber() {
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.parts_order_layout);
		// Starts on the delivered tab to check that a shipped order shows no deliver button, then
		// the completed tab, then the to-ship tab where the shipping happens.
		app.click(R.id.btn_deliveried);
		open(app, R.id.lv_parts_order, "马骏");
		await(app, "原厂雨刮片 一对   ¥260 x1");
		assertTrue(app.texts().containsAll(Arrays.asList("00003302", "已配送")));
		assertEquals(View.GONE, app.view(R.id.btn_deliver).getVisibility());
		app.click(R.id.layout_back);
		app.click(R.id.btn_complete);
		assertTrue(row(app, R.id.lv_parts_order, "何静").contains("共1件商品"));

		app.click(R.id.btn_delivery);
		String order = row(app, R.id.lv_parts_order, "孙磊");
		// Passing order as the message prints the whole row when any of the four parts is missing.
		assertTrue(order, order.contains("南京市秦淮区中华路20号") && order.contains("原厂全合成机油 4L")
				&& order.contains("共3件商品") && order.contains("总价： ¥436.00"));
		open(app, R.id.lv_parts_order, "孙磊");
		await(app, "原厂机油滤清器   ¥40 x2");
		assertTrue(app.texts().containsAll(Arrays.asList("00003301", "待配送", "472.00元", "12.00元", "436.00元")));
		app.click(R.id.btn_deliver);
		LogisticsDialog logistics = (LogisticsDialog) shown(LogisticsDialog.class);
		assertNotNull(logistics);
		// Pressing confirm with empty company and number must be refused with a prompt instead of
		// shipping.
		logistics.findViewById(R.id.detect).performClick();
		await(app, "请选择快递公司并填写快递单号");
		// The company dialog may not appear on the first tap, so the tap is repeated up to 50
		// times, 200 ms apart, until it is showing.
		for (int i = 0; i < 50 && shown(ExpressSelectDialog.class) == null; i++) {
			logistics.findViewById(R.id.express_com).performClick();
			app.settle(200);
		}
		ListView companies = find(shown(ExpressSelectDialog.class).getWindow().getDecorView(), ListView.class);
		assertEquals(4, companies.getCount());
		// Position 1 of the four companies is the second one; its name is then expected in the
		// company field.
		companies.performItemClick(null, 1, 1);
		assertEquals("圆通速递", ((TextView) logistics.findViewById(R.id.express_com)).getText().toString());
		((EditText) logistics.findViewById(R.id.express_no)).setText("YT2468013579");
		logistics.findViewById(R.id.detect).performClick();
		await(app, "发货成功");
		on(app, PartsOrderActivity.class);
		// Once shipped, the order leaves the to-ship tab and is found on the delivered tab.
		assertFalse(rows(app, R.id.lv_parts_order).toString().contains("孙磊"));
		app.click(R.id.btn_deliveried);
		row(app, R.id.lv_parts_order, "孙磊");
	}

	@Test
	public void partsOrdersAreFilteredByTheDatesPickedAndTheFilterIsCleared() {
		AppDriver app = new AppDriver().launch(PartsOrderActivity.class);
		app.click(R.id.btn_complete);
		row(app, R.id.lv_parts_order, "罗兰");
		app.click(R.id.ll_contact_sift);
		assertTrue(app.current() instanceof PartsOrderSiftActivity);
		assertEquals(TODAY, ((TextView) app.view(R.id.et_start_time)).getText().toString());
		// Start after end (9 versus 8 January) must be refused and keep the filter screen open.
		pickDate(app, R.id.et_start_time, 9);
		pickDate(app, R.id.et_end_time, 8);
		app.click(R.id.add);
		await(app, "请确认起始时间早于结束时间");
		assertTrue(app.current() instanceof PartsOrderSiftActivity);
		// Moving the start to 8 January makes start equal to end, which is accepted and filters
		// the completed tab down to one order.
		pickDate(app, R.id.et_start_time, 8);
		assertEquals(YEAR + "-01-08", ((TextView) app.view(R.id.et_start_time)).getText().toString());
		app.click(R.id.add);
		assertTrue(app.current() instanceof PartsOrderActivity);
		row(app, R.id.lv_parts_order, "何静");
		assertEquals(1, rows(app, R.id.lv_parts_order).size());

		app.click(R.id.ll_contact_sift);
		// Reopening the filter shows the dates picked before; clearing returns the unfiltered
		// list.
		assertEquals(YEAR + "-01-08", ((TextView) app.view(R.id.et_end_time)).getText().toString());
		app.click(R.id.tv_search_clear);
		row(app, R.id.lv_parts_order, "罗兰");
	}

	@Test
	public void bothOrderListsLoadTheirNextPageFromTheFooterAndATabStartsAtPageOne() {
		AppDriver app = new AppDriver().launch(PartsOrderActivity.class);
		app.click(R.id.btn_complete);
		row(app, R.id.lv_parts_order, "罗兰");
		// A page holds 20 rows and the footer is visible while more remain; the completed parts
		// tab has 23, so after one more page the footer hides.
		assertEquals(20, rows(app, R.id.lv_parts_order).size());
		assertEquals(View.VISIBLE, footer(app, R.id.lv_parts_order).getVisibility());
		footer(app, R.id.lv_parts_order).performClick();
		// Waits up to 100 settles for the row count to change from 20.
		for (int i = 0; i < 100 && rows(app, R.id.lv_parts_order).size() == 20; i++) {
			app.settle(200);
		}
		assertEquals(23, rows(app, R.id.lv_parts_order).size());
		assertEquals(View.GONE, footer(app, R.id.lv_parts_order).getVisibility());

		app = new AppDriver().launch(CouponOrderActivity.class);
		row(app, R.id.lv_coupon_order, YEAR + "-01-05 10:01:00");
		assertEquals(20, rows(app, R.id.lv_coupon_order).size());
		footer(app, R.id.lv_coupon_order).performClick();
		for (int i = 0; i < 100 && rows(app, R.id.lv_coupon_order).size() == 20; i++) {
			app.settle(200);
		}
		assertTrue(rows(app, R.id.lv_coupon_order).size() > 20);
		assertEquals(View.GONE, footer(app, R.id.lv_coupon_order).getVisibility());
		app.click(R.id.btn_completed);
		row(app, R.id.lv_coupon_order, "赵记丰田4S店");
		// Switching tab restarts at page one, so the completed coupon tab, with fewer than 20
		// orders, shows less than a full page.
		assertTrue(rows(app, R.id.lv_coupon_order).size() < 20);
	}

	@Test
	public void aNextPageLostOnTheNetworkIsAskedForAgainFromTheFooter() {
		AppDriver app = new AppDriver().launch(PartsOrderActivity.class);
		app.click(R.id.btn_complete);
		row(app, R.id.lv_parts_order, "罗兰");
		loseAndRetryTheNextPage(app, R.id.lv_parts_order);
		app = new AppDriver().launch(CouponOrderActivity.class);
		row(app, R.id.lv_coupon_order, YEAR + "-01-05 10:01:00");
		loseAndRetryTheNextPage(app, R.id.lv_coupon_order);
	}

	/**
	 * Checks that a next page lost to the network leaves the list at 20 rows with the footer still
	 * visible, and that a second tap then loads more.
	 */
	private static void loseAndRetryTheNextPage(AppDriver app, int list) {
		assertEquals(20, rows(app, list).size());
		// The flag is reset in finally so a failing click cannot leave the shared server offline
		// for the later steps.
		AppDriver.server.offline = true;
		try {
			footer(app, list).performClick();
			app.settle();
		} finally {
			AppDriver.server.offline = false;
		}
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows(app, list).size());
		assertEquals(View.VISIBLE, footer(app, list).getVisibility());
		footer(app, list).performClick();
		for (int i = 0; i < 100 && rows(app, list).size() == 20; i++) {
			app.settle(200);
		}
		assertTrue(rows(app, list).size() > 20);
	}

	@Test
	public void anExpiredLoginOnTheOrderListsOpensLogin() {
		// The server treats this user code as an expired login, so each list must send the user to
		// the login screen.
		MApplication.getInstance().setUserCode("expired");
		on(new AppDriver().launch(CouponOrderActivity.class), LoginActivity.class);
		on(new AppDriver().launch(PartsOrderActivity.class), LoginActivity.class);
	}

	// ------------------------------------------------------------------ helpers

	/** Waits until the screen or a toast shows the text. */
	private static void await(AppDriver app, String text) {
		// Up to 100 rounds of 200 ms; stops early when the text is on screen or is the latest
		// toast.
		for (int i = 0; i < 100 && !app.texts().contains(text) && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			app.settle(200);
		}
		// The failure message lists every text on screen to show what was there instead.
		assertTrue(text + " not in " + app.texts(), app.texts().contains(text) || text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until this screen is on top. */
	private static void on(AppDriver app, Class<?> screen) {
		// Polls up to 100 times for the top screen to become an instance of the class, so
		// subclasses count too.
		for (int i = 0; i < 100 && !screen.isInstance(app.current()); i++) {
			app.settle(200);
		}
		assertTrue(app.current().getClass().getSimpleName(), screen.isInstance(app.current()));
	}

	/** The texts of each order row of a list, as its adapter draws them (header and footer left out). */
	private static List<String> rows(AppDriver app, int list) {
		// The list is assumed to have one header at position 0 and one footer at the last
		// position; with getCount 22, rows are positions 1 to 20, 20 orders.
		ListView lv = (ListView) app.view(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < lv.getCount() - 1; i++) {
			List<String> texts = new ArrayList<String>();
			// Each row is drawn afresh from the adapter, so rows off screen are read too.
			collect(lv.getAdapter().getView(i, null, lv), texts);
			rows.add(texts.toString());
		}
		return rows;
	}

	/** Waits for the row holding the text and returns its texts. */
	private static String row(AppDriver app, int list, String text) {
		// Rows are re-read after each 200 ms settle, up to 100 times, so a row still loading is
		// waited for.
		for (int i = 0; i < 100; i++, app.settle(200)) {
			for (String row : rows(app, list)) {
				if (row.contains(text)) {
					return row;
				}
			}
		}
		// Lists every row read on the last try.
		throw new AssertionError(text + " not in " + rows(app, list));
	}

	/** Taps the row holding the text. */
	private static void open(AppDriver app, int list, String text) {
		// The index among order rows plus one for the header gives the list position; the row
		// index itself is passed as the id.
		int position = rows(app, list).indexOf(row(app, list, text)) + 1;
		((ListView) app.view(list)).performItemClick(null, position, position - 1);
		app.settle();
	}

	/**
	 * The footer is the adapter's last view; its first child is the view that is clicked and whose
	 * visibility tells whether more pages remain.
	 */
	private static View footer(AppDriver app, int list) {
		ListView lv = (ListView) app.view(list);
		return ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
	}

	/** Answers the question dialog with this title: types the text if it asks for one, then OK. */
	private static void answer(AppDriver app, String title, String text) {
		// Only the latest dialog is answered, so the title check makes sure it is the expected
		// question.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
	}

	/** Picks day of January this year in the date dialog the field opens. */
	private static void pickDate(AppDriver app, int field, int day) {
		// Tapping the field opens a dialog holding a date picker.
		app.click(field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView().findViewById(R.id.datepicker)).updateDate(Integer.parseInt(YEAR), 0, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle(300);
	}

	/**
	 * Returns the first shown dialog of that type that is still showing, or null, so callers can
	 * poll for it.
	 */
	private static Dialog shown(Class<? extends Dialog> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Adds the non-empty texts of the view and its children in drawing order; a view that is not
	 * visible is skipped with all its children, so hidden labels never count.
	 */
	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
