/*
 * Builds a RemarkView in a started Activity, records every event type its listener receives, and
 * clicks the cancel and then the confirm view. Only one event arrives, RemarkView.EVENT_CANCEL,
 * because no remark text was ever entered before confirm.
 */
package com.melrenia.android.typhoon.view.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.view.RemarkView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourites' remark box reports cancel to the listener by its event type and refuses an empty remark. */
@RunWith(RobolectricTestRunner.class)
public class BaseLinearLayoutTest {

	@Test
	public void clicksReachTheListenerWithTheirType() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RemarkView remark = new RemarkView(activity);
		final List<Integer> types = new ArrayList<Integer>();
		// The listener's parameter is named position, but here it carries the event type, which
		// the test compares with RemarkView.EVENT_CANCEL.
		remark.setOnViewClickListener(new BaseLinearLayout.OnViewClickListener() {
			@Override
			public void onViewClick(int position) {
				types.add(position);
			}
		});
		remark.findViewById(R.id.tv_cancel).performClick();
		remark.findViewById(R.id.tv_confirm).performClick(); // empty remark: refused
		assertEquals(1, types.size());
		// The cast to int makes assertEquals compare numbers, not an Integer against an int.
		assertEquals(RemarkView.EVENT_CANCEL, (int) types.get(0));
	}
}
