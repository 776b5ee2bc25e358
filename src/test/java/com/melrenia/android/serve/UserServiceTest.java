package com.melrenia.android.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.serve.callback.UserCallback;
import com.melrenia.android.service.UpdateUserService;
import com.melrenia.android.util.MD5;
import com.melrenia.android.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/** Register, log in and refresh against the replacement server, as the account screens do. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = ServerTests.start();
	}

	/** What a callback got: the status, the message and the result. */
	static class Answer<T> {
		final CountDownLatch done = new CountDownLatch(1);
		int status;
		String message;
		T result;

		void set(int status, String message, T result) {
			this.status = status;
			this.message = message;
			this.result = result;
			done.countDown();
		}

		Answer<T> await() throws InterruptedException {
			ServerTests.await(done);
			return this;
		}
	}

	static StringCallback strings(final Answer<String> a) {
		return new StringCallback() {
			@Override
			public void onSuccess(int status, String msg, String requestId, String result) {
				a.set(status, msg, result);
			}

			@Override
			public void onFailed(int status, String msg, String requestId) {
				a.set(status, msg, null);
			}
		};
	}

	static UserCallback users(final Answer<User> a) {
		return new UserCallback() {
			@Override
			public void onSuccess(int status, String msg, String requestId, User result) {
				a.set(status, msg, result);
			}

			@Override
			public void onFailed(int status, String msg, String requestId) {
				a.set(status, msg, null);
			}
		};
	}

	void register(String phone, String userName, String password) throws Exception {
		Answer<String> code = new Answer<String>();
		UserService.getInstance().verify(phone, strings(code));
		assertEquals(0, code.await().status);
		Answer<String> signIn = new Answer<String>();
		UserService.getInstance().register(userName, "王小明", MD5.getMD5Code(password),
				server.accounts().lastCode(phone), phone, 30.27, 120.16, strings(signIn));
		assertEquals(signIn.message, 0, signIn.await().status);
	}

	@Test
	public void registeredUserLogsInAndIsRefreshed() throws Exception {
		register("13912345671", "wangxm", "secret1");
		Answer<User> login = new Answer<User>();
		UserService.getInstance().login("wangxm", MD5.getMD5Code("secret1"), users(login));
		User user = login.await().result;
		assertNotNull(login.message, user);
		assertEquals("王小明", user.getName());
		assertEquals("13912345671", user.getMobilePhone());
		assertFalse(StringUtils.isNullOrEmpty(user.getToken()));
		UserManager.getInstance().setUser(user);

		final CountDownLatch updated = new CountDownLatch(1);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updated.countDown();
			}
		}, new IntentFilter("com.melrenia.android.safenavi.update_user"));
		Robolectric.buildIntentService(UpdateUserService.class).create().handleIntent();
		ServerTests.await(updated);
		User refreshed = UserManager.getInstance().getUser();
		assertTrue(refreshed != user);
		assertEquals("wangxm", refreshed.getUserName());
		assertEquals(user.getToken(), refreshed.getToken());
		assertFalse(refreshed.getIsVip());
	}
}
