/*
 * A remark entry panel with a text field and cancel and confirm buttons. Cancel always dispatches
 * EVENT_CANCEL. Confirm dispatches EVENT_CONFIRM only when the trimmed text is non-empty;
 * otherwise it shows a toast. The caller reads the text with getRemark and clears it with init.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

public class RemarkView extends BaseLinearLayout {
    private EditText etRemark;
    private TextView tvCancel;
    private TextView tvSure;

    /**
     * Codes passed to dispatchViewClickEvent, so receivers can tell cancel from a valid confirm.
     */
    public final static int EVENT_CANCEL=0;
    public final static int EVENT_CONFIRM=1;

    public RemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemarkView(Context context) {
        super(context);
    }

    public RemarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        etRemark = findView(R.id.et_remark);
        tvCancel = findView(R.id.tv_cancel);
        tvSure = findView(R.id.tv_confirm);
    }

    @Override
    protected void initEvent() {
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.view_remark;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dispatchViewClickEvent(EVENT_CANCEL);
                break;
            case R.id.tv_confirm:
                // Trimming makes whitespace-only input count as empty: a toast is shown and no
                // event is sent.
                String value=etRemark.getText().toString().trim();
                if(StringUtils.isNullOrEmpty(value)){
                    ToastUtil.showShort(mContext,"备注不能为空");
                }else {
                    dispatchViewClickEvent(EVENT_CONFIRM);
                }

                break;
        }
    }

    /**
     * Clears the field so a reused panel starts empty.
     */
    public void init(){
        etRemark.setText("");
    }

    /**
     * Trimmed the same way as the check in onClick, so text accepted on confirm is never returned
     * blank.
     */
    public String getRemark(){
        return etRemark.getText().toString().trim();
    }
}
