/*
 * Builds an XListView in a Robolectric activity and counts how often onRefresh fires as synthetic
 * drags run and stopRefresh is called. Each pull sends a down, two moves and an up through
 * dispatchTouchEvent. It then idles the main looper so posted work finishes before the assertion
 * reads the counter.
 */
package com.melrenia.android.view.xListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The history lists refresh when pulled down far enough, once at a time, until stopRefresh. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	@Test
	public void pullingDownRefreshesOnceUntilStopped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		// A one-element array lets the anonymous listener bump a counter that the test can still
		// read afterwards.
		final int[] refreshes = { 0 };
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}

			@Override
			public void onLoadMore() {
			}
		});
		list.setPullLoadEnable(false);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "充值 10 元", "充值 20 元" }));
		activity.setContentView(list);
		// Runs the main-thread work that setContentView posted, such as layout, so the list has
		// its size before any touch arrives.
		shadowOf(Looper.getMainLooper()).idle();

		pull(list, 20); // a short pull does nothing
		assertEquals(0, refreshes[0]);
		list.showRefresh(); // shows the header only
		assertEquals(0, refreshes[0]);
		list.stopRefresh();
		pull(list, 400);
		assertEquals(1, refreshes[0]);
		pull(list, 400); // still refreshing
		assertEquals(1, refreshes[0]);
		list.stopRefresh();
		pull(list, 400);
		assertEquals(2, refreshes[0]);
	}

	private static void pull(XListView list, float distance) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// The move goes in two steps, half way and then all the way; for a distance of 400 the y
		// values are 10, 210, 410, and the up is at 410.
		touch(list, MotionEvent.ACTION_MOVE, 10 + distance / 2);
		touch(list, MotionEvent.ACTION_MOVE, 10 + distance);
		touch(list, MotionEvent.ACTION_UP, 10 + distance);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(XListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and x stays at 10, so only y changes between
		// events.
		MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
