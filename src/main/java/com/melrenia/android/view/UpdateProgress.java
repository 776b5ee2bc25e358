/*
 * Only the XML constructor exists, and it forces the platform horizontal style attribute whatever
 * the layout passes.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 更新下载进度条：水平进度，0..100
 */
public class UpdateProgress extends ProgressBar {

    public UpdateProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
