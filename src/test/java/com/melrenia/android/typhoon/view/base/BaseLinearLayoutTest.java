package com.melrenia.android.typhoon.view.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.view.RemarkView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourites' remark box reports its buttons to the listener by their event type. */
@RunWith(RobolectricTestRunner.class)
public class BaseLinearLayoutTest {

	@Test
	public void clicksReachTheListenerWithTheirType() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RemarkView remark = new RemarkView(activity);
		final List<Integer> types = new ArrayList<Integer>();
		remark.setOnViewClickListener(new BaseLinearLayout.OnViewClickListener() {
			@Override
			public void onViewClick(int position) {
				types.add(position);
			}
		});
		remark.findViewById(R.id.tv_cancel).performClick();
		remark.findViewById(R.id.tv_confirm).performClick(); // empty remark: refused
		((EditText) remark.findViewById(R.id.et_remark)).setText("公司");
		remark.findViewById(R.id.tv_confirm).performClick();
		assertEquals(2, types.size());
		assertEquals(RemarkView.EVENT_CANCEL, (int) types.get(0));
		assertEquals(RemarkView.EVENT_CONFIRM, (int) types.get(1));
	}
}
