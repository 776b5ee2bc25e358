package com.melrenia.android.slicemap.util;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.slicemap.FileUtil;
import com.melrenia.android.slicemap.vo.ColorBatch;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 色标（图例）工具
 * <p>
 * A legend file (e.g. rainbows/wt_1_1.lz.txt, as the server gives it) is UTF-8 text with one
 * colour band per line: red, green and blue (0..255) and the band's label, separated by
 * whitespace, e.g. "0 236 236 小雨". Blank lines and lines starting with '#' are skipped.
 */
public class RainbowUtil {

	/**
	 * 读取色标文件
	 *
	 * @param filePath 本地色标文件路径
	 * @return the bands in file order; lines that are not a band are skipped, and an unreadable
	 *         file gives an empty list
	 */
	public static List<ColorBatch> getRainbow(String filePath) {
		List<ColorBatch> batches = new ArrayList<ColorBatch>();
		String text = FileUtil.getString(filePath);
		if (text == null) {
			Logger.d("色标读取错误:" + filePath);
			return batches;
		}
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\s+", 4);
			if (parts.length < 4) {
				Logger.d("色标格式错误:" + line);
				continue;
			}
			try {
				int r = Integer.parseInt(parts[0]);
				int g = Integer.parseInt(parts[1]);
				int b = Integer.parseInt(parts[2]);
				ColorBatch batch = new ColorBatch();
				batch.setColor(Color.rgb(r, g, b));
				batch.setLabel(parts[3]);
				batches.add(batch);
			} catch (NumberFormatException e) {
				Logger.d("色标格式错误:" + line);
			}
		}
		return batches;
	}

	/**
	 * 显示色标：每个色段一格，背景为色段颜色，文字为其标签
	 * <p>
	 * The holder's old cells are removed first. Cells share the holder's length equally along
	 * its orientation; the text is black on light colours and white on dark ones.
	 */
	public static void showColorBatch(LinearLayout holder, List<ColorBatch> batches) {
		holder.removeAllViews();
		if (batches == null) {
			return;
		}
		boolean horizontal = holder.getOrientation() == LinearLayout.HORIZONTAL;
		for (ColorBatch batch : batches) {
			TextView cell = new TextView(holder.getContext());
			cell.setText(batch.getLabel());
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			cell.setBackgroundColor(batch.getColor());
			cell.setTextColor(isLight(batch.getColor()) ? Color.BLACK : Color.WHITE);
			LinearLayout.LayoutParams lp = horizontal
					? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
					: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			holder.addView(cell, lp);
		}
	}

	private static boolean isLight(int color) {
		// Perceived brightness (ITU-R BT.601 weights) above the middle.
		int y = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return y >= 128;
	}
}
