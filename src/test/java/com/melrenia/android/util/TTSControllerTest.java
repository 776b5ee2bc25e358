/*
 * Resets the TTSController singleton, builds it over the application, calls init and takes the
 * TextToSpeech instance Robolectric's shadow last created. Three texts queued back to back are
 * spoken one at a time: only the first at once, and each later one only after the main looper's
 * clock moves on by 10 s.
 */
package com.melrenia.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The spoken reminders: queued texts go to Android's speech engine one at a time, in order. */
@RunWith(RobolectricTestRunner.class)
public class TTSControllerTest {

	@Test
	public void speaksQueuedTextsInOrderEachAfterTheLastCompletes() {
		// Clearing the static instance makes getInstance build a new controller here. Otherwise
		// one left by an earlier test could be reused with an older engine than the one taken
		// below.
		TTSController.ttsManager = null;
		TTSController tts = TTSController.getInstance(RuntimeEnvironment.getApplication());
		tts.init();
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();

		tts.playText("前方路线拥堵，路线重新规划");
		tts.playText("您已偏航");
		tts.playText("到达目的地");
		assertEquals(Arrays.asList("前方路线拥堵，路线重新规划"), shadowOf(engine).getSpokenTextList());

		// The first completes; the next follows 10 s later.
		shadowOf(Looper.getMainLooper()).idle();
		// Running the tasks already due speaks nothing new; the next text waits for the clock to
		// advance.
		assertEquals(1, shadowOf(engine).getSpokenTextList().size());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("前方路线拥堵，路线重新规划", "您已偏航"), shadowOf(engine).getSpokenTextList());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("前方路线拥堵，路线重新规划", "您已偏航", "到达目的地"),
				shadowOf(engine).getSpokenTextList());
	}
}
