/*
 * Registers and logs in a user through ServerTests, then runs UpdateUserService once and waits for
 * the update_user broadcast. A receiver on the test application counts a latch down on that
 * action, and the test then reads UserManager's user. The refreshed user must be a new object with
 * the same user name and token and no VIP flag.
 */
package com.melrenia.android.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.service.UpdateUserService;
import com.melrenia.android.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/** Register, log in and refresh against the replacement server, as the account screens do. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	@Test
	public void registeredUserLogsInAndIsRefreshed() throws Exception {
		ServerTests.register("13912345671", "wangxm", "王小明", "secret1");
		User user = ServerTests.logIn("wangxm", "secret1");
		assertEquals("王小明", user.getName());
		assertEquals("13912345671", user.getMobilePhone());
		// Login gives a non-empty token that the refresh must keep.
		assertFalse(StringUtils.isNullOrEmpty(user.getToken()));

		final CountDownLatch updated = new CountDownLatch(1);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updated.countDown();
			}
		}, new IntentFilter("com.melrenia.android.safenavi.update_user"));
		// The service is driven by Robolectric's controller, and the broadcast is awaited since it
		// may come later.
		Robolectric.buildIntentService(UpdateUserService.class).create().handleIntent();
		ServerTests.await(updated);
		User refreshed = UserManager.getInstance().getUser();
		// Reference inequality: the refresh replaced the stored user object.
		assertTrue(refreshed != user);
		assertEquals("wangxm", refreshed.getUserName());
		assertEquals(user.getToken(), refreshed.getToken());
		assertFalse(refreshed.getIsVip());
	}
}
