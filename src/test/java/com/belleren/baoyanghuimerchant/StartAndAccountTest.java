/*
 * Robolectric tests that drive the app's screens through AppDriver: the first-start guide, the
 * login checks, the tabs after a login, remembering the password, binding a mobile number with a
 * texted captcha, and an expired session. The tests share two pieces of state. The first is the
 * MApplication singleton, which holds the user code and merchant id. The second is the login
 * preferences file named by Constant.loginConfig, which decides where the launcher and login
 * screens go.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.ui.BindMobileActivity;
import com.belleren.baoyanghuimerchant.ui.FlashActivity;
import com.belleren.baoyanghuimerchant.ui.HomeActivity;
import com.belleren.baoyanghuimerchant.ui.LoginActivity;
import com.belleren.baoyanghuimerchant.ui.MainActivity;
import com.belleren.baoyanghuimerchant.ui.SettingActivity;
import com.belleren.baoyanghuimerchant.ui.WellcomeActivity;
import com.belleren.baoyanghuimerchant.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, login, bind mobile, expired login, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

	@Before
	public void server() {
		// This runs before each test, so the server is up before any screen sends a request.
		AppDriver.startServer();
	}

	@Test
	public void firstStartShowsGuideUntilItsLastPageThenLoginAndNextStartSkipsIt() {
		AppDriver app = new AppDriver().launch(WellcomeActivity.class);
		Gallery gallery = (Gallery) app.view(R.id.gallery);
		// The guide has four pages, and the start button stays hidden until the last one, index 3.
		assertEquals(4, gallery.getCount());
		assertEquals(View.INVISIBLE, app.view(R.id.start_btn).getVisibility());
		gallery.setSelection(3);
		app.settle();
		assertEquals(View.VISIBLE, app.view(R.id.start_btn).getVisibility());
		app.click(R.id.start_btn);
		// Right after the click, either screen passes, because the flash screen may still be up;
		// after settle, only the login screen does.
		assertTrue(app.current() instanceof FlashActivity || app.current() instanceof LoginActivity);
		app.settle();
		assertTrue(app.current() instanceof LoginActivity);

		// A second launch skips the guide, so the first run recorded that it was seen.
		AppDriver second = new AppDriver().launch(WellcomeActivity.class);
		assertTrue(second.current() instanceof LoginActivity);
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
		// Each failed try leaves the login screen open, so the later steps fill one more field
		// each and click again.
		AppDriver app = AppDriver.login("", "");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		app.type(R.id.customid_edit, "wangjia").click(R.id.login_bt);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		app.type(R.id.password_edit, "wrong").click(R.id.login_bt);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// After a refused password, no user code is stored, so the getter gives an empty string.
		assertTrue(app.current() instanceof LoginActivity);
		assertEquals("", MApplication.getInstance().getUserCode());
	}

	@Test
	public void loginOpensHomeAndSettingsTabsAndTheSessionLastsUntilLogout() {
		// This account leads straight to MainActivity, unlike lisi below, which is sent to
		// BindMobileActivity.
		AppDriver app = AppDriver.login("wangjia", "123456");
		assertTrue(app.current() instanceof MainActivity);
		// current() is the top activity, and shown() is the page inside its tabs.
		assertTrue(app.shown() instanceof HomeActivity);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("首页", "设置", "王佳汽车养护中心")));
		app.tab("setting");
		assertTrue(app.shown() instanceof SettingActivity);
		assertEquals(View.GONE, app.view(R.id.set_back_ll).getVisibility());
		assertEquals("1", MApplication.getInstance().getMerchantId());
		android.content.SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.loginConfig, Context.MODE_PRIVATE);
		// The remember box was not ticked, so no password was saved.
		assertEquals("", sp.getString("password", ""));

		// With a live session and the first-start flag cleared, the launcher opens MainActivity
		// directly.
		sp.edit().putBoolean("isFisrtStart", false).commit();
		assertTrue(new AppDriver().launch(WellcomeActivity.class).current() instanceof MainActivity);

		// Once logout clears the user code, the login screen stays where it is instead of moving
		// on.
		MApplication.getInstance().logout(true);
		assertEquals("", MApplication.getInstance().getUserCode());
		assertTrue(new AppDriver().launch(LoginActivity.class).current() instanceof LoginActivity);

		// This time the remember box is ticked before logging in, so after logout the login screen
		// comes back with the password filled in.
		app = new AppDriver().launch(LoginActivity.class);
		((CheckBox) app.view(R.id.remeber_check)).setChecked(true);
		app.type(R.id.customid_edit, "wangjia").type(R.id.password_edit, "123456").click(R.id.login_bt);
		MApplication.getInstance().logout(true);
		assertEquals("123456", new AppDriver().launch(LoginActivity.class).text(R.id.password_edit));
	}

	@Test
	public void anAccountWithoutMobileBindsOneWithTheCaptchaItWasSent() {
		AppDriver app = AppDriver.login("lisi", "654321");
		assertTrue(app.current() instanceof BindMobileActivity);

		// A seven-digit number is refused on the device: a toast appears, the server records no
		// captcha for it, and the button keeps its label.
		app.type(R.id.et_bind_phonenum, "1370013").click(R.id.tv_bindmobile_verification);
		assertEquals("不正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppDriver.server.captchaFor("1370013"));
		assertEquals("获取验证码", app.text(R.id.tv_bindmobile_verification));

		app = AppDriver.login("lisi", "654321");
		app.type(R.id.et_bind_phonenum, "13700137000").click(R.id.tv_bindmobile_verification);
		String captcha = AppDriver.server.captchaFor("13700137000");
		assertNotNull(captcha);
		// Once a captcha is sent, the button shows digits instead of its label.
		assertTrue(((TextView) app.view(R.id.tv_bindmobile_verification)).getText().toString().matches("\\d+"));

		// This picks a wrong code that cannot match: 111111 if the captcha happens to be 000000,
		// otherwise 000000.
		app.type(R.id.et_bindmobile_verification, "000000".equals(captcha) ? "111111" : "000000").click(R.id.btn_bind_mobile);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_bindmobile_verification, captcha).click(R.id.btn_bind_mobile);
		// A correct code returns to login, not to the main screen. The later login of lisi then
		// reaches MainActivity, which shows the binding was kept.
		assertTrue(app.current() instanceof LoginActivity);

		assertTrue(AppDriver.login("lisi", "654321").current() instanceof MainActivity);
	}

	@Test
	public void anExpiredLoginGoesBackToLogin() {
		// This sets the merchant id and the user code "expired" directly, skipping the login
		// screen.
		MApplication app = MApplication.getInstance();
		app.setMerchantId("1");
		app.setUserCode("expired");
		AppDriver driver = new AppDriver().launch(MainActivity.class);
		assertTrue(driver.current() instanceof LoginActivity);
		// Opening MainActivity with that code ends on LoginActivity and clears the stored user
		// code.
		assertEquals("", app.getUserCode());
	}
}
