/*
 * Puts a SearchView with three pass points into an Activity and sends synthetic touches to its
 * DragSortListView through AppRun.touch. A press that moves straight away starts no drag, so no
 * swap is reported. A press held past the system long-press timeout and then moved onto the third
 * row reports onItemSwap(0, 2) to the form's listener.
 */
package com.melrenia.android.view.draglistview;

import static com.melrenia.android.AppRun.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.view.SearchView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pass points on the route form are reordered by dragging one to a new place. */
@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

	@Test
	public void aLongPressedPassPointDroppedOnAnotherReportsBothPlaces() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SearchView form = new SearchView(activity, null);
		activity.setContentView(form);
		// A resizable copy is passed, because a list from Arrays.asList cannot grow or shrink.
		form.initUI("起点", "终点", new ArrayList<String>(Arrays.asList("甲", "乙", "丙")));
		// -1 in both slots means onItemSwap has not been called.
		final int[] swap = { -1, -1 };
		form.setOnViewClickListener(new SearchView.OnViewClickListener() {
			@Override
			public void onViewClick(int type, int pos) {
			}

			@Override
			public void onItemSwap(int from, int to) {
				swap[0] = from;
				swap[1] = to;
			}

			@Override
			public void onLineSelect(String pois) {
			}
		});
		// Running the main looper lets layout finish, so the rows have real top and bottom
		// positions.
		shadowOf(Looper.getMainLooper()).idle();
		DragSortListView list = (DragSortListView) form.findViewById(R.id.lv_pass_point);
		View first = list.getChildAt(0);
		View third = list.getChildAt(2);
		float x = 2;
		// The middle of a row: a row from 0 to 100 px gives 50.
		float from = (first.getTop() + first.getBottom()) / 2f;
		float to = (third.getTop() + third.getBottom()) / 2f;

		// Moved at once, without the long press, it is no drag.
		touch(list, MotionEvent.ACTION_DOWN, x, from);
		touch(list, MotionEvent.ACTION_MOVE, x, to);
		touch(list, MotionEvent.ACTION_UP, x, to);
		// Letting a second pass runs anything the first gesture scheduled, so a late drag could
		// not slip past the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertArrayEquals(new int[] { -1, -1 }, swap);

		touch(list, MotionEvent.ACTION_DOWN, x, from);
		// Held 50 ms longer than the long-press timeout; with a 500 ms timeout the clock advances
		// 550 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(list, MotionEvent.ACTION_MOVE, x, to);
		touch(list, MotionEvent.ACTION_UP, x, to);
		// Both places are list positions: the first row, 0, dropped on the third, 2.
		assertArrayEquals(new int[] { 0, 2 }, swap);
	}

}
