package com.melrenia.android;

import android.os.Environment;

import com.melrenia.android.safenavi.SafeNavigateApp;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

/**
 * The app as the tests run it (robolectric.properties): SafeNavigateApp on a device whose shared
 * storage is mounted, as a phone's is. Robolectric leaves it unmounted, and the app would then keep
 * its files in one fixed folder of this machine, shared by every test and every run.
 */
public class TestSafeNavigateApp extends SafeNavigateApp implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}
