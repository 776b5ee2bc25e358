/*
 * Calls two JSON parsers through anonymous callbacks whose handlers do nothing.
 * ConsumeHistoryCallback.translate reads a history list whose costTime arrives as a "/Date(ms)/"
 * string. ConsumeHistory also takes the same count as plain text or null, as the database hands it
 * back. SliceMapInfoCallback.transform picks one entry out of a list by its IsNow flag.
 */
package com.melrenia.android.serve.vo;

import static org.junit.Assert.assertEquals;

import com.melrenia.android.serve.callback.ConsumeHistoryCallback;
import com.melrenia.android.slicemap.callback.SliceMapInfoCallback;
import com.melrenia.android.slicemap.vo.SliceMapInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's JSON read into the beans as the callbacks parse it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBeanTest {

	@Test
	public void historyTimeIsReadFromTheServerAndFromTheDatabase() {
		List<ConsumeHistory> list = new ConsumeHistoryCallback() {
			@Override
			public void onSuccess(int code, String msg, String requestId, List<ConsumeHistory> t) {
			}

			@Override
			public void onFailed(int code, String msg, String requestId) {
			}
		}.translate("[{\"id\":3,\"costItem\":\"VIP 1个月\",\"costNumber\":25.0,"
				+ "\"costTime\":\"/Date(1500000000000)/\"}]");
		// The digits inside "/Date(1500000000000)/" come back as the long 1500000000000
		// milliseconds.
		assertEquals(1500000000000L, list.get(0).getCostTime());
		assertEquals(25.0f, list.get(0).getCostNumber(), 0);
		// DBUtil hands the stored number back as text.
		ConsumeHistory stored = new ConsumeHistory();
		stored.setCostTime("1500000000000");
		assertEquals(1500000000000L, stored.getCostTime());
		stored.setCostTime(null);
		// A null stored time reads as 0 rather than throwing.
		assertEquals(0, stored.getCostTime());
	}

	@Test
	public void theSliceMarkedNowIsPicked() {
		SliceMapInfo info = new SliceMapInfoCallback() {
			@Override
			public void onSuccess(SliceMapInfo result) {
			}

			@Override
			public void onFailed(String msg) {
			}
		}.transform("[{\"FileName\":\"a_latlon.zip\",\"IsNow\":false},"
				+ "{\"FileName\":\"b_latlon.zip\",\"IsNow\":true}]");
		// The second entry wins because only it has IsNow true; being first in the list does not
		// make a_latlon.zip the pick.
		assertEquals("b_latlon.zip", info.getFileName());
	}
}
