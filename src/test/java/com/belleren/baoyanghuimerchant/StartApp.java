package com.belleren.baoyanghuimerchant;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.AdapterView;

import com.belleren.baoyanghuimerchant.ui.WellcomeActivity;
import com.belleren.baoyanghuimerchant.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test): starts stubs/server, launches the launcher screen,
 * runs the steps given in -Dapp.steps, prints the texts of the screen it reaches and saves a
 * screenshot in target/screen.png. The login preferences are kept in target/app-state.properties
 * between starts, as a device keeps them.
 * Steps, separated by spaces: swipe (next guide page), type:ID=TEXT, click:ID, row:ID=N (taps row N
 * of a list), wait, and sms:ID=MOBILE (types into ID the captcha the server texted to MOBILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final File STATE = new File("target/app-state.properties");

	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.loginConfig, Context.MODE_PRIVATE);
		restore(prefs);
		AppDriver app = new AppDriver().launch(WellcomeActivity.class);
		for (String step : System.getProperty("app.steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step + "  (on " + app.shown().getClass().getSimpleName() + ")");
			if (step.equals("swipe")) {
				AdapterView<?> gallery = (AdapterView<?>) app.view(id("gallery"));
				gallery.setSelection(gallery.getSelectedItemPosition() + 1);
				app.settle();
			} else if (step.startsWith("type:")) {
				String[] kv = step.substring(5).split("=", 2);
				app.type(id(kv[0]), kv[1]);
			} else if (step.startsWith("sms:")) {
				String[] kv = step.substring(4).split("=", 2);
				app.type(id(kv[0]), AppDriver.server.captchaFor(kv[1]));
			} else if (step.startsWith("click:")) {
				app.click(id(step.substring(6)));
			} else if (step.startsWith("row:")) {
				String[] kv = step.substring(4).split("=", 2);
				app.item(id(kv[0]), Integer.parseInt(kv[1]));
			} else {
				app.settle(3000);
			}
		}
		app.settle(2500);
		System.out.println("Screen: " + app.current().getClass().getSimpleName()
				+ (app.shown() == app.current() ? "" : " / " + app.shown().getClass().getSimpleName()));
		for (String text : app.texts()) {
			System.out.println("  " + text);
		}
		app.screenshot(new File("target/screen.png"));
		System.out.println("Screenshot: target/screen.png");
		save(prefs);
	}

	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	private static void restore(SharedPreferences prefs) throws Exception {
		if (!STATE.exists()) {
			return;
		}
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(STATE);
		p.load(in);
		in.close();
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : p.stringPropertyNames()) {
			String value = p.getProperty(key);
			if (value.startsWith("b:")) {
				editor.putBoolean(key, Boolean.parseBoolean(value.substring(2)));
			} else {
				editor.putString(key, value.substring(2));
			}
		}
		editor.commit();
	}

	private static void save(SharedPreferences prefs) throws Exception {
		Properties p = new Properties();
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			p.setProperty(e.getKey(), (e.getValue() instanceof Boolean ? "b:" : "s:") + e.getValue());
		}
		FileOutputStream out = new FileOutputStream(STATE);
		p.store(out, "login preferences of the app");
		out.close();
	}
}
