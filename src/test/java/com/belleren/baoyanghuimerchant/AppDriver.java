package com.belleren.baoyanghuimerchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Runs the app as a person would under Robolectric: starts the API replacement once, launches a
 * screen, follows the screens it opens (and returns results to their openers), types, taps and
 * reads the screen.
 */
public class AppDriver {

	public static ApiServer server;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** Robolectric's TabHost only records its tabs, so each tab's screen is run here, as a device's tab host does. */
	private final Map<String, ActivityController<? extends Activity>> tabScreens = new HashMap<String, ActivityController<? extends Activity>>();

	/** Starts stubs/server on the port named by baoyanghui.server, once per JVM. */
	public static synchronized ApiServer startServer() {
		if (server == null) {
			String base = System.getProperty("baoyanghui.server", "http://127.0.0.1:8090");
			try {
				server = ApiServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
				System.setProperty("baoyanghui.server.started", "true");
			} catch (BindException e) {
				// already serving this JVM from another Robolectric sandbox; else the port is another program's
				if (System.getProperty("baoyanghui.server.started") == null) {
					throw new IllegalStateException(base + " is taken: give the tests another with -Dbaoyanghui.server=...", e);
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** A merchant's saved session, as a login leaves it. */
	public static void session(String merchantId, String userCode) {
		MApplication.getInstance().setMerchantId(merchantId);
		MApplication.getInstance().setUserCode(userCode);
	}

	/** Logs in from the login screen as a merchant types it. */
	public static AppDriver login(String name, String password) {
		return new AppDriver().launch(com.belleren.baoyanghuimerchant.ui.LoginActivity.class)
				.type(R.id.customid_edit, name).type(R.id.password_edit, password).click(R.id.login_bt);
	}

	public AppDriver launch(Class<? extends Activity> screen) {
		return launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
	}

	public AppDriver launch(Intent intent) {
		open(intent, -1);
		settle();
		return this;
	}

	public Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void open(Intent intent, int requestCode) {
		stack.add(start(intent));
		requestCodes.add(requestCode);
		shown();
	}

	/** The screen the merchant sees: the current tab's screen inside a tab host, else the top screen. */
	public Activity shown() {
		Activity top = current();
		if (!(top instanceof TabActivity)) {
			return top;
		}
		TabHost.TabSpec spec = shadowOf(((TabActivity) top).getTabHost()).getCurrentTabSpec();
		String key = System.identityHashCode(top) + spec.getTag();
		if (!tabScreens.containsKey(key)) {
			tabScreens.put(key, start(shadowOf(spec).getContentAsIntent()));
		}
		return tabScreens.get(key).get();
	}

	/** Taps the tab with this tag. */
	public AppDriver tab(String tag) {
		((TabActivity) current()).getTabHost().setCurrentTabByTag(tag);
		shown();
		return settle();
	}

	/** Runs the main looper and background work for a while, following opened and closed screens. */
	public AppDriver settle() {
		return settle(1500);
	}

	public AppDriver settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// at least as much app time as real time asked for, however slow the machine
		for (long appTime = 0; System.currentTimeMillis() < end || appTime < millis; appTime += 50) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			sleep(20);
		}
		return this;
	}

	private void follow() {
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() != null) {
				open(next.intent, next.requestCode);
			}
		}
		while (stack.size() > 1 && current().isFinishing()) {
			Activity done = current();
			int requestCode = requestCodes.remove(stack.size() - 1);
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (requestCode >= 0) {
				deliverResult(shown(), requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			stack.get(stack.size() - 1).resume();
		}
	}

	private static void deliverResult(Activity opener, int requestCode, int resultCode, Intent data) {
		for (Class<?> c = opener.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(opener, requestCode, resultCode, data);
				return;
			} catch (NoSuchMethodException e) {
				// look further up
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public View view(int id) {
		View v = shown().getWindow().getDecorView().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " on " + current().getClass().getSimpleName());
		}
		return v;
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public AppDriver type(int id, String text) {
		((EditText) view(id)).setText(text);
		return this;
	}

	public AppDriver click(int id) {
		view(id).performClick();
		return settle();
	}

	/** Taps the list's row at this position. */
	public AppDriver item(int listId, int position) {
		ListView list = (ListView) view(listId);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		return settle();
	}

	/** All texts shown on the current screen, in layout order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(shown().getWindow().getDecorView(), out);
		if (current() instanceof TabActivity) {
			List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf(((TabActivity) current()).getTabHost()), "tabSpecs");
			for (TabHost.TabSpec tab : tabs) {
				out.add(shadowOf(tab).getIndicatorLabel());
			}
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the current screen into a PNG file. */
	public void screenshot(File file) throws Exception {
		View root = shown().getWindow().getDecorView();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
				Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		// a first frame starts the fade-ins that a device would have run by now
		root.draw(new android.graphics.Canvas(bitmap));
		settle(700);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
