/*
 * Tests that drive the merchant app's home screen, settings tab, feedback box, customer-service
 * chat and chat-detail footer through AppDriver, against the server the tests start. session()
 * runs before each test: it starts the server and writes merchant id 1 and a user code into the
 * MApplication singleton, which the app and reply() both read. reply() asks the server directly
 * for merchant 1 through the app's own URLClientUtil, so expected values such as counts and
 * booking status are read live rather than hard-coded. home() launches MainActivity and checks
 * that HomeActivity is the screen shown. Tests that toggle server state or change the user code
 * put them back themselves, because later tests share both.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.ui.AboutActivity;
import com.belleren.baoyanghuimerchant.ui.AccountbalanceActivity;
import com.belleren.baoyanghuimerchant.ui.ChatDetailActivity;
import com.belleren.baoyanghuimerchant.ui.CouponActivity;
import com.belleren.baoyanghuimerchant.ui.CouponCodeActivity;
import com.belleren.baoyanghuimerchant.ui.DiscountTimeActivity;
import com.belleren.baoyanghuimerchant.ui.HomeActivity;
import com.belleren.baoyanghuimerchant.ui.LoginActivity;
import com.belleren.baoyanghuimerchant.ui.MainActivity;
import com.belleren.baoyanghuimerchant.ui.MemberActivity;
import com.belleren.baoyanghuimerchant.ui.MerchartBasicInfoActivity;
import com.belleren.baoyanghuimerchant.ui.SearchActivity;
import com.belleren.baoyanghuimerchant.ui.SelectCouponActivity;
import com.belleren.baoyanghuimerchant.ui.ServiceOrderActivity;
import com.belleren.baoyanghuimerchant.ui.SettingActivity;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, settings and chat detail, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingsTest {

	/**
	 * Runs before every test, so each one starts as merchant 1 with the working user code even if
	 * an earlier test left "expired" in MApplication.
	 */
	@Before
	public void session() {
		AppDriver.startServer();
		MApplication.getInstance().setMerchantId("1");
		MApplication.getInstance().setUserCode("5f3c9a1e7b2d4c60");
	}

	/** What the server answers merchant 1 for this request, as the app would receive it. */
	private static JSONObject reply(String url, String requestContent) throws Exception {
		// A LinkedHashMap keeps the parameters in the order they are put, so the request is always
		// assembled in the same order.
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("operate", "GET");
		p.put("request_content", requestContent);
		p.put("merchant_id", "1");
		// The user code is read from MApplication at call time, so a test that sets "expired" must
		// restore the real code before using this helper.
		p.put("usercode", MApplication.getInstance().getUserCode());
		// Only the resultData object of the reply is kept; a reply without it makes getJSONObject
		// throw and fails the test.
		return new JSONObject(URLClientUtil.AccessWebUtil(p, url)).getJSONObject("resultData");
	}

	private static int bookable() throws Exception {
		// Status 1 maps to the "可预约" label and any other value to "不可预约", as the assertion in the
		// first test checks.
		return reply(Constant.MerchantsServerUrl + "/1", "get_online_service_status").getInt("onlineServiceStatus");
	}

	private static int resId(Drawable d) {
		// Robolectric records the resource id a drawable was built from, so drawables can be
		// compared with R.drawable constants instead of pixels.
		return shadowOf(d).getCreatedFromResId();
	}

	private static AppDriver home() {
		AppDriver app = new AppDriver().launch(MainActivity.class);
		assertTrue(app.shown() instanceof HomeActivity);
		return app;
	}

	@Test
	public void homeShowsBookingStatusCountsHalfStarsNamesAndTheRoundLogoItKeeps() throws Exception {
		// Dropping the kept avatar makes the home screen take its download path instead of reusing
		// a bitmap from an earlier test.
		MApplication.getInstance().setAvatarBitmap(null);
		// The wait lets the info request and the logo download finish before any text or image is
		// read.
		AppDriver app = home().settle(1500);
		JSONObject info = reply(Constant.MerchantsServerUrl + "/1", "get_merchant_info");

		// The expected label comes from the server's current status, so the test holds whichever
		// way another test left it.
		assertEquals(bookable() == 1 ? "可预约" : "不可预约", app.text(R.id.appointment_txt));
		int done = info.getInt("todayDoService");
		// Today's count is done / (still to serve + done); for example todayDoService 3 and
		// todayService 5 give "3 / 8".
		assertEquals(done + " / " + (info.getInt("todayService") + done), app.text(R.id.today_count_txt));
		assertEquals(String.valueOf(info.getInt("waitServiceOrderSum")), app.text(R.id.waitfor_service_count_txt));
		// This label shows the waitAccepted value copied as text, not a count computed on the
		// client.
		assertEquals(info.getString("waitAccepted"), app.text(R.id.month_service_count_txt));
		assertEquals("wangjia", app.text(R.id.user_name_txt));
		assertEquals("王佳汽车养护中心", app.text(R.id.merchant_name_txt));
		// 4.5: four full stars and a half one
		int[] stars = { R.id.store_comment_star1, R.id.store_comment_star2, R.id.store_comment_star3, R.id.store_comment_star4, R.id.store_comment_star5 };
		// Stars 1 to 4 are full; star 5 is checked on its own as the half star.
		for (int i = 0; i < 4; i++) {
			assertEquals(R.drawable.fullstar_icon_red, resId(app.view(stars[i]).getBackground()));
		}
		assertEquals(R.drawable.halfstar_icon_red, resId(app.view(stars[4]).getBackground()));

		// the logo is downloaded once, kept in MApplication and shown as its round copy
		Bitmap avatar = MApplication.getInstance().getAvatarBitmap();
		assertEquals(64, avatar.getWidth());
		// The logo view holds a TransitionDrawable; layer 1 is the image it fades to once the
		// download arrives.
		Drawable logo = ((TransitionDrawable) ((ImageView) app.view(R.id.store_produce_logo)).getDrawable()).getDrawable(1);
		Bitmap round = ((BitmapDrawable) logo).getBitmap();
		// The shown bitmap is a separate round copy, and since the kept logo is 64 wide and square
		// here, the copy stays 64x64.
		assertTrue(round != avatar && round.getWidth() == 64 && round.getHeight() == 64);
		// the next home shows a round copy of the kept logo at once, with no fade-in from a download
		AppDriver again = home();
		assertTrue(MApplication.getInstance().getAvatarBitmap() == avatar);
		// The cast to a plain BitmapDrawable fails if a TransitionDrawable is used, so it proves
		// there is no fade-in, and the bitmap must still differ from the kept one.
		assertTrue(((BitmapDrawable) ((ImageView) again.view(R.id.store_produce_logo)).getDrawable()).getBitmap() != avatar);
	}

	@Test
	public void bookingToggleFollowsOnlyASuccessfulReply() throws Exception {
		AppDriver app = home();
		String before = app.text(R.id.appointment_txt);
		// The expected label after a click is the opposite of whatever the server state currently
		// is, so the test works from either starting state.
		String other = before.equals("可预约") ? "不可预约" : "可预约";
		app.click(R.id.appointment_layout);
		assertEquals(other, app.text(R.id.appointment_txt));
		// The server's own status must follow the label, not just the screen.
		assertEquals(other.equals("可预约") ? 1 : 0, bookable());
		assertEquals(other.equals("可预约") ? R.drawable.appointment_yes : R.drawable.appointment_no,
				resId(((ImageView) app.view(R.id.appointment_img)).getDrawable()));
		// The warning toast appears only when online booking is being switched off.
		if (other.equals("不可预约")) {
			assertEquals("关闭在线预约，用户将无法在找服务中找到您的报价", ShadowToast.getTextOfLatestToast());
		}
		// The second click puts the server back to its starting state for the tests that follow.
		app.click(R.id.appointment_layout);
		assertEquals(before, app.text(R.id.appointment_txt));

		// a refused toggle (expired login) leaves the label and goes back to login
		MApplication.getInstance().setUserCode("expired");
		// The home activity is kept here because after the refused click the current activity is
		// the login screen.
		Activity home = app.shown();
		app.click(R.id.appointment_layout);
		// The label is read from the kept home activity, since the login screen now on top has no
		// such view.
		assertEquals(before, ((TextView) home.findViewById(R.id.appointment_txt)).getText().toString());
		assertTrue(app.current() instanceof LoginActivity);
		// The real user code goes back before bookable(), which sends it to the server.
		MApplication.getInstance().setUserCode("5f3c9a1e7b2d4c60");
		assertEquals(before.equals("可预约") ? 1 : 0, bookable());
	}

	@Test
	public void eachHomeTileOpensItsScreen() {
		AppDriver app = home();
		// Each row holds the view to click, the activity that must open, and the "tag" extra it
		// must carry, or null when none is passed.
		Object[][] tiles = { { R.id.body_service_count_layout, ServiceOrderActivity.class, "完成" },
				{ R.id.body_custom_layout, ServiceOrderActivity.class, "待服务" }, { R.id.body_compute_layout, ServiceOrderActivity.class, "待确认" },
				{ R.id.coupon_time_layout, DiscountTimeActivity.class, null }, { R.id.left_layout, MerchartBasicInfoActivity.class, null },
				{ R.id.search_layout, SearchActivity.class, null }, { R.id.service_layout, CouponCodeActivity.class, null },
				{ R.id.coupon_layout, CouponActivity.class, null }, { R.id.member_layout, MemberActivity.class, null },
				{ R.id.cash_layout, AccountbalanceActivity.class, null } };
		for (Object[] tile : tiles) {
			app.click((Integer) tile[0]);
			assertEquals(tile[1], app.current().getClass());
			// getStringExtra returns null when the extra is absent, which is what the null rows
			// expect.
			assertEquals(tile[2], app.current().getIntent().getStringExtra("tag"));
			// Finishing and settling returns to home before the next tile, so every click lands on
			// a home view.
			app.current().finish();
			app.settle(300);
			assertTrue(app.shown() instanceof HomeActivity);
		}
	}

	@Test
	public void settingsOpenMerchantInfoAboutAndTheVersionCheck() throws Exception {
		AppDriver app = home().tab("setting");
		assertTrue(app.shown() instanceof SettingActivity);
		assertEquals("V 1.0", app.text(R.id.tv_version));
		app.click(R.id.rl_merchantinfo);
		assertTrue(app.current() instanceof MerchartBasicInfoActivity);
		app.current().finish();
		app.settle(300);

		app.click(R.id.rl_about);
		assertTrue(app.current() instanceof AboutActivity);
		assertTrue(app.texts().containsAll(Arrays.asList("宝养汇商户", "V 1.0")));
		app.current().finish();
		app.settle(300);

		// the server's 1.1.0 (code 2) is newer than the installed 1.0 (code 1)
		app.click(R.id.rl_version);
		// The installed app is version code 1 and the server offers 1.1.0 (code 2), so a dialog
		// naming the new version is expected.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("V1.1.0"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The reset clears the kept dialog, so a null latest dialog below proves the second check
		// opened none.
		ShadowAlertDialog.reset();
		// Raising the installed version code to 2 matches the server's, so the same check must now
		// report no newer version.
		shadowOf(app.shown().getPackageManager()).getInternalMutablePackageInfo(app.shown().getPackageName()).versionCode = 2;
		app.click(R.id.rl_version);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Types at the cursor, as a keyboard does. */
	private static void key(AppDriver app, int id, String s) {
		EditText e = (EditText) app.view(id);
		// Inserting at the selection mirrors typing and fires the field's text watchers, which
		// set() might not do in the same way.
		e.getText().insert(e.getSelectionStart(), s);
	}

	@Test
	public void feedbackCountsWeightedCharactersRefusesEmptyAndSends() {
		AppDriver app = home().tab("setting");
		app.click(R.id.rl_feedback);
		// An empty box shows the full allowance of 200.
		assertEquals("200", app.text(R.id.tv_feedbacak));
		app.click(R.id.tv_feedback_send);
		// Sending empty text is refused with a toast and nothing is sent.
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		key(app, R.id.et_feedback, "abc中");
		// With "abc中" weighing 2.5 of 200, the counter shows 197.
		assertEquals("197", app.text(R.id.tv_feedbacak));
		char[] many = new char[400];
		Arrays.fill(many, '好');
		// Adding 400 of 好 goes well past the limit, so the field must cut the input and the
		// counter must show 0.
		key(app, R.id.et_feedback, new String(many));
		assertEquals("0", app.text(R.id.tv_feedbacak));
		// "abc中" (2.5) and 197 of 好 weigh 199.5, which rounds to 200
		assertEquals(4 + 197, app.text(R.id.et_feedback).length());
		app.click(R.id.tv_feedback_send);
		// The cut text, still within the limit, is sent and accepted.
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
		app.view(R.id.rl_feedback);
	}

	@Test
	public void customerServiceLogsIntoChatOnceAndOpensTheServiceChat() {
		// the chat account login keeps, not yet logged into chat; first without its password: refused
		MApplication m = MApplication.getInstance();
		// The chat account is set in MApplication as login would leave it, with chat not yet
		// logged in.
		m.setChatUserID("m1");
		m.setChatPassword("");
		m.setIsLoginChatServie("false");
		AppDriver app = home().tab("setting");
		app.click(R.id.rl_contact);
		// With an empty chat password the click stays on MainActivity and the login flag stays
		// "false".
		assertTrue(app.current() instanceof MainActivity);
		assertEquals("false", m.getIsLoginChatServie());
		m.setChatPassword("em1pass");
		app.click(R.id.rl_contact);
		assertTrue(app.current() instanceof ChatActivity);
		// The service chat opens with the platform account m10000, whose title pairs the name with
		// the id.
		assertEquals("m10000", app.current().getIntent().getStringExtra("userId"));
		assertTrue(app.texts().contains("平台客服 (m10000)"));
		// A successful chat login flips the flag kept in MApplication to "true".
		assertEquals("true", m.getIsLoginChatServie());
		app.current().finish();
		app.settle(300);
		// With the flag already "true" the click still opens the service chat, and the intent
		// marks SettingActivity as where it came from.
		app.click(R.id.rl_contact);
		assertTrue(app.current() instanceof ChatActivity);
		assertEquals("SettingActivity", app.current().getIntent().getStringExtra("fromFlag"));
	}

	private static void function(AppDriver app, String name) {
		// Finds the footer grid entry whose label equals the name and clicks its icon; with no
		// match it throws AssertionError so the test fails with the missing name.
		ViewGroup grid = (ViewGroup) app.view(R.id.chat_function_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			if (((TextView) item.findViewById(R.id.tv_function_choice)).getText().toString().equals(name)) {
				item.findViewById(R.id.iv_function_choice).performClick();
				return;
			}
		}
		throw new AssertionError("no function " + name);
	}

	@Test
	public void chatFooterSendsAPhoneAPhotoTheMerchantCardAndACoupon() throws Exception {
		// The image cache is static and survives other tests, so it is cleared before counting
		// this test's photo.
		ChatDetailActivity.imagesCache.clear();
		// The first member in the member list opens the chat detail screen this test drives.
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.member_layout).item(R.id.member_list, 0);
		Activity chat = app.current();

		// the contacts and camera apps are outside: their answers are given here
		Uri contact = Uri.parse("content://com.android.contacts/data/1");
		// The cursor has a single column, data1, holding the phone number the chat should send.
		RoboCursor phone = new RoboCursor();
		phone.setColumnNames(Arrays.asList("data1"));
		phone.setResults(new Object[][] { { "13912345678" } });
		shadowOf(chat.getContentResolver()).setCursor(contact, phone);
		function(app, "电话");
		// The contacts pick is answered with RESULT_OK and the contact URI, which the resolver
		// above maps to the cursor.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(contact));
		app.settle();
		assertTrue(app.texts().contains("[电话] 13912345678"));

		function(app, "拍照");
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent carries the output URI the app will read, so a real PNG is written
		// there before answering.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage photo = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(photo, "png", new File(out.getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The longer wait covers reading and handling the photo before the cache is counted.
		app.settle(2500);
		// Exactly one image in the cache shows the photo was taken in once.
		assertEquals(1, ChatDetailActivity.imagesCache.size());

		function(app, "商家名片");
		app.settle();
		// The card is sent with the merchant name the home screen shows.
		assertTrue(app.texts().contains("[商家名片] 王佳汽车养护中心"));

		function(app, "优惠券");
		app.settle();
		assertTrue(app.current() instanceof SelectCouponActivity);
		ViewGroup list = (ViewGroup) app.view(R.id.coupon_listview);
		View row = list.getChildAt(1); // after XListView's header
		String name = ((TextView) row.findViewById(R.id.coupon_name)).getText().toString();
		row.performClick();
		// Saving the chosen coupon returns to the chat detail screen and sends it with the name
		// read from its row.
		app.click(R.id.save_layout);
		assertTrue(app.current() instanceof ChatDetailActivity);
		assertTrue(app.texts().contains("[优惠券] " + name));
	}
}
