/*
 * Builds a SwipeMenuListView whose creator gives every row two 100 px menu items, fills it with
 * three rows and lays it out in an Activity. A 140 px leftward drag on the second row leaves it
 * open by the full 200 px menu width. A tap inside the open menu then calls the listener with row
 * 1, the row's SwipeMenu and item index 1. Because the listener returns false, the row then
 * closes.
 */
package com.melrenia.android.view.swipemenulistview;

import static com.melrenia.android.AppRun.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A row swiped left shows its menu; a tap on an item reports the row and the item. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	@Test
	public void aTappedMenuItemReachesTheListenerWithItsRowAndIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (int i = 0; i < 2; i++) {
					SwipeMenuItem item = new SwipeMenuItem(activity);
					item.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));
					item.setWidth(100);
					menu.addMenuItem(item);
				}
			}
		});
		final Object[] clicked = new Object[3];
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = menu;
				clicked[2] = index;
				return false;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "杭州", "宁波", "温州" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// Nothing is scrolled, so the second child is row position 1; its first child is the
		// content view that slides left.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		View content = row.getChildAt(0);
		float y = (row.getTop() + row.getBottom()) / 2f;
		int right = list.getWidth();
		touch(list, MotionEvent.ACTION_DOWN, right - 10, y);
		// 140 px of travel is more than 100 px, half of the two items' 200 px.
		touch(list, MotionEvent.ACTION_MOVE, right - 150, y);
		touch(list, MotionEvent.ACTION_UP, right - 150, y);
		// Past half the menu's width the row stays open.
		assertEquals(-200, content.getLeft());

		// 50 px from the right edge lies in the last 100 px, the second item: with a width of 480
		// the items span 280–380 and 380–480, and 430 falls in the second.
		touch(list, MotionEvent.ACTION_DOWN, right - 50, y);
		touch(list, MotionEvent.ACTION_UP, right - 50, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicked[0]);
		// The menu passed is a plain SwipeMenu, not a subclass of it.
		assertSame(SwipeMenu.class, clicked[1].getClass());
		assertEquals(1, clicked[2]);
		// The listener returned false, so the menu closed.
		assertEquals(0, content.getLeft());
	}

}
