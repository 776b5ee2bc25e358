/*
 * Builds one SpannableStringBuilder from a list of styled text segments. Each segment becomes a
 * SpannableString, and the spans chosen by its type or style code cover its whole length.
 * getSpanString reads a SpanStringInfo code in one of three ways. A few exact values each pick one
 * span. A value with bit 0x800 set goes to the mask overload of getMultiSpanText. Any other value
 * gets a font-size span. getSpanString2 sends every SpanTextString through the other overload.
 * Segments are appended in list order, so the output text is their concatenation.
 */
package com.melrenia.android.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.melrenia.android.bean.vo.SpanStringInfo;
import com.melrenia.android.bean.vo.SpanTextString;

import java.util.List;

/**
 * 功能：根据样式信息生成带格式的文本
 * 
 */

public class SpanTextUtil {
	/**
	 * 
	 * 功能描述: 按每段的样式类型拼接成带格式的文本
	 * 
	 */
	public static SpannableStringBuilder getSpanString(
			List<SpanStringInfo> list) {
		// Segments are appended here in list order; an empty list gives an empty builder.
		SpannableStringBuilder spStr = new SpannableStringBuilder();
		SpannableString ss;
		for (SpanStringInfo item : list) {
			ss = new SpannableString(item.getContent());
			// Single styles are matched with ==, so a combined value such as 12 (4 | 8) equals
			// none of these codes and, with bit 0x800 clear, reaches the final else and gets only
			// the font size; a value like 0x810 fails every exact test and reaches the mask
			// branch.
			if (item.getType() == 4) {
				// Each span runs from 0 to the segment length with SPAN_EXCLUSIVE_EXCLUSIVE, so
				// text later inserted at either edge does not take the style.
				ss.setSpan(
						new AbsoluteSizeSpan(item.getFontSize()), 0, item
								.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (item.getType() == 8) {
				ss.setSpan(
						new ForegroundColorSpan(item.getFontColor()), 0, item
								.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (item.getType() == 512) {
				ss.setSpan(
						new BackgroundColorSpan(item.getBackColor()), 0, item
								.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (item.getType() == 16) {
				ss.setSpan(
						new StyleSpan(Typeface.BOLD), 0,
						item.getContent().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (item.getType() == 32) {
				ss.setSpan(
						new StyleSpan(Typeface.ITALIC), 0, item
								.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if (item.getType() == 64) {
				ss.setSpan(
						new StyleSpan(Typeface.BOLD_ITALIC), 0, item
								.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (item.getType() == 128) {
				ss.setSpan(
						new StrikethroughSpan(), 0, item
								.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (item.getType() == 256) {
				ss.setSpan(
						new UnderlineSpan(), 0, item
								.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} 
			else if ((item.getType() & 0x800) == 0x800) {
				// 多种样式组合
				ss = getMultiSpanText(item);
			}
			else {
				// Any other code, 0 included, gets only the font-size span.
				ss.setSpan(
						new AbsoluteSizeSpan(item.getFontSize()), 0, item
								.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			spStr.append(ss);
		}
		return spStr;
	}

	
	/**
	 * Treats the type as a bit mask whose bits have the same values as the exact codes in
	 * getSpanString, adding one span per set bit; 0x800 itself is not tested here. For example
	 * 0x910 sets 0x10 and 0x100 and yields bold plus underline.
	 */
	public static SpannableString getMultiSpanText(SpanStringInfo item) {
		SpannableString ss;
		ss = new SpannableString(item.getContent());
		
		if ((item.getType() & 4)==4)
			ss.setSpan(
					new AbsoluteSizeSpan(item.getFontSize()), 0, item
							.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getType() & 8)==8)
			ss.setSpan(
					new ForegroundColorSpan(item.getFontColor()), 0, item
							.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getType() & 0x200)==0x200)
			ss.setSpan(
					new BackgroundColorSpan(item.getBackColor()), 0, item
							.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getType() & 0x10)==0x10)
			ss.setSpan(
					new StyleSpan(Typeface.BOLD), 0,
					item.getContent().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getType() & 0x20)==0x20)
			ss.setSpan(
					new StyleSpan(Typeface.ITALIC), 0, item
							.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getType() & 0x40)==0x40)
			ss.setSpan(
					new StyleSpan(Typeface.BOLD_ITALIC), 0, item
							.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getType() & 0x100)==0x100)
			ss.setSpan(
					new UnderlineSpan(), 0, item
							.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getType() & 0x80)==0x80)
			ss.setSpan(
					new StrikethroughSpan(), 0, item
							.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		return ss;
	}
	
	
	/**
	 * Unlike getSpanString, every item goes through the mask overload, so there is no single-code
	 * or fallback branch.
	 */
	public static SpannableStringBuilder getSpanString2(
			List<SpanTextString> list) {
		SpannableStringBuilder spStr = new SpannableStringBuilder();
		SpannableString ss;
		for (SpanTextString item : list) {
			ss=getMultiSpanText(item);
			spStr.append(ss);
		}
		return spStr;
	}

	/**
	 * Size and foreground color are applied to every segment whatever its style. The style mask
	 * then adds background, bold, italic, bold-italic, underline and strikethrough by the same bit
	 * values as the SpanStringInfo overload. Setting 0x10 and 0x20 together adds two separate
	 * StyleSpans rather than one bold-italic span.
	 */
	public static SpannableString getMultiSpanText(SpanTextString item) {
		SpannableString ss;
		String tstr=item.getText();
		ss = new SpannableString(tstr);
		
		// 字号和字体颜色总是设置
		ss.setSpan(
				new AbsoluteSizeSpan(item.getFontSize()), 0, tstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ss.setSpan(
				new ForegroundColorSpan(item.getFontColor()), 0, tstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getStyle() & 0x200)==0x200)
			ss.setSpan(
					new BackgroundColorSpan(item.getBackColor()), 0, tstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getStyle() & 0x10)==0x10)
			ss.setSpan(
					new StyleSpan(Typeface.BOLD), 0,
					tstr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getStyle() & 0x20)==0x20)
			ss.setSpan(
					new StyleSpan(Typeface.ITALIC), 0, tstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getStyle() & 0x40)==0x40)
			ss.setSpan(
					new StyleSpan(Typeface.BOLD_ITALIC), 0, tstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getStyle() & 0x100)==0x100)
			ss.setSpan(
					new UnderlineSpan(), 0, tstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getStyle() & 0x80)==0x80)
			ss.setSpan(
					new StrikethroughSpan(), 0, tstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if ((item.getStyle() & 0x400)==0x400){
			//TODO 未处理delete line
		}
		
		
		return ss;
	}
}
