package com.melrenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrenia.android.bean.po.PoiItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would, under Robolectric: the server in stubs/ (ServerTests), the
 * permissions a user grants at the first start, location fixes, the services and the screens that
 * the app itself starts.
 */
public final class AppRun {

	private AppRun() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What the user grants when TripModeActivity asks at the first start. */
	public static void grantStartPermissions() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE);
	}

	/** A place in Hangzhou, as a search or a tap on the map gives it. */
	public static PoiItem poi(String title, double lat, double lng) {
		PoiItem p = new PoiItem();
		p.setTitle(title);
		p.setCityName("杭州市");
		p.setDetail(title);
		p.setLat(lat);
		p.setLng(lng);
		return p;
	}

	/** A GPS fix, as the device reports it. */
	public static void setLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
	}

	/** Creates, starts and resumes a screen (the server up and the start permissions granted first). */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		try {
			ServerTests.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		grantStartPermissions();
		T a = (intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent)).setup().get();
		idle();
		return a;
	}

	/** Opens the screen that {@code from} started last, with its intent, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + i);
		}
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	/** Runs the services the app has started since the last call, as Android would. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void runStartedServices() {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class cls = Class.forName(i.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(cls)) {
					Robolectric.buildIntentService(cls, i).create().handleIntent();
				} else if (Service.class.isAssignableFrom(cls)) {
					Robolectric.buildService(cls, i).create().startCommand(0, 1);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread's clock run on, for its timers and delayed posts. */
	public static void pass(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** Waits (up to 20 s) for work on other threads to reach the main thread until cond holds. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The text of the TextView with this id on a screen. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks a view of a screen and runs what the click posts. */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Hands a view one touch event at (x, y). */
	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The text a person sees on a screen: each shown TextView's text, one a line. */
	public static String visibleText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString().trim();
	}

	public static String visibleText(Activity a) {
		return visibleText(a.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
