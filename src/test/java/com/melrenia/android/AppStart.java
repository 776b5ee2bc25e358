package com.melrenia.android;

import com.melrenia.android.activity.TripModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the server in stubs/, then SafeNavigateApp and TripModeActivity as
 * Android starts them, with the services they start; prints the first screen's visible text.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		TripModeActivity a = AppRun.start(TripModeActivity.class, null);
		AppRun.runStartedServices();
		AppRun.idle();
		System.out.println("---- " + a.getClass().getSimpleName() + " ----");
		System.out.println(AppRun.visibleText(a));
		System.out.println("----");
	}
}
