package com.melrenia.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrenia.android.serve.ServeConfig;
import com.melrenia.android.util.ContextHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The replacement server in stubs/ for tests, in this process, and waiting for the app's callbacks. */
public final class ServerTests {

	private ServerTests() {
	}

	/** Starts the server (once) with the address setting pointed at it, and keeps the app's context. */
	public static StubServer start() throws IOException {
		StubServer server = StubServer.shared();
		ContextHelper.saveContext(RuntimeEnvironment.getApplication());
		assertTrue("the app took its address before the server started (set -Dsafenavi.server)",
				ServeConfig.SERVER_URL.startsWith(server.getBaseUrl()));
		return server;
	}

	/** Runs what is posted to the main looper until the latch opens, for at most 20 s. */
	public static void await(CountDownLatch latch) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			if (latch.await(10, TimeUnit.MILLISECONDS)) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("no answer within 20 s");
	}
}
