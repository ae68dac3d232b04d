/*
 * Robolectric tests that drive the merchant app's WeChat login, registration and merchant-info
 * screens through AppDriver against a stub server started before each test. Each test begins
 * logged out. Helpers build the state a test needs: newMerchant registers an account straight over
 * the API, fill walks RegistActivity's whole form, and weChat replays the WeChat callback. The
 * tests then tap through screens and check toasts, the activity on top, and the session kept in
 * MApplication.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belleren.baoyanghuimerchant.entity.BussniseItemInfo;
import com.belleren.baoyanghuimerchant.ui.BussniseItemActivity;
import com.belleren.baoyanghuimerchant.ui.CarBrandSelectActivity;
import com.belleren.baoyanghuimerchant.ui.LoginActivity;
import com.belleren.baoyanghuimerchant.ui.MainActivity;
import com.belleren.baoyanghuimerchant.ui.MerchartBasicInfoActivity;
import com.belleren.baoyanghuimerchant.ui.ProtocolActivity;
import com.belleren.baoyanghuimerchant.ui.RegistActivity;
import com.belleren.baoyanghuimerchant.ui.ShowStoreImageActivity;
import com.belleren.baoyanghuimerchant.ui.WeixinLoginChooseActivity;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;
import com.belleren.baoyanghuimerchant.wxapi.WXEntryActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat login, register, merchant info, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndMerchantInfoTest {

	/**
	 * Runs before every test: the stub server must be up before any screen or API call, and
	 * logging out keeps one test's session from leaking into the next.
	 */
	@Before
	public void server() {
		AppDriver.startServer();
		MApplication.getInstance().logout(true);
	}

	/** Digits no other test uses, for fresh user names, mobiles and WeChat codes. */
	private static String fresh() {
		// Microseconds mod 10^9, zero-padded to nine digits; e.g. nanoTime 123456789012345 gives
		// 123456789012, then 456789012. Prefixing two digits, as "15" + n, gives the 11-digit
		// mobile the form expects.
		return String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
	}

	/** A fresh merchant in 上海 浦东新区 selling these business items, registered over the API; password abc123. */
	private static String newMerchant(String businessItem) {
		// The same suffix keeps user, mobile, shop and company names from clashing with other
		// tests' accounts.
		String n = fresh(), user = "t" + n, mobile = "15" + n;
		Map<String, String> p = new HashMap<String, String>();
		p.put("request_content", "get_mobile_captcha");
		p.put("mobile", mobile);
		// Asks for a captcha first; the reply is kept only to check below that it does not carry
		// the code itself.
		String sent = URLClientUtil.AccessWebUtil(p, Constant.CommonsUrl);
		// The code is read from the stub server's side, as the phone would receive it, and stays
		// in the map so the register request sends mobile and captcha together.
		p.put("captcha", AppDriver.server.captchaFor(mobile));
		assertFalse(sent.contains(p.get("captcha")));
		// Flat key/value pairs: even index is the key, the next one its value. The loop below
		// overwrites request_content in the same map, turning the captcha request into the
		// register request.
		String[] kv = { "request_content", "register_merchant", "user_id", user, "password", "abc123", "mobile", mobile,
				"place_name", "店" + n, "corporation_name", "公司" + n, "region_id", "310115", "address", "张杨路1号",
				"business_item", businessItem, "business_hours", "08:00-18:00", "linkman", "张三", "email", "t@t.cn" };
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// Success is judged only by the reply's JSON holding "code":"0"; any other code fails the
		// test here.
		assertTrue(URLClientUtil.AccessWebUtil(p, Constant.MerchantsServerUrl).contains("\"code\":\"0\""));
		return user;
	}

	/** The WeChat app returning to the app's callback screen with this reply, over the screen shown. */
	private static AppDriver weChat(AppDriver app, int errCode, String code) {
		// Launches the callback activity as the WeChat app would, with errCode and code extras.
		// The tests use -2 for a cancel and 0 with a code for a granted login.
		return app.launch(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("errCode", errCode).putExtra("code", code));
	}

	/** A new merchant ticks 4S among its business items in merchant info: saving opens the brand pick. */
	private static AppDriver tick4SInMerchantInfo() {
		// Logs in, opens merchant info through the left button, then the business item list. The
		// merchant was registered with item "1", so row 0 (快修保养) is already ticked and row 3 adds
		// 4S.
		AppDriver app = AppDriver.login(newMerchant("1"), "abc123").click(R.id.left_layout).click(R.id.rl_business_item);
		row(app, R.id.lv_bussnise, 3);
		app.click(R.id.tv_save);
		assertTrue(app.current() instanceof CarBrandSelectActivity);
		return app;
	}

	/**
	 * Builds the row's view from the adapter and clicks it with the position as id, then settles
	 * so any screen it opens or request it sends has finished before the caller checks.
	 */
	private static void row(AppDriver app, int list, int position) {
		ListView lv = (ListView) app.view(list);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		app.settle();
	}

	/** onSubmit's answer to the form as it stands. */
	private static String submit(AppDriver app) {
		// Clicks the view directly and reads the toast at once, so this is the form's local
		// validation answer; tests expecting a server reply settle and read the toast again.
		app.view(R.id.regist_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** 上海市 > 上海市 > 浦东新区 in RegionActivity. */
	private static void pickRegion(AppDriver app) {
		// Three taps on the first row each go one level down: province, city, district. The label
		// shown on the form then drops the repeated city.
		app.click(R.id.zone_layout);
		row(app, R.id.region_list, 0);
		row(app, R.id.region_list, 0);
		row(app, R.id.region_list, 0);
		assertEquals("上海市 浦东新区", app.text(R.id.area_num_txt));
	}

	/** Ticks these rows of BussniseItemActivity (0 快修保养 ... 3 4S) and saves. */
	private static void pickItems(AppDriver app, int... rows) {
		// With no rows given it only opens the list and saves, which is how the empty-selection
		// case is tested.
		app.click(R.id.busiiseItem_layout);
		for (int r : rows) {
			row(app, R.id.lv_bussnise, r);
		}
		app.click(R.id.tv_save);
	}

	/** Fills RegistActivity with a valid form (captcha asked and typed, region, 快修保养, agreement ticked). */
	private static void fill(AppDriver app, String user, String mobile) {
		// Types every field, then taps the captcha button, which sends the request for this
		// mobile.
		app.type(R.id.name_id_txt, user).type(R.id.code_edit, "abc123").type(R.id.re_code_edit, "abc123")
				.type(R.id.company_edit, "测试汽车服务公司").type(R.id.place_edit, "店" + user)
				.type(R.id.place_address_edit, "张杨路1号").type(R.id.business_time_edit, "08:00-18:00")
				.type(R.id.contact_edit, "张三").type(R.id.email_edit, "t@test.cn").type(R.id.et_area_num, "021")
				.type(R.id.et_office_phone, "58880000").type(R.id.phone_edit, mobile).type(R.id.brief_edit, "简介")
				.click(R.id.tv_verification);
		// Types the code the stub server issued for this mobile.
		app.type(R.id.et_verification, AppDriver.server.captchaFor(mobile));
		pickRegion(app);
		// Only row 0, so no brand is required; a 4S row would add the brand step.
		pickItems(app, 0);
		((CheckBox) app.view(R.id.read_check)).setChecked(true);
	}

	@Test
	public void aBoundWeChatUserIsLoggedInAndACancelledOneIsNot() {
		// The WeChat button only starts the request; the reply comes back through weChat().
		AppDriver app = new AppDriver().launch(LoginActivity.class).click(R.id.wx_login_bt);
		// A cancelled reply shows a toast, stays on the login screen and leaves no user code.
		weChat(app, -2, null);
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof LoginActivity);
		assertEquals("", MApplication.getInstance().getUserCode());

		weChat(app, 0, "zhao001");
		// The stub server has this code bound to merchant 3, so the callback logs straight in.
		assertEquals("3", MApplication.getInstance().getMerchantId());
		assertTrue(app.current() instanceof MainActivity);

		// a share's success comes back to the same screen, and only closes it
		WXEntryActivity entry = (WXEntryActivity) app.launch(WXEntryActivity.class).current();
		// An empty BaseResp subclass stands for a share result; the callback screen just finishes
		// on it.
		entry.onResp(new com.tencent.mm.sdk.modelbase.BaseResp() {
		});
		assertTrue(entry.isFinishing());
	}

	@Test
	public void anUnboundWeChatUserRegistersWithItAndThenLogsInWithWeChat() {
		String n = fresh();
		// A code bound to no account lands on the screen that offers register or bind.
		AppDriver app = weChat(new AppDriver().launch(LoginActivity.class), 0, "r" + n);
		assertTrue(app.current() instanceof WeixinLoginChooseActivity);
		app.click(R.id.btn_regist);
		fill(app, "w" + n, "16" + n);
		// Submit, then settle so the register request completes before the toast is read.
		submit(app);
		app.settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof LoginActivity);

		// Registering from the choose screen bound the code, so the same code now logs in and
		// shows the new shop's name.
		weChat(app, 0, "r" + n);
		assertTrue(app.current() instanceof MainActivity);
		assertTrue(app.texts().contains("店w" + n));
	}

	@Test
	public void anUnboundWeChatUserBindsAnExistingAccountWithItsPassword() {
		String user = newMerchant("1"), code = "b" + fresh();
		AppDriver app = weChat(new AppDriver().launch(LoginActivity.class), 0, code);
		app.click(R.id.btn_bind);
		// An empty form is refused locally before any request.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		// The stub already binds this account to another WeChat user.
		app.type(R.id.et_account, "zhaowx").type(R.id.et_password, "888888").click(R.id.btn_bind);
		assertEquals("该账号已绑定其他微信", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_account, user).type(R.id.et_password, "wrong").click(R.id.btn_bind);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_password, "abc123").click(R.id.btn_bind);
		assertTrue(app.current() instanceof MainActivity);
		String merchantId = MApplication.getInstance().getMerchantId();

		// Logging out and replaying the same code proves the binding was stored on the server: it
		// returns to the same merchant id.
		MApplication.getInstance().logout(true);
		app = weChat(new AppDriver().launch(LoginActivity.class), 0, code);
		assertTrue(app.current() instanceof MainActivity);
		assertEquals(merchantId, MApplication.getInstance().getMerchantId());
	}

	@Test
	public void aRegistered4SShopPicksItsBrandsReadsTheAgreementAndCanLogIn() {
		String n = fresh();
		// The quick-register link opens the form titled 注册.
		AppDriver app = new AppDriver().launch(LoginActivity.class).click(R.id.fast_register_text);
		assertEquals("注册", app.text(R.id.title1_txt));
		fill(app, "s" + n, "17" + n);
		// The brand row stays hidden until 4S is among the items.
		assertEquals(View.GONE, app.view(R.id.brand_layout).getVisibility());
		pickItems(app, 0, 3);
		// Chosen items are shown in row order, joined by commas.
		assertEquals("快修保养,4S", app.text(R.id.business_item_txt));
		assertEquals(View.VISIBLE, app.view(R.id.brand_layout).getVisibility());
		app.click(R.id.brand_layout);
		assertTrue(app.current() instanceof CarBrandSelectActivity);
		// Rows 2 and 5 of the stub's brand list are 丰田 and 奥迪, as the assertion below shows.
		row(app, R.id.lv_brand, 2);
		row(app, R.id.lv_brand, 5);
		app.click(R.id.tv_save);
		assertEquals("丰田,奥迪", app.text(R.id.brand_txt));
		app.click(R.id.protocol);
		assertTrue(app.current() instanceof ProtocolActivity);
		assertTrue(app.text(R.id.tv_protocol).startsWith("商户服务协议"));
		app.click(R.id.layout_back);

		submit(app);
		app.settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof LoginActivity);

		// A fresh login shows the saved data; the info screen spells the region with all three
		// levels.
		app = AppDriver.login("s" + n, "abc123");
		assertTrue(app.current() instanceof MainActivity);
		app.click(R.id.left_layout);
		assertTrue(app.texts().containsAll(Arrays.asList("s" + n, "上海市 上海市 浦东新区", "快修保养,4S", "丰田,奥迪")));
	}

	@Test
	public void registerRefusesEachMissingOrWrongFieldInTurnThenTheServerRefusesATakenName() {
		// This mobile belongs to another merchant on the stub, so the captcha request itself is
		// refused.
		AppDriver app = new AppDriver().launch(RegistActivity.class).type(R.id.phone_edit, "13800138001").click(R.id.tv_verification);
		assertEquals("该手机号已被其他商户使用", ShadowToast.getTextOfLatestToast());
		app = new AppDriver().launch(RegistActivity.class);
		// Each step is {toast expected, field to fix, value to type}. Every loop submits, checks
		// the first failing rule, then fixes that field so the next submit reaches the next rule.
		// Some fixes are deliberately half-wrong to trigger the next check: "abc12" is too short,
		// "abc124" mismatches, "t@t" lacks a domain, "1380013" is short. Steps with 0 and null are
		// handled by the branches below.
		Object[][] steps = { { "账号ID未填写", R.id.name_id_txt, "wangjia" }, { "密码未填写", R.id.code_edit, "abc12" },
				{ "密码6-16位数字和字母组成", R.id.code_edit, "abc123" }, { "确认密码未填写", R.id.re_code_edit, "abc124" },
				{ "密码前后不一致", R.id.re_code_edit, "abc123" }, { "公司名称未填写", R.id.company_edit, "公司" },
				{ "场所名称未填写", R.id.place_edit, "店" }, { "场所所在地区未填写", 0, null },
				{ "具体地址未填写", R.id.place_address_edit, "张杨路1号" }, { "营业时间未填写", R.id.business_time_edit, "8-18" },
				{ "场地联系人未填写", R.id.contact_edit, "张三" }, { "邮箱未填写", R.id.email_edit, "t@t" },
				{ "邮箱格式不正确", R.id.email_edit, "t@t.cn" }, { "电话区号未填写", R.id.et_area_num, "021" },
				{ "固定电话未填写", R.id.et_office_phone, "58880000" }, { "手机号未填写", R.id.phone_edit, "1380013" },
				{ "不正确的手机号码,请输入11位手机号", R.id.phone_edit, "13800138001" }, { "验证码不正确", 0, null },
				{ "商家简介未填写", R.id.brief_edit, "简介" }, { "经营项目未填写", 0, null }, { "请阅读并同意注册协议", 0, null },
				{ "品牌名称不能为空！", 0, null } };
		String n = fresh(), mobile = "18" + n;
		for (Object[] step : steps) {
			assertEquals(step[0], submit(app));
			if (step[2] != null) {
				app.type((Integer) step[1], (String) step[2]);
			} else if (step[0].equals("场所所在地区未填写")) {
				pickRegion(app);
			} else if (step[0].equals("验证码不正确")) {
				// Checks the captcha button's own checks on the mobile: empty, then too short,
				// then a fresh number, after which the button shows a digit count.
				app.type(R.id.phone_edit, "").click(R.id.tv_verification);
				assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
				app.type(R.id.phone_edit, "1380013").click(R.id.tv_verification);
				assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
				app.type(R.id.phone_edit, mobile).click(R.id.tv_verification);
				assertTrue(app.text(R.id.tv_verification).matches("\\d+"));
				// A captcha was sent but none typed, so submit is still refused.
				assertEquals("验证码不正确", submit(app));
				app.type(R.id.et_verification, AppDriver.server.captchaFor(mobile));
			} else if (step[0].equals("经营项目未填写")) {
				// An empty save is refused, then only 4S is picked, which leads to the brand rule
				// as the last step.
				pickItems(app);
				assertEquals("经营项目未填写", submit(app));
				pickItems(app, 3);
			} else if (step[0].equals("请阅读并同意注册协议")) {
				((CheckBox) app.view(R.id.read_check)).setChecked(true);
			}
		}
		// One brand satisfies the last rule; "wangjia" exists on the stub, so only the server
		// refuses, and the form stays open.
		app.click(R.id.brand_layout);
		row(app, R.id.lv_brand, 0);
		app.click(R.id.tv_save);
		submit(app);
		app.settle();
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof RegistActivity);
	}

	@Test
	public void merchantInfoShowsSavesChangesBusinessItemsAndOpensStorePhotos() {
		String user = newMerchant("1");
		AppDriver app = AppDriver.login(user, "abc123").click(R.id.left_layout);
		assertTrue(app.current() instanceof MerchartBasicInfoActivity);
		assertTrue(app.texts().containsAll(Arrays.asList(user, "上海市 上海市 浦东新区", "快修保养", "08:00-18:00")));
		app.type(R.id.et_place_name, "新店名" + user).type(R.id.et_business_hours, "09:00-21:00").click(R.id.tv_save);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		app.click(R.id.rl_business_item);
		ListView items = (ListView) app.view(R.id.lv_bussnise);
		// The first row is ticked from the merchant's registered item "1".
		assertTrue(((BussniseItemInfo) items.getAdapter().getItem(0)).isSelect());
		// Adds row 1 (美容洗车) to the ticked row 0; saving this list writes to the server directly.
		row(app, R.id.lv_bussnise, 1);
		app.click(R.id.tv_save);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof MerchartBasicInfoActivity);
		app.settle();
		assertEquals("快修保养,美容洗车", app.text(R.id.tv_business_item));
		assertEquals("新店名" + user, app.text(R.id.et_place_name));
		assertEquals("09:00-21:00", app.text(R.id.et_business_hours));

		app.click(R.id.rl_store_photos);
		assertTrue(app.current() instanceof ShowStoreImageActivity);
	}

	@Test
	public void becoming4SInMerchantInfoPicksBrandsBeforeSaving() {
		AppDriver app = tick4SInMerchantInfo();
		// Picks 丰田 and saves the brands, which returns to the item list; saving there goes back to
		// merchant info.
		row(app, R.id.lv_brand, 2);
		app.click(R.id.tv_save);
		assertTrue(app.current() instanceof BussniseItemActivity);
		app.click(R.id.tv_save);
		assertTrue(app.current() instanceof MerchartBasicInfoActivity);
		app.settle();
		assertEquals("快修保养,4S", app.text(R.id.tv_business_item));
		assertEquals("丰田", app.text(R.id.tv_car_brand));
		// Leaving and reopening reloads the info, so the brand shown comes from the server.
		app.click(R.id.layout_back).click(R.id.left_layout);
		assertEquals("丰田", app.text(R.id.tv_car_brand));
	}

	@Test
	public void merchantInfoSavesItemsAfterABrandPickLeftAndSavesNoItemAtAll() {
		AppDriver app = tick4SInMerchantInfo();
		// back without brands and 4S unticked: the second save asks for no brands
		app.click(R.id.layout_back);
		// Tapping row 3 again unticks 4S.
		row(app, R.id.lv_bussnise, 3);
		app.click(R.id.tv_save);
		assertTrue(app.current() instanceof MerchartBasicInfoActivity);
		app.settle();
		assertEquals("快修保养", app.text(R.id.tv_business_item));

		// Unticking row 0 leaves no item; merchant info saves this empty selection and shows an
		// empty label.
		app.click(R.id.rl_business_item);
		row(app, R.id.lv_bussnise, 0);
		app.click(R.id.tv_save);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof MerchartBasicInfoActivity);
		app.settle();
		assertEquals("", app.text(R.id.tv_business_item));
	}

	@Test
	public void merchantInfoWithAnExpiredLoginGoesToLogin() {
		// A merchant id with a user code the stub does not accept: opening merchant info sends the
		// app to login and clears the code.
		MApplication.getInstance().setMerchantId("1");
		MApplication.getInstance().setUserCode("expired");
		AppDriver app = new AppDriver().launch(MerchartBasicInfoActivity.class);
		assertTrue(app.current() instanceof LoginActivity);
		assertEquals("", MApplication.getInstance().getUserCode());
	}
}
