package com.melrenia.android.bean.vo;

import android.graphics.Color;

/**
 * 一段带样式的文本：内容、字体大小、字体颜色、背景颜色与样式类型
 * <p>
 * type uses the style bits of SpanTextString (4 size, 8 colour, 16 bold, 32 italic, 64 bold
 * italic, 128 strike-through, 256 underline, 512 background); several styles are ORed together
 * with the 0x800 marker bit, e.g. 2068 = 0x800|16|4. SpanTextUtil applies them.
 */
public class SpanStringInfo {
    private String content;
    private int fontSize;
    private int fontColor;
    private int backColor;
    private int type;

    /**
     * 大号字体（SpanTextString 的默认大号）
     */
    public void bigSize() {
        fontSize = SpanTextString.DEFAULT_SIZE;
    }

    /**
     * 红色字体
     */
    public void redColor() {
        fontColor = Color.RED;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
