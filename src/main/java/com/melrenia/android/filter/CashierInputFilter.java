package com.melrenia.android.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入过滤：只能输入数字和一个小数点，小数点后最多两位
 */
public class CashierInputFilter implements InputFilter {

	private static final Pattern MONEY = Pattern.compile("\\d*(\\.\\d{0,2})?");

	/**
	 * Accepts the edit when the text it would give is still an amount ("12", "12.", "12.34",
	 * "."); otherwise the edit is refused and the text stays as it was.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (MONEY.matcher(result).matches()) {
			return null;
		}
		return dest.subSequence(dstart, dend);
	}
}
