package com.melrenia.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.serve.ServeConfig;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.serve.callback.UserCallback;
import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.MD5;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubserver.StubServer;

/** The replacement server in stubs/ for tests, in this process, waiting for the app's callbacks, and a user registered and logged in through the app's own calls. */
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

	/** Waits for a service call's answer; returns its message (null on success). */
	public static String answer(Consumer<StringCallback> call) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final String[] msg = new String[1];
		call.accept(new StringCallback() {
			@Override
			public void onSuccess(int c, String m, String r, String d) {
				done.countDown();
			}

			@Override
			public void onFailed(int c, String m, String r) {
				msg[0] = m;
				done.countDown();
			}
		});
		await(done);
		return msg[0];
	}

	/** Registers a new user through UserService (SMS code from the server's log), as the register screen does. */
	public static void register(String phone, String userName, String name, String password) throws Exception {
		StubServer server = start();
		assertNull(answer(cb -> UserService.getInstance().verify(phone, cb)));
		assertNull(answer(cb -> UserService.getInstance().register(userName, name, MD5.getMD5Code(password),
				server.accounts().lastCode(phone), phone, 30.27, 120.16, cb)));
	}

	/** Logs in through UserService, as the login screen does, and keeps the user. */
	public static User logIn(String userName, String password) throws InterruptedException {
		final User[] user = new User[1];
		final String[] msg = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		UserService.getInstance().login(userName, MD5.getMD5Code(password), new UserCallback() {
			@Override
			public void onSuccess(int code, String m, String id, User result) {
				user[0] = result;
				done.countDown();
			}

			@Override
			public void onFailed(int code, String m, String id) {
				msg[0] = m;
				done.countDown();
			}
		});
		await(done);
		assertNotNull(msg[0], user[0]);
		UserManager.getInstance().setUser(user[0]);
		return user[0];
	}
}
