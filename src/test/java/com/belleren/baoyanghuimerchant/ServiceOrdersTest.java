/*
 * Robolectric tests for the home screen's redemption code box and scanner, the service order list
 * with its tabs, filter and paging, the service order detail's confirm and verify actions, and
 * search. Before each test the stub server starts and a merchant session is set; each test adds
 * the orders it needs through order(), then drives the screens and checks toasts, list rows and
 * the order status kept by the stub server. await polls until an asynchronous screen or text
 * appears, and list, rows and listed read the order ListView, whose adapter carries one header and
 * one footer.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.entity.ServiceOrderInfo;
import com.belleren.baoyanghuimerchant.ui.CouponOrderDetailActivity;
import com.belleren.baoyanghuimerchant.ui.HomeActivity;
import com.belleren.baoyanghuimerchant.ui.PartsDetailActivity;
import com.belleren.baoyanghuimerchant.ui.PartsOrderActivity;
import com.belleren.baoyanghuimerchant.ui.SearchActivity;
import com.belleren.baoyanghuimerchant.ui.ServiceOrderActivity;
import com.belleren.baoyanghuimerchant.ui.ServiceOrderDetailActivity;
import com.belleren.baoyanghuimerchant.ui.scan.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Redemption code, service orders, service order detail, search, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrdersTest {

	/**
	 * Computed once when the class loads; orders default to this date so the sift screen, which
	 * starts on today, includes them.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void session() {
		AppDriver.startServer();
		AppDriver.session("4", "3b2a1908f7e6d5c4"); // chenqi: each test adds the orders it uses, plate 苏A<id>, code 1<id>
	}

	/** A service order of merchant 4 made on 2020-04-20, booked for the time; orderType and payType 3: paid at the shop. */
	private static void order(String id, String status, String type, String time) throws Exception {
		// Builds a single-quoted JSON order. serviceTime keeps only the first 16 characters (date,
		// hours, minutes). completedAt is filled only for status "2", the status the tests show as
		// 已完成. Plate and code derive from the id, e.g. id 4121 gives 苏A4121 and code 14121.
		AppDriver.server.addOrder("service", "{orderId:'" + id + "',merchantId:'4',orderType:'" + type + "',payType:'" + type
				+ "',orderStatus:'" + status + "',payPrice:100,createdAt:'2020-04-20 09:00:00',serviceTime:'" + time.substring(0, 16)
				+ "',completedAt:'" + (status.equals("2") ? time : "") + "',licenseNumber:'苏A" + id + "',outTradeNo:'OT" + id + "',verifyCode:'1" + id
				+ "',orderItem:[{itemType:'1',itemCategory:'洗车',itemContent:'精致洗车',buyCount:'1'}]}");
	}

	private static void order(String id, String status, String type) throws Exception {
		// Booked for today at 08:00, inside the filter's default range.
		order(id, status, type, TODAY + " 08:00:00");
	}

	/** Settles until the shown screen is of this class or shows this text. */
	private static AppDriver await(AppDriver app, Object screenOrText) {
		// Settles up to 40 times, stopping as soon as the shown screen is of the class or its
		// texts contain the string. It returns either way, so a caller that still fails its
		// assertion waited all 40 rounds.
		for (int i = 0; i < 40 && !(screenOrText instanceof Class ? ((Class<?>) screenOrText).isInstance(app.shown())
				: app.texts().contains(screenOrText)); i++) {
			app.settle(250);
		}
		return app;
	}

	private static ListView list(AppDriver app) {
		return (ListView) app.view(R.id.lv_service_order);
	}

	/** Rows of the order list (less its header and footer). */
	private static int rows(AppDriver app) {
		// The adapter counts one header and one footer besides the orders, so adapter positions 1
		// to rows() are orders.
		return list(app).getAdapter().getCount() - 2;
	}

	private static boolean listed(AppDriver app, String plate) {
		// Starts at 1 to skip the header.
		for (int i = 1; i <= rows(app); i++) {
			if (plate.equals(((ServiceOrderInfo) list(app).getAdapter().getItem(i)).getLicenseNumber())) {
				return true;
			}
		}
		return false;
	}

	private static AppDriver tapRow(AppDriver app, int row) {
		// Position 1 is the first order, since position 0 is the header.
		list(app).performItemClick(null, row, 0);
		return app.settle();
	}

	private static AppDriver scrollDown(AppDriver app) {
		// Selects the last order, just above the footer; this reaches the list's end and loads the
		// next page.
		list(app).setSelection(list(app).getCount() - 2);
		return app.settle();
	}

	/** The service orders on this tab, filtered by plate through the sift screen. */
	private static AppDriver serviceOrders(String tag, String plate) {
		// The tag extra picks the tab by its label.
		AppDriver app = new AppDriver().launch(new Intent(RuntimeEnvironment.getApplication(), ServiceOrderActivity.class).putExtra("tag", tag));
		// Opens the sift screen, types the plate and applies the filter, then waits for the list
		// to return.
		app.click(R.id.ll_sift).type(R.id.et_car_num, plate).click(R.id.ll_contact_add);
		return await(app, ServiceOrderActivity.class);
	}

	/** Types the text, if any, into the latest dialog and taps its OK or cancel button. */
	private static void answer(AppDriver app, String text, boolean ok) {
		// null skips typing, for dialogs that have no input box.
		if (text != null) {
			((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		app.settle();
	}

	/**
	 * Clicks a row of the category popup; the tests use 1 for service orders and 2 for parts
	 * orders.
	 */
	private static void chooseInPopup(int position) {
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, position, 0);
	}

	// Redemption code

	@Test
	public void homeCodeOpensTheServiceOrderOrTheCouponOrderItBelongsTo() throws Exception {
		// Status 8 shows as 已确认; the detail title shows the id padded to eight digits.
		order("4121", "8", "1");
		AppDriver app = new AppDriver().launch(HomeActivity.class);
		app.type(R.id.code_edit, "14121").click(R.id.code_layout);
		await(app, "00004121");
		assertTrue(app.current() instanceof ServiceOrderDetailActivity);
		assertTrue(app.texts().containsAll(Arrays.asList("已确认", "苏A4121", "核  销")));
		// The code typed at home is reused, so no dialog asks for it and the order moves to status
		// 2.
		app.click(R.id.order_comment_btn); // verifies with the code from home, asking nothing
		assertEquals("确认订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", AppDriver.server.orderStatus("4121"));

		// Merchant 1 owns a coupon order on the stub; a code beginning with 2 opens the coupon
		// detail instead.
		AppDriver.session("1", "5f3c9a1e7b2d4c60");
		app = new AppDriver().launch(HomeActivity.class);
		app.type(R.id.code_edit, "2000020022").click(R.id.code_layout);
		await(app, "00002002");
		assertTrue(app.current() instanceof CouponOrderDetailActivity);
		assertTrue(app.texts().containsAll(Arrays.asList("已付款", "精洗套餐券")));
	}

	@Test
	public void homeCodeRefusesAnEmptyOrUnknownPrefixAndSaysWhenNoOrderHasIt() {
		AppDriver app = new AppDriver().launch(HomeActivity.class);
		app.click(R.id.code_layout);
		assertEquals("请输入核销码", ShadowToast.getTextOfLatestToast());
		// A first digit other than 1 or 2 is refused locally.
		app.type(R.id.code_edit, "3000010011").click(R.id.code_layout);
		assertEquals("核销码不正确", ShadowToast.getTextOfLatestToast());
		// The code exists but belongs to merchant 1, so merchant 4's lookup finds nothing.
		app.type(R.id.code_edit, "1000010011").click(R.id.code_layout); // merchant 1's order
		assertEquals("没有查询到该核销码的订单", ShadowToast.getTextOfLatestToast());
		app.type(R.id.code_edit, "2999999999").click(R.id.code_layout);
		assertEquals("没有查询到该核销码的订单", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof HomeActivity);
	}

	@Test
	public void theScannerReadsTheQrCodeInTheCameraPictureIntoTheCodeBox() throws Exception {
		AppDriver app = new AppDriver().launch(HomeActivity.class);
		// An empty picture holds no QR code; the code box stays empty.
		takePicture(app.click(R.id.scanner_layout), Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)); // no code in it
		assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
		assertEquals("", app.text(R.id.code_edit));

		// Encodes the code into a 200x200 QR matrix and turns it into ARGB pixels row by row: x is
		// i % 200, y is i / 200, set modules black and the rest white.
		BitMatrix qr = new QRCodeWriter().encode("1000010033", BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = qr.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
		}
		takePicture(app.click(R.id.scanner_layout), Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888));
		assertEquals("1000010033", app.text(R.id.code_edit));
	}

	/** The camera app that CaptureActivity asks returns this picture. */
	private static void takePicture(AppDriver app, Bitmap picture) {
		// The scanner screen must have started the camera intent; the picture comes back as the
		// "data" extra of a RESULT_OK reply.
		Activity capture = app.current();
		assertTrue(capture instanceof CaptureActivity);
		Intent camera = shadowOf(capture).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		app.settle();
	}

	// Service orders

	@Test
	public void serviceOrdersOpenOnTheTabTheHomeTileNamesAndARowOpensItsDetail() throws Exception {
		// Status 0 is listed only on the waiting-confirm tab and 8 on the tab the home tile opens.
		order("4101", "0", "1");
		order("4102", "8", "1");
		AppDriver app = new AppDriver().launch(HomeActivity.class).click(R.id.body_custom_layout);
		await(app, ServiceOrderActivity.class);
		assertTrue(listed(app, "苏A4102"));
		assertFalse(listed(app, "苏A4101"));
		app.click(R.id.btn_wait_confirm);
		assertTrue(listed(app, "苏A4101"));
		assertFalse(listed(app, "苏A4102"));

		app.click(R.id.ll_sift).type(R.id.et_car_num, "苏A4101").click(R.id.ll_contact_add);
		// The plate filter leaves only order 4101.
		assertEquals(1, rows(await(app, ServiceOrderActivity.class)));
		await(tapRow(app, 1), "00004101");
		assertTrue(app.texts().containsAll(Arrays.asList("待确认", "苏A4101", "确认订单", "[服务]洗车")));
	}

	@Test
	public void theListPagesTwentyAtATimeAndTheFilterNarrowsByDatePayTypeAndPlate() throws Exception {
		// Orders 4210 to 4232, 23 in all; the first three (i < 13) are paid at the shop, the rest
		// online. All are completed.
		for (int i = 10; i < 33; i++) {
			order("42" + i, "2", i < 13 ? "3" : "1");
		}
		// Booked on another day, so the default date range leaves it out until the start date
		// moves.
		order("4299", "2", "3", "2020-05-01 10:00:00");
		AppDriver app = serviceOrders("完成", "苏A42"); // the sift screen starts with today as both reservation dates
		// First page holds 20; scrolling loads the remaining 3.
		assertEquals(20, rows(app));
		assertEquals(23, rows(scrollDown(app))); // the next page loads

		// The pay type dialog's list is the second child of the first group in the content view;
		// row 1 is 到店支付, which leaves 4210 to 4212.
		app.click(R.id.ll_sift).click(R.id.rl_pay_type);
		ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) ((ViewGroup) dialog.getChildAt(0)).getChildAt(1)).performItemClick(null, 1, 0);
		assertEquals("到店支付", app.text(R.id.tv_pay_type));
		app.click(R.id.ll_contact_add);
		assertEquals(3, rows(await(app, ServiceOrderActivity.class)));

		app.click(R.id.ll_sift).click(R.id.ll_contact_start_time);
		((DatePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.datepicker)).updateDate(2020, 4, 1);
		answer(app, null, true);
		assertEquals("2020-05-01", app.text(R.id.et_start_time));
		app.click(R.id.ll_contact_add);
		assertEquals(4, rows(await(app, ServiceOrderActivity.class)));
		assertTrue(listed(app, "苏A4299"));
	}

	// Service order detail

	@Test
	public void confirmingAnOnlineOrAShopPaidOrderMovesItOnToWaitingForService() throws Exception {
		order("4111", "0", "1");
		order("4112", "0", "3"); // paid at the shop: confirmed through orderConfirmUrl
		AppDriver app = serviceOrders("待确认", "苏A411");
		assertEquals(2, rows(app));
		for (String id : new String[] { "4111", "4112" }) {
			// Always row 1: a confirmed order leaves this tab, so the next order moves up.
			await(tapRow(app, 1), "0000" + id);
			assertEquals("待确认", app.text(R.id.order_status_value));
			assertEquals("确认订单", app.text(R.id.order_comment_btn));
			app.click(R.id.order_comment_btn);
			assertEquals("确认订单成功", ShadowToast.getTextOfLatestToast());
			await(app, ServiceOrderActivity.class);
			assertEquals("8", AppDriver.server.orderStatus(id));
			assertEquals(id.equals("4111") ? 1 : 0, rows(app)); // the list reloads without it
		}
	}

	@Test
	public void verifyingAsksForACodeNotGivenRefusesAWrongOneAndForAShopPaidOrderAsksIfThePaymentCame() throws Exception {
		order("4131", "8", "1");
		order("4122", "8", "3");
		AppDriver app = serviceOrders("待服务", "苏A4131");
		await(tapRow(app, 1), "00004131");
		assertEquals("已确认", app.text(R.id.order_status_value));
		assertEquals("核  销", app.text(R.id.order_comment_btn));
		app.click(R.id.order_comment_btn);
		// A code that matches no order is refused and the status stays 8.
		answer(app, "19999", true);
		assertEquals("核销码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("8", AppDriver.server.orderStatus("4131"));
		app.click(R.id.order_comment_btn);
		answer(app, "14131", true);
		await(app, ServiceOrderActivity.class);
		assertEquals("2", AppDriver.server.orderStatus("4131"));
		assertEquals(0, rows(app));

		// On the completed tab the order shows its completion time and no action button.
		await(tapRow(app.click(R.id.btn_complete), 1), "00004131");
		assertEquals("已完成", app.text(R.id.order_status_value));
		assertEquals(View.VISIBLE, app.view(R.id.ll_order_carry_out_time).getVisibility());
		assertEquals(View.GONE, app.view(R.id.order_comment_btn).getVisibility());

		app = new AppDriver().launch(HomeActivity.class);
		app.type(R.id.code_edit, "14122").click(R.id.code_layout);
		// For a shop-paid order the button asks whether payment arrived; cancel leaves status 8,
		// OK sets 2.
		await(app, "00004122").click(R.id.order_comment_btn);
		assertEquals("请确认是否已经收款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(app, null, false);
		assertEquals("8", AppDriver.server.orderStatus("4122"));
		app.click(R.id.order_comment_btn);
		answer(app, null, true);
		assertEquals("2", AppDriver.server.orderStatus("4122"));
	}

	@Test
	public void aDetailWithoutPayPriceIsFilledAndALostConfirmationOrDetailSaysSo() throws Exception {
		// Added without payPrice, to check the detail still fills in and shows 0.00元.
		AppDriver.server.addOrder("service", "{orderId:'4141',merchantId:'4',orderType:'3',payType:'3',orderStatus:'0',createdAt:'2020-04-20 09:00:00',"
				+ "customerName:'钱七',outTradeNo:'OT4141',orderItem:[{itemType:'1',itemCategory:'洗车',itemContent:'精致洗车',buyCount:'1'}]}");
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), ServiceOrderDetailActivity.class).putExtra("orderId", "4141").putExtra("appOrderStatus", "0");
		AppDriver app = await(new AppDriver().launch(detail), "[服务]洗车");
		assertTrue(app.texts().containsAll(Arrays.asList("钱七", "0.00元", "[服务]洗车")));
		// The server state is static across tests, so finally restores it even when an assertion
		// fails.
		AppDriver.server.offline = true;
		try {
			app.click(R.id.order_comment_btn); // the offline confirmation gets no answer
			assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
			// The progress dialog is dismissed after the failed request.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			app = new AppDriver().launch(detail).click(R.id.order_comment_btn); // before any detail came
			assertTrue(app.current() instanceof ServiceOrderDetailActivity);
		} finally {
			AppDriver.server.offline = false;
		}
		// Neither offline tap changed the order on the server.
		assertEquals("0", AppDriver.server.orderStatus("4141"));
	}

	// Search

	@Test
	public void anotherCategoryDropsTheShownRowsAndARecycledPartsRowShowsOnlyItsOwnOrder() throws Exception {
		order("4161", "2", "1");
		AppDriver.server.addOrder("part", "{orderId:'4162',merchantId:'4',orderStatus:'0',createdAt:'2020-04-20 09:00:00',name:'钱七',"
				+ "consigneeName:'钱七',consigneeAddress:'南京市中山路1号',merchantGetMoney:10,orderItem:[{itemContent:'雨刮片',buyCount:'1'}]}");
		// This order has no consignee, address or items, to test row recycling.
		AppDriver.server.addOrder("part", "{orderId:'4163',merchantId:'4',orderStatus:'0',createdAt:'2020-04-19 09:00:00',merchantGetMoney:10}");
		AppDriver app = new AppDriver().launch(SearchActivity.class).click(R.id.search_menu_txt);
		chooseInPopup(1);
		app.type(R.id.search_edit, "苏A4161").click(R.id.btn_search);
		assertEquals(1, rows(app));
		app.click(R.id.search_menu_txt);
		chooseInPopup(2); // the service order shown is no parts order to open
		assertEquals(0, rows(app));
		// An empty search lists both parts orders.
		app.type(R.id.search_edit, "").click(R.id.btn_search);
		assertEquals(2, rows(app));
		assertRecycledRowEmpty(list(app));
		assertRecycledRowEmpty((ListView) new AppDriver().launch(PartsOrderActivity.class).view(R.id.lv_parts_order));
	}

	/** The second order, with no consignee, address or items, drawn into the first one's row shows none of its texts. */
	private static void assertRecycledRowEmpty(ListView list) {
		// Unwraps the header adapter and draws the second order into the first one's view, so
		// fields it lacks must be cleared rather than left from the earlier order.
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = rows.getView(1, rows.getView(0, null, list), list);
		for (int id : new int[] { R.id.tv_addressee, R.id.tv_shipping_address, R.id.tv_order_content }) {
			assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void searchListsTheMatchesOfTheChosenCategoryPageByPageAndOpensOne() throws Exception {
		// Orders 4310 to 4332, 23 rows, enough for a second page.
		for (int i = 10; i < 33; i++) {
			order("43" + i, "2", "1");
		}
		AppDriver app = new AppDriver().launch(HomeActivity.class).click(R.id.search_layout).click(R.id.search_menu_txt);
		chooseInPopup(1);
		assertEquals("服务订单", app.text(R.id.menu_txt));
		app.type(R.id.search_edit, "苏A43").click(R.id.btn_search);
		assertEquals(20, rows(app));
		assertEquals(23, rows(scrollDown(app)));
		assertTrue(await(tapRow(app, 1), "00004310").current() instanceof ServiceOrderDetailActivity);
	}

	@Test
	public void searchFindsCouponOrdersFirstAndPartsOrdersWhenChosen() {
		// Merchant 1 has a coupon and a parts order on the stub; the search opens on the coupon
		// category.
		AppDriver.session("1", "5f3c9a1e7b2d4c60");
		AppDriver app = new AppDriver().launch(SearchActivity.class);
		app.type(R.id.search_edit, "2002").click(R.id.btn_search);
		assertEquals(1, rows(app));
		assertTrue(tapRow(app, 1).current() instanceof CouponOrderDetailActivity);
		app = new AppDriver().launch(SearchActivity.class).click(R.id.search_menu_txt);
		chooseInPopup(2);
		app.type(R.id.search_edit, "3002").click(R.id.btn_search);
		assertEquals(1, rows(app));
		assertTrue(tapRow(app, 1).current() instanceof PartsDetailActivity);
	}
}
