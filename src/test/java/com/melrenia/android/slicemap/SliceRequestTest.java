package com.melrenia.android.slicemap;

import static org.junit.Assert.assertEquals;

import com.melrenia.android.ServerTests;
import com.melrenia.android.slicemap.callback.SliceMapInfoCallback;
import com.melrenia.android.slicemap.callback.StringCallback;
import com.melrenia.android.slicemap.vo.SliceMapInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/** The current radar and weather slices from the replacement server (the route screen's layers). */
@RunWith(RobolectricTestRunner.class)
public class SliceRequestTest {

	@Before
	public void startServer() throws Exception {
		ServerTests.start();
	}

	@Test
	public void currentSliceIsTheLatestAtOrBeforeTheTimeAsked() throws Exception {
		final CountDownLatch radarDone = new CountDownLatch(1);
		final String[] radar = new String[1];
		SliceRequest.getRadarNow("202606151033", "lonlat/href", new StringCallback() {
			@Override
			public void onSuccess(String result) {
				radar[0] = result;
				radarDone.countDown();
			}

			@Override
			public void onFailed(String errorMsg) {
				radar[0] = "failed: " + errorMsg;
				radarDone.countDown();
			}
		});
		ServerTests.await(radarDone);
		assertEquals("RADAR_202606151030_latlon.zip", radar[0]);

		final CountDownLatch weatherDone = new CountDownLatch(1);
		final Object[] weather = new Object[1];
		SliceRequest.getSliceMapInfoNow("202606151033", "3012/wt", new SliceMapInfoCallback() {
			@Override
			public void onSuccess(SliceMapInfo data) {
				weather[0] = data;
				weatherDone.countDown();
			}

			@Override
			public void onFailed(String msg) {
				weather[0] = msg;
				weatherDone.countDown();
			}
		});
		ServerTests.await(weatherDone);
		assertEquals("WT_202606151000.bin", ((SliceMapInfo) weather[0]).getFileName());
	}
}
