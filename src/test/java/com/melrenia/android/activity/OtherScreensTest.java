/*
 * Opens each listed activity directly, with a trip mode set first, and checks that it stays open
 * and has inflated a known view. For MapTest it also waits until the app's log shows the keyword
 * search message.
 */
package com.melrenia.android.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.melrenia.android.AppRun;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.test.MapTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The screens no job leads to: declared, they open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * The class name labels each assertion, so a failure names the screen.
	 */
	private static void opens(Class<? extends Activity> cls, int viewId) {
		Activity a = AppRun.start(cls, null);
		assertFalse(cls.getSimpleName(), a.isFinishing());
		assertNotNull(cls.getSimpleName(), a.findViewById(viewId));
	}

	@Test
	public void openWithTheirLayouts() {
		NaviDataEngine.setTripMode(1);
		opens(FindPasswordActivity.class, R.id.iv_back);
		opens(UILoginActivity.class, R.id.tv_login);
		opens(TransactionHistoryActivity.class, R.id.iv_back);
		opens(RestoreDetailActivity.class, R.id.iv_back);
		opens(MapTest.class, R.id.mv_map);
		// its keyword search succeeds
		AppRun.waitFor(() -> ShadowLog.getLogsForTag("SafeNavi").stream().anyMatch(l -> l.msg.startsWith("关键字搜索成功")));
	}
}
