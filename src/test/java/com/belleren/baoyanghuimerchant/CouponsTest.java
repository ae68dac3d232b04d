/*
 * Exercises the merchant's coupon screens against the stub server: the online and offline lists,
 * the detail page with its stars, gallery, merchants, comments and sharing, taking a coupon
 * offline and back, paging of the coupon picker and comments, coupon code lookup, and sending a
 * coupon to a chat. Tests log in as merchant 1 before each run, except where a test switches the
 * session itself. Screens are driven through AppDriver; tapRow, star and chatCouponFunction read
 * or press views the way a finger would, and results are checked through screen texts, intent
 * extras, toasts and the UMSocialService log.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.ui.ChatDetailActivity;
import com.belleren.baoyanghuimerchant.ui.CommentActivity;
import com.belleren.baoyanghuimerchant.ui.CouponActivity;
import com.belleren.baoyanghuimerchant.ui.CouponCodeActivity;
import com.belleren.baoyanghuimerchant.ui.CouponDetailActivity;
import com.belleren.baoyanghuimerchant.ui.CouponOrderDetailActivity;
import com.belleren.baoyanghuimerchant.ui.LoginActivity;
import com.belleren.baoyanghuimerchant.ui.MainActivity;
import com.belleren.baoyanghuimerchant.ui.SelectCouponActivity;
import com.belleren.baoyanghuimerchant.ui.SuitMerchantActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** My coupons, coupon detail, coupon code, select coupon, against stubs/server (wangjia). */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/**
	 * Ids of the five star images of the detail page, in order, so star(app, i) can read star i
	 * from 0 to 4.
	 */
	private static final int[] STARS = { R.id.comment_star1, R.id.comment_star2, R.id.comment_star3, R.id.comment_star4, R.id.comment_star5 };

	/**
	 * Runs before every test: starts the stub server and logs in as merchant 1.
	 */
	@Before
	public void session() {
		AppDriver.startServer();
		MApplication.getInstance().setMerchantId("1");
		MApplication.getInstance().setUserCode("5f3c9a1e7b2d4c60");
	}

	/**
	 * Opens my coupons from the home tile and checks that the coupon list screen is the one shown.
	 */
	private static AppDriver myCoupons() {
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.coupon_layout);
		assertTrue(app.shown() instanceof CouponActivity);
		return app;
	}

	/** Taps the row of a list that shows this text, as a finger would. */
	private static void tapRow(AppDriver app, int listId, String text) {
		// Only rows drawn on screen are searched, and the name must match exactly.
		ListView list = (ListView) app.view(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.coupon_name) != null && text.equals(((TextView) row.findViewById(R.id.coupon_name)).getText().toString())) {
				// Some rows carry their own click listener and others rely on the list's item
				// click; the position passed adds the first visible position to the child index.
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					list.performItemClick(row, list.getFirstVisiblePosition() + i, i);
				}
				app.settle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + app.texts());
	}

	private static String button(AppDriver app) {
		return ((TextView) app.view(R.id.buy_now_btn)).getText().toString();
	}

	private static int star(AppDriver app, int i) {
		ImageView v = (ImageView) app.view(STARS[i]);
		// Returns the drawable resource the star was created from, or 0 when it has no drawable,
		// so an empty star is neither full nor half.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myCouponsListsOnlineAndOfflineCouponsAndARowOpensItsDetail() {
		AppDriver app = myCoupons();
		assertTrue(app.texts().contains("精洗套餐券"));
		assertFalse(app.texts().contains("小保养套餐"));
		app.click(R.id.btn_offline);
		// The offline tab shows the name, subtitle and a price line of the discount and original
		// price.
		assertTrue(app.texts().containsAll(Arrays.asList("小保养套餐", "机油+机滤+工时", "￥99.00  原价￥158.00")));
		assertFalse(app.texts().contains("精洗套餐券"));

		tapRow(app, R.id.coupon_listview, "小保养套餐");
		assertTrue(app.current() instanceof CouponDetailActivity);
		assertEquals("12", app.current().getIntent().getStringExtra("coupon_id"));
		assertEquals("off", app.current().getIntent().getStringExtra("flag"));
		assertEquals("优惠券上线", button(app));
		// no comments: "0" and no stars; one merchant: no "all merchants"; not usable on holidays; a null unit shows none
		List<String> texts = app.texts();
		assertTrue(texts.containsAll(Arrays.asList("小保养套餐", "0", "(共0条评论)", "王佳汽车养护中心")));
		// The text right after the item name is its count.
		assertEquals("1", texts.get(texts.indexOf("机油滤芯") + 1));
		// The text after the validity label ends with the note that applies when the coupon is not
		// usable on weekends and holidays.
		assertTrue(texts.get(texts.indexOf("有效期") + 1).endsWith("(周末、法定节假日不可用)"));
		for (int i = 0; i < 5; i++) {
			assertTrue(star(app, i) != R.drawable.fullstar_icon && star(app, i) != R.drawable.halfstar_icon);
		}
		assertEquals(View.GONE, app.view(R.id.all_suit_merchant).getVisibility());
		assertEquals(View.GONE, app.view(R.id.suit_merchant2).getVisibility());
	}

	@Test
	public void takingACouponOfflineReloadsMyCouponsAndItCanGoBackOnline() {
		AppDriver app = myCoupons();
		tapRow(app, R.id.coupon_listview, "精洗套餐券");
		assertEquals("优惠券下线", button(app));
		app.click(R.id.buy_now_btn);
		assertEquals("优惠券下线成功", ShadowToast.getTextOfLatestToast());
		assertEquals("优惠券上线", button(app));
		app.click(R.id.top_back_btn);
		// Going back reloads my coupons; the only online coupon is now offline, so the online tab
		// shows the empty notice.
		assertTrue(app.texts().contains("暂无优惠券"));
		assertFalse(app.texts().contains("精洗套餐券"));

		app.click(R.id.btn_offline);
		tapRow(app, R.id.coupon_listview, "精洗套餐券");
		app.click(R.id.buy_now_btn);
		assertEquals("优惠券上线成功", ShadowToast.getTextOfLatestToast());
		assertEquals("优惠券下线", button(app));
		app.click(R.id.top_back_btn);
		assertFalse(app.texts().contains("精洗套餐券"));
		app.click(R.id.btn_online);
		assertTrue(app.texts().contains("精洗套餐券"));
	}

	@Test
	public void couponDetailShowsInfoGalleryStarsMerchantsCommentsAndShares() {
		AppDriver app = myCoupons();
		tapRow(app, R.id.coupon_listview, "精洗套餐券");
		assertTrue(app.texts().containsAll(Arrays.asList("精洗套餐券", "内外精洗+轮毂清洁", "￥98.00", "￥128.00", "4.7", "(共3条评论)",
				"外观精洗", "1次", "￥88.00", "轮毂清洁", "4个", "￥40.00", "每日 09:00-18:00", "请提前一天预约",
				"王佳汽车养护中心", "赵记丰田4S店", "陈记轮胎", "查看全部适用商户 >")));
		assertFalse(app.texts().contains("美车坊汽车美容"));
		for (int i = 0; i < 4; i++) {
			assertEquals(R.drawable.fullstar_icon, star(app, i));
		}
		assertEquals(R.drawable.halfstar_icon, star(app, 4));
		assertEquals(2, ((Gallery) app.view(R.id.gallery)).getCount());

		app.click(R.id.search_btn_img);
		// Sharing is observed through the log of the share service; its last entry holds the text
		// and the first image's download path.
		List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("UMSocialService");
		String last = shared.get(shared.size() - 1).msg;
		assertTrue(last, last.contains("精洗套餐券 内外精洗+轮毂清洁 ；查看详情:https://example.com/coupon/11"));
		assertTrue(last, last.contains("/files?operate=GET&request_content=download&file_name=coupon_11a.png"));

		app.click(R.id.all_suit_merchant);
		assertTrue(app.current() instanceof SuitMerchantActivity);
		assertTrue(app.texts().containsAll(Arrays.asList("王佳汽车养护中心", "赵记丰田4S店", "陈记轮胎", "美车坊汽车美容")));
		app.click(R.id.back_ll);

		app.click(R.id.commet_container);
		assertTrue(app.current() instanceof CommentActivity);
		List<String> texts = app.texts();
		assertTrue(texts.containsAll(Arrays.asList("评分：4.3", "洗得很干净，师傅很细心。", "等了一会儿，总体满意。", "性价比高，还会再来。")));
		// Comments are listed in a fixed order, checked by their authors' positions.
		assertTrue(texts.indexOf("陈晨") < texts.indexOf("褚娜") && texts.indexOf("褚娜") < texts.indexOf("卫东"));
	}

	@Test
	public void shareDoesNothingForACouponWithoutImages() {
		AppDriver app = new AppDriver().launch(new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
				.putExtra("coupon_id", "14").putExtra("flag", "off"));
		assertTrue(app.texts().contains("全车打蜡券"));
		app.click(R.id.search_btn_img);
		// A coupon with no images logs nothing under the share tag.
		assertTrue(ShadowLog.getLogsForTag("UMSocialService").isEmpty());
	}

	@Test
	public void selectCouponAsksAgainForANextPageLostOnTheNetwork() throws Exception {
		// i runs from 10 to 32, adding 23 online coupons for merchant 4, one more page than the 20
		// first loaded.
		for (int i = 10; i < 33; i++) {
			AppDriver.server.addCoupon("{couponId:'41" + i + "',merchantId:'4',onlineFlg:'1',couponName:'券" + i + "',subTitle:'',originalPrice:10,discountPrice:5}");
		}
		AppDriver.session("4", "3b2a1908f7e6d5c4");
		AppDriver app = new AppDriver().launch(SelectCouponActivity.class);
		ListView list = (ListView) app.view(R.id.coupon_listview);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(20, adapter.getWrappedAdapter().getCount());
		TextView more = (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
		// Reset in finally so a failing click cannot leave the shared server offline for the rest
		// of the test.
		AppDriver.server.offline = true;
		try {
			more.performClick();
			app.settle();
		} finally {
			AppDriver.server.offline = false;
		}
		// After the lost request the footer keeps its load-more label, and a second tap loads the
		// remaining 3, 23 in all.
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		app.settle();
		assertEquals(23, adapter.getWrappedAdapter().getCount());
	}

	@Test
	public void commentsComeTwentyAtATimeAndLoadMoreFetchesTheRest() {
		AppDriver app = new AppDriver().launch(new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("couponId", "14"));
		ListView list = (ListView) app.view(R.id.comment_listview);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Coupon 14 has 21 comments: 20 on the first page, one more after load more, after which
		// the footer hides.
		assertEquals(20, adapter.getWrappedAdapter().getCount());
		TextView more = (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		app.settle();
		assertEquals(21, adapter.getWrappedAdapter().getCount());
		// Item 20 is the 21st comment, expected to be the last customer.
		assertEquals("顾客21", ((com.belleren.baoyanghuimerchant.entity.PlaceCommentInfo) adapter.getWrappedAdapter().getItem(20)).getCustomerName());
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aToggleTheServerRefusesShowsItsMessageAndKeepsTheLabel() {
		// the list was loaded while the coupon was online; it has gone offline since
		AppDriver app = new AppDriver().launch(new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
				.putExtra("coupon_id", "12").putExtra("flag", "on"));
		app.click(R.id.buy_now_btn);
		assertEquals("优惠券已是下线状态", ShadowToast.getTextOfLatestToast());
		assertEquals("优惠券下线", button(app));
	}

	@Test
	public void anExpiredLoginOnMyCouponsGoesBackToLogin() {
		MApplication.getInstance().setUserCode("expired");
		AppDriver app = new AppDriver().launch(CouponActivity.class);
		assertTrue(app.current() instanceof LoginActivity);
		// An expired login also clears the stored user code.
		assertEquals("", MApplication.getInstance().getUserCode());
	}

	@Test
	public void couponCodeTileOpensTheOrderOfTheCode() {
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.service_layout);
		assertTrue(app.current() instanceof CouponCodeActivity);
		app.type(R.id.code_edit, "2000020033").click(R.id.search_btn);
		assertTrue(app.current() instanceof CouponOrderDetailActivity);
		// The order of the looked-up code opens with its number, status, coupon, store and amount.
		assertTrue(app.texts().containsAll(Arrays.asList("00002003", "已完成", "小保养套餐", "王佳汽车养护中心", "92.60元")));
	}

	@Test
	public void couponCodeAsksForACodeAndSaysWhenNoOrderHasIt() {
		AppDriver app = new AppDriver().launch(CouponCodeActivity.class).click(R.id.search_btn);
		// An empty code is refused with a toast before any lookup; an unknown code gives a
		// different toast and stays on the screen.
		assertEquals("请输入核销码", ShadowToast.getTextOfLatestToast());
		app.type(R.id.code_edit, "2999999999").click(R.id.search_btn);
		assertEquals("没有查询到该核销码的订单", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof CouponCodeActivity);
	}

	/** Taps the chat footer's coupon function. */
	private static void chatCouponFunction(AppDriver app) {
		AdapterView<?> grid = (AdapterView<?>) app.view(R.id.chat_function_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The function cell is found by its label, and its icon is the view clicked.
			if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_function_choice)).getText().toString().equals("优惠券")) {
				grid.getChildAt(i).findViewById(R.id.iv_function_choice).performClick();
				app.settle();
				return;
			}
		}
		throw new AssertionError("no coupon function");
	}

	@Test
	public void selectCouponSendsThePickedOnlineCouponToTheChat() {
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.member_layout).item(R.id.member_list, 0);
		chatCouponFunction(app);
		assertTrue(app.current() instanceof SelectCouponActivity);
		app.click(R.id.save_layout);
		assertTrue(app.current() instanceof ChatDetailActivity);
		// Saving with no coupon picked returns to the chat without sending a coupon message.
		assertFalse(app.texts().contains("[优惠券] 精洗套餐券"));

		chatCouponFunction(app);
		assertTrue(app.texts().contains("精洗套餐券"));
		// The picker lists only online coupons.
		assertFalse(app.texts().contains("小保养套餐"));
		tapRow(app, R.id.coupon_listview, "精洗套餐券");
		// The row at list child 1 must have its check box ticked after the tap; saving then sends
		// the coupon to the chat as a message.
		assertTrue(((CheckBox) ((ListView) app.view(R.id.coupon_listview)).getChildAt(1).findViewById(R.id.coupon_check)).isChecked());
		app.click(R.id.save_layout);
		assertTrue(app.current() instanceof ChatDetailActivity);
		assertTrue(app.texts().contains("[优惠券] 精洗套餐券"));
	}
}
