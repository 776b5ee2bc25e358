/*
 * Writes a small legend file to a temporary folder and reads it with RainbowUtil.getRainbow. Of
 * its five lines, only the two made of three colour numbers and a label become bands; the "#"
 * line, the blank line and "bad line" yield nothing. A missing file gives an empty list rather
 * than an error. showColorBatch then refills a LinearLayout with one TextView per band, backed by
 * the band's colour, carrying its label, and with a text colour that contrasts with it.
 */
package com.melrenia.android.slicemap.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.slicemap.vo.ColorBatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A downloaded legend file read into colour bands and shown in the legend strip. */
@RunWith(RobolectricTestRunner.class)
public class RainbowUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheBandsAndShowsOneCellEach() throws Exception {
		File legend = tmp.newFile("wt_1_1.lz.txt");
		Files.write(legend.toPath(), ("# 天气现象\n"
				+ "255 255 255 晴\n"
				+ "\n"
				+ "0 0 255 大雨 暴雨\n"
				+ "bad line\n").getBytes(StandardCharsets.UTF_8));
		List<ColorBatch> batches = RainbowUtil.getRainbow(legend.getAbsolutePath());
		assertEquals(2, batches.size());
		assertEquals(Color.rgb(0, 0, 255), batches.get(1).getColor());
		// Everything after the third number is the label, so a label with a space inside stays
		// whole.
		assertEquals("大雨 暴雨", batches.get(1).getLabel());
		assertEquals(0, RainbowUtil.getRainbow(new File(tmp.getRoot(), "missing.txt").getPath()).size());

		LinearLayout holder = new LinearLayout(RuntimeEnvironment.getApplication());
		// The holder starts with one unrelated view; a count of two afterwards shows it was
		// replaced, not kept beside the bands.
		holder.addView(new TextView(holder.getContext()));
		RainbowUtil.showColorBatch(holder, batches);
		assertEquals(2, holder.getChildCount());
		TextView dark = (TextView) holder.getChildAt(1);
		assertEquals("大雨 暴雨", dark.getText().toString());
		assertEquals(Color.rgb(0, 0, 255), ((ColorDrawable) dark.getBackground()).getColor());
		// The blue band gets white text and the white band black text, so each label stays
		// readable against its background.
		assertEquals(Color.WHITE, dark.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) holder.getChildAt(0)).getCurrentTextColor());
	}
}
