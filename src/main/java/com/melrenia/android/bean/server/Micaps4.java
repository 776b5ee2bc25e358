/*
 * Parses a text grid into header fields and a flat float array. inputData walks the words of every
 * non-empty line in order. Positions 1 to 22 form the header: a fixed first word, time, intervals,
 * corner coordinates and the column and row counts. Later words fill values, lngCount per row. If
 * the end latitude exceeds the start latitude, the two are swapped and inverLatOrder reverses the
 * rows afterwards. The two string loaders turn GBK text into one newline-joined string for
 * inputData, and the accessors expose the parsed state.
 */
package com.melrenia.android.bean.server;

import com.melrenia.android.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Micaps4 {
	/**
	 * Word positions 1 to 22 are header fields; from position 23 on, every word is a grid value.
	 */
	private int headerCount = 23;
	private String title;
	private int type;
	private int month = 0;
	private int day = 0;

	private int hour = 0;
	/**
	 * These defaults stand until inputData overwrites them; the counts stay 0 and values stays
	 * null until a header reaches its grid size.
	 */
	private float startLng = 60;
	private float startLat = 60;
	private float endLng = 150;
	private float endLat = -10;
	private float lngInterval = 0.25f;
	private float latInterval = 0.25f;
	private int lngCount = 0;
	private int latCount = 0;
	/**
	 * Set when the input's start latitude was below its end latitude, so the rows must be reversed
	 * after parsing.
	 */
	private boolean isInvertLat = false;
	private float[] values;


	/**
	 * Header fields are counted across words, not per line. The method returns false for a
	 * wrong first word, a failed grid size check, a header that ends before the grid size, or any
	 * other exception, which is logged.
	 */
	public boolean inputData(String inputString) {
		try {
			// Newlines become the split marker and carriage returns are dropped, so LF and CRLF
			// input split the same way; a literal '|' already in the text also splits a line.
			inputString = inputString.replace("\n", "|");
			inputString = inputString.replace("\r", "");

			List<String> lines = strSplit(inputString, "|");
			int dataIndex = 0;
			// lineIndex counts header words across all lines, starting at 1; dataIndex counts grid
			// slots used so far.
			int lineIndex = 1;
			for (int index = 0; index < lines.size(); index++) {
				String line = lines.get(index);
				if (line == null || line.trim().isEmpty())
					continue;
				// Shortens runs of spaces; any empty words left by longer runs are skipped below.
				line = line.replace("   ", " ").replace("  ", " ")
						.replace("\r", " ");
				List<String> words = strSplit(line, " ");
				// strSplit returns null when the line holds no space, so a one-word line is
				// treated as a single word.
				if (words == null)
					words = Collections.singletonList(line);
				for (int i = 0; i < words.size(); i++) {
					String word = words.get(i);
					if (word == null || word.trim().isEmpty())
						continue;
					if (lineIndex < headerCount) {
						// Positions 4, 8 and 18 to 22 are counted but not stored.
						switch (lineIndex) {
						case 1:
							if (!word.equalsIgnoreCase("diamond")) {
								return false;
							}
							break;
						case 2:
							type = Integer.parseInt(word);
							break;
						case 3:
							title = (word);
							break;
						case 4:
							break;
						case 5:
							month = (Integer.valueOf(word));
							break;
						case 6:
							day = (Integer.valueOf(word));
							break;
						case 7:
							hour = (Integer.valueOf(word));
							// Out-of-range time parts are reset only after the hour is read: month
							// 13 becomes 1, day 32 becomes 1, hour 24 becomes 0, while zero or
							// negative values pass unchanged.
							if (month > 12) {
								month = 1;
							}
							if (day > 31) {
								day = 1;
							}

							if (hour > 23) {
								hour = 0;
							}
							break;
						case 8:
							break;
						case 9:
							// a decimal value here is already the longitude interval
							if (word.indexOf(".") == -1)
								break;
							// Falls into case 10 with the counter already advanced, so with the
							// increment after the switch this word uses up positions 9 and 10; for
							// example '0.25' here sets lngInterval and the next word is read as
							// the latitude interval.
							lineIndex++;
						case 10:
							this.lngInterval = (Float.parseFloat(word));
							// Intervals are kept as magnitudes: -0.25 becomes 0.25.
							if (this.lngInterval < 0) {
								this.lngInterval = 0 - this.lngInterval;
							}
							break;
						case 11:
							this.latInterval = (Float.parseFloat(word));
							if (this.latInterval < 0) {
								this.latInterval = 0 - this.latInterval;
							}
							break;
						case 12:
							this.startLng = (Float.valueOf(word));
							break;
						case 13:
							this.endLng = (Float.valueOf(word));
							break;
						case 14:
							this.startLat = (Float.valueOf(word));
							break;
						case 15:
							this.endLat = (Float.valueOf(word));
							// Keeps startLat as the larger latitude: start 10 and end 60 become
							// start 60 and end 10, with isInvertLat set.
							if (this.endLat > this.startLat) {
								this.endLat = this.startLat;
								this.startLat = Float.parseFloat(word);
								this.isInvertLat = true;
							}
							break;
						case 16:
							this.lngCount = Integer.valueOf(word);

							break;
						case 17:
							this.latCount = Integer.valueOf(word);
							// Multiplied as long so a large pair of counts cannot wrap before the
							// size check.
							long gridSize = (long) this.latCount * this.lngCount;
							// every grid value takes at least one character of the input
							if (this.latCount < 0 || this.lngCount < 0
									|| gridSize > inputString.length()) {
								return false;
							}
							// The cast stays in int range because gridSize did not exceed the
							// input string's length.
							this.values = new float[(int) gridSize];
							break;
						case 18:
							break;
						case 19:
							break;
						case 20:
							break;
						case 21:
							break;
						case 22:
							break;
						default:
							break;
						}
						// Advances after every header word, including ignored ones.
						lineIndex++;
					} else {
						try {
							// Words beyond latCount*lngCount are ignored.
							if (dataIndex < this.values.length) {
								if (word == null || word.trim().equals("")) {
									values[dataIndex++] = 9999f;
									System.out.println("\u05b5:" + word);
								} else {
									// dataIndex is advanced before parseFloat runs, so a word that
									// fails to parse leaves 0 in its slot and the next value still
									// lands in the following slot.
									values[dataIndex++] = Float
											.parseFloat(word);
								}
							}
						} catch (Exception ex) {
							// Per-value errors are only printed; parsing carries on with the next
							// word.
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getLocalizedMessage());
			return false;
		}
		// Runs whenever the latitudes were swapped and values exist.
		if (isInvertLat && values != null) {
			inverLatOrder();
		}
		// A data section shorter than the grid still returns true, with the unfilled slots left at
		// 0.
		return values != null;
	}

	/**
	 * Reverses the row order: row i of the result takes row latCount-1-i, so with 3 rows the last
	 * row becomes the first. Requires values to be set; index pairs outside the array are skipped,
	 * leaving 0 there.
	 */
	public void inverLatOrder() {
		float[] tval = new float[values.length];
		for (int i = this.latCount - 1; i >= 0; i--) {
			for (int j = 0; j < this.lngCount; j++) {
				int oi = i * this.lngCount + j;
				int ni = (this.latCount - 1 - i) * this.lngCount + j;
				if (oi < tval.length && ni < tval.length) {
					tval[oi] = this.values[ni];
				}
			}
		}
		this.values = tval;
	}

	/**
	 * Splits on every occurrence of ch, keeping empty pieces: 'a|b|' gives ['a','b','']. Only one
	 * character is skipped after each match, so ch acts as a single character. Returns null rather
	 * than a one-element list when ch is absent.
	 */
	public static List<String> strSplit(String src, String ch) {
		List<String> ret = null;
		if (src.indexOf(ch) >= 0) {
			ret = new ArrayList<String>(150);
			int idx = 0;
			while ((idx = src.indexOf(ch)) >= 0) {
				ret.add(src.substring(0, idx));
				src = src.substring(idx + 1);
			}
			ret.add(src);
		}
		return ret == null ? null : ret;
	}

	/**
	 * Reads the whole stream as GBK text and ends every line with '\n' whatever its original
	 * terminator. The stream is closed in every case, and the result is null if reading fails.
	 */
	public String string(InputStream inputStream) {
		BufferedReader reader = null;
		String result = null;
		try {
			StringBuilder sBuilder = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));

			String inputText = "";

			while ((inputText = reader.readLine()) != null) {
				byte[] bytes = inputText.getBytes("GBK");
				inputText = new String(bytes, "GBK");
				sBuilder.append(inputText);
				sBuilder.append("\n");
			}
			result = sBuilder.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Path variant of the stream loader: returns null when the path is not an existing regular
	 * file or reading fails.
	 */
	private String string(String fileName) {
		String results = null;
		File file = new File(fileName);
		if (file.exists() && file.isFile()) {
			BufferedReader reader = null;
			BufferedInputStream stream = null;
			try {
				stream = new BufferedInputStream(new FileInputStream(file));
				StringBuilder sBuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(stream,
						"gbk"));
				String emp = "";
				while ((emp = reader.readLine()) != null) {
					sBuilder.append(emp);
					sBuilder.append("\n");
				}
				results = sBuilder.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return results;
	}

	/**
	 * Loads a local file with the path loader, parses it and prints how many grid slots were
	 * allocated.
	 */
	public static void main(String[] args) {
		Micaps4 m4 = new Micaps4();
		String str = m4
				.string("/Users/user/Downloads/201312260500.000");
		m4.inputData(str);
		System.out.println(m4.values.length);
	}

	public float getEndLat() {
		return endLat;
	}

	public void setEndLat(float endLat) {
		this.endLat = endLat;
	}

	public float getEndLng() {
		return endLng;
	}

	public void setEndLng(float endLng) {
		this.endLng = endLng;
	}

	public float getStartLng() {
		return startLng;
	}

	public void setStartLng(float startLng) {
		this.startLng = startLng;
	}

	public float getStartLat() {
		return startLat;
	}

	public void setStartLat(float startLat) {
		this.startLat = startLat;
	}

	/**
	 * Returns the internal array itself, so changes the caller makes show up here.
	 */
	public float[] getValues() {
		return values;
	}

	public float getLatInterval() {
		return latInterval;
	}

	public void setLatInterval(float latInterval) {
		this.latInterval = latInterval;
	}

	public int getLngCount() {
		return lngCount;
	}

	public void setLngCount(int lngCount) {
		this.lngCount = lngCount;
	}

	public int getLatCount() {
		return latCount;
	}

	public void setLatCount(int latCount) {
		this.latCount = latCount;
	}

	public float getLngInterval() {
		return lngInterval;
	}

	public void setLngInterval(float lngInterval) {
		this.lngInterval = lngInterval;
	}

	/**
	 * Replaces the grid without checking it against latCount and lngCount.
	 */
	public void setValues(float[] values) {
		this.values = values;
	}

	/**
	 * Points print as (lat,lng) and values comma-separated; the trailing comma is removed only
	 * when there is at least one value.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{start:(").append(startLat).append(",")
				.append(startLng).append("),");
		builder.append("end:(").append(endLat).append(",").append(endLng)
				.append("),");
		builder.append("title:").append(title).append(",type:").append(type)
				.append(",");
		builder.append("values:[");
		if (values != null && values.length > 0) {

			for (float value : values) {
				builder.append(value).append(",");
			}
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("]}");
		return builder.toString();
	}
}
