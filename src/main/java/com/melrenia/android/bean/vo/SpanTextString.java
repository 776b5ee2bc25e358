/*
 * Describes a piece of text and the display styles to apply to it, gathered through chainable
 * setters that each return this. Each style is one bit in mStyle; the value setters also store the
 * size, color, background color or image number that goes with their bit, and readers check
 * getStyle for a bit before using the matching value.
 */
package com.melrenia.android.bean.vo;

/**
 * TextView自定义多种显示
 */
public class SpanTextString {

    //默认颜色值
    public static final int DEFAULT_COLOR = 0;
    //默认字体大小-大号
    public static final int DEFAULT_SIZE = 20;

    //字体大小样式
    public static final int FONT_SIZE = 4;
    //字体颜色样式
    public static final int FONT_COLOR = 8;
    //加粗样式
    public static final int BOLD = 16;
    //斜体样式
    public static final int ITALIC = 32;
    //斜体加粗样式
    public static final int BOLD_ITALIC = 64;
    //删除线
    public static final int DELETE_LINE = 128;
    //下划线
    public static final int UNDER_LINE = 256;
    //背景颜色
    public static final int BACK_COLOR = 512;
    //加入图片
    public static final int IMAGE = 1024;

    //设置的文本
    private String text;
    //设置的样式
    private int mStyle = 0; //默认为0,和设置没有关系

    /**
     * backColor and image have no default and read as 0 until their setters run, which also set
     * their style bits.
     */
    private int backColor;
    private int fontColor = DEFAULT_COLOR;
    private int fontSize = DEFAULT_SIZE;
    private int image;

    public SpanTextString(String text) {
        this.text = text;
    }

    //设置字体的大小
    public SpanTextString fontSize(int fontSize) {
        // Sets one bit without touching the others; the style constants are distinct powers of
        // two, so fontSize(18) then isBold(true) leaves mStyle at 4 | 16 = 20.
        mStyle |= FONT_SIZE;
        this.fontSize = fontSize;
        return this;
    }

    //设置字体的颜色
    public SpanTextString fontColor(int fontColor) {
        mStyle |= FONT_COLOR;
        this.fontColor = fontColor;
        return this;
    }

    //设置加粗样式
    public SpanTextString isBold(boolean isBold) {
        if (isBold) {
            mStyle |= BOLD;
        } else {
            // Clears only the BOLD bit; BOLD_ITALIC is a separate bit, so turning bold off does
            // not undo an earlier isBoldItalic(true).
            mStyle &= ~BOLD;
        }
        return this;
    }

    //设置斜体样式
    public SpanTextString isItalic(boolean isItalic) {
        if (isItalic) {
            mStyle |= ITALIC;
        } else {
            mStyle &= ~ITALIC;
        }
        return this;
    }

    //设置加粗和斜体
    public SpanTextString isBoldItalic(boolean isBoldItalic) {
        if (isBoldItalic) {
            mStyle |= BOLD_ITALIC;
        } else {
            mStyle &= ~BOLD_ITALIC;
        }
        return this;
    }

    //是否具备删除线
    public SpanTextString isDeleteLine(boolean isDelete) {
        if (isDelete) {
            mStyle |= DELETE_LINE;
        } else {
            mStyle &= ~DELETE_LINE;
        }
        return this;
    }

    //设置下划线
    public SpanTextString isUnderLine(boolean isUnderLine) {
        if (isUnderLine) {
            mStyle |= UNDER_LINE;
        } else {
            mStyle &= ~UNDER_LINE;
        }
        return this;
    }

    //设置背景颜色
    public SpanTextString backColor(int backColor) {
        mStyle |= BACK_COLOR;
        this.backColor = backColor;
        return this;
    }

    public SpanTextString image(int image) {
        // As with the other value setters, this bit is only ever set, never cleared, so a later
        // call just replaces the stored image number.
        mStyle |= IMAGE;
        this.image = image;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getStyle() {
        return mStyle;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getImage() {
        return image;
    }
}
