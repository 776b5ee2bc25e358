/*
 * Starts the shared server from ServerTests and sets the current and minimum version as system
 * properties. It then runs UpdateService once and waits until VersionManager tells a listener a
 * version arrived. check returns the Version the manager then holds. With both versions equal to
 * the app's own, the manager must report neither a new version nor a forced update.
 */
package com.melrenia.android.service;

import static org.junit.Assert.assertFalse;

import com.melrenia.android.ServerTests;
import com.melrenia.android.manager.VersionManager;
import com.melrenia.android.slicemap.vo.Version;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/** UpdateService asks the replacement server for the version and VersionManager takes the answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Before
	public void startServer() throws Exception {
		ServerTests.start();
	}

	@After
	public void resetServerVersion() {
		// System properties and the VersionManager singleton live for the whole JVM, so clearing
		// both keeps one test's versions from leaking into the next.
		System.clearProperty("safenavi.stubs.version");
		System.clearProperty("safenavi.stubs.version.minimum");
		VersionManager.getInstance().clear();
	}

	/** The app's own version as UpdateService sends it. */
	private static String appVersion() throws Exception {
		// The package's versionName gets a "V" in front, so a versionName of 1.2.0 is compared as
		// "V1.2.0".
		return "V" + RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
	}

	/** Sets the server's current and minimum version, runs UpdateService and returns what VersionManager holds. */
	private static Version check(String current, String minimum) throws Exception {
		System.setProperty("safenavi.stubs.version", current);
		System.setProperty("safenavi.stubs.version.minimum", minimum);
		final CountDownLatch dispatched = new CountDownLatch(1);
		// The listener is registered before the service runs, so a dispatch that happens during
		// handleIntent is not missed.
		VersionManager.getInstance().addOnUpdateListener(new VersionManager.OnUpdateListener() {
			@Override
			public void onUpdate(Version version) {
				dispatched.countDown();
			}
		});
		Robolectric.buildIntentService(UpdateService.class).create().handleIntent();
		// The answer can arrive after handleIntent returns, so the version is read only once the
		// listener has fired.
		ServerTests.await(dispatched);
		// Removing the listener keeps a later check from counting down this call's spent latch.
		VersionManager.getInstance().removeOnUpdateListener();
		return VersionManager.getInstance().getVersion();
	}

	@Test
	public void sameVersionAsksForNothing() throws Exception {
		check(appVersion(), appVersion());
		assertFalse(VersionManager.getInstance().hasNew());
		assertFalse(VersionManager.getInstance().isForce());
	}
}
