/*
 * A speech recognition dialog driven through TTSController. showDialog inflates the views,
 * registers this object as the recognizer listener and starts listening. Recognizer callbacks then
 * switch among a waiting screen, a recognizing screen and an error screen, tracked in mType.
 * Partial results accumulate in mResultString. On the last result the dialog closes and the text
 * goes to the registered OnRecognizerListener.
 */
package com.melrenia.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.util.VoiceUtil;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * 语音识别Dialog
 */
public class RecognizerDialog implements View.OnClickListener, TTSController.OnRecognizerListener {
    /**
     * mType decides what the finish button does in onClick.
     */
    private static final int TYPE_RECOGNIZER = 0;   //等待识别
    private static final int TYPE_ERROR = 1;        //错误
    private static final int TYPE_RECOGNIZERING = 2; //正在识别
    private int mType = TYPE_RECOGNIZER;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View mView;
    private TTSController mRecognizerUtil;
    private TextView tvTitle;
    private TextView tvFinish;
    private TextView tvCancel;
    private TextView tvInfo;
    private ImageView ivLevel;
    private ImageView ivError;
    private ImageView ivPhone;
    private ProgressBar pbBar;
    private OnRecognizerListener mListener;

    /**
     * Collects text across successive onResult calls. showStart clears it, so a retry does not
     * keep text from the earlier attempt.
     */
    private StringBuilder mResultString = new StringBuilder();

    private Context mContext;

    public RecognizerDialog(Context context, TTSController recognizerUtil) {
        this.mContext = context;
        mRecognizerUtil = recognizerUtil;
    }

    /**
     * Each call builds a new builder, view and dialog. The show*, updateVoiceLevel and findView
     * methods use the views assigned here, so this must run first.
     */
    public void showDialog() {
        builder = new AlertDialog.Builder(mContext);
        mView = LayoutInflater.from(mContext).inflate(R.layout.recognizer_dialog, null);
        tvTitle = findView(R.id.tv_voice_title);
        tvInfo = findView(R.id.tv_voice_info);
        tvFinish = findView(R.id.tv_voice_finish);
        tvCancel = findView(R.id.tv_voice_cancel);
        ivLevel = findView(R.id.iv_voice_level);
        ivError = findView(R.id.iv_voice_error);
        ivPhone = findView(R.id.iv_voice_phone);
        pbBar = findView(R.id.pb_voice);
        initEvent();
        builder.create();
        // show() creates and displays the dialog. The next line then replaces its content with the
        // inflated recognizer layout.
        dialog = builder.show();
        dialog.setContentView(mView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The listener is registered before recognition starts, so volume, result and error
        // callbacks reach this dialog.
        mRecognizerUtil.setOnRecognizerListener(this);
        mRecognizerUtil.startRecognizer();
        showStart();
    }

    private void initEvent() {
        tvFinish.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public void updateVoiceLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            // Looks up a drawable named "voice" plus the level by name. onVolumeChanged supplies
            // levels 1 to 7 for volumes 0 to 30.
            int id = mContext.getResources().getIdentifier("voice" + level, "drawable", mContext.getPackageName());
            ivLevel.setImageResource(id);
        }
    }

    public void dimissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Setting the field to null turns later dismiss and updateVoiceLevel calls into
            // no-ops.
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        Logger.d("voice clicked: " + mType);
        switch (v.getId()) {
            case R.id.tv_voice_finish:
                // In the waiting state, "finish" stops the microphone and shows the progress
                // screen. In the error state the same button restarts listening. While
                // recognizing, a tap does nothing.
                if (mType == TYPE_RECOGNIZER) {
                    //关闭麦克风
                    showRecognizer();
                    mRecognizerUtil.stopRecognizer();
                } else if (mType == TYPE_ERROR) {
                    //重新识别
                    showStart();
                    mRecognizerUtil.startRecognizer();
                }
                break;
            case R.id.tv_voice_cancel:
                //取消
                mRecognizerUtil.cancelRecognizer();
                dimissDialog();
                break;

            default:
                break;
        }
    }

    public void showError(String errorMsg) {
        tvTitle.setText("出错");
        tvFinish.setText("重试");
        // A null or whitespace-only message is replaced by a generic error text.
        if (errorMsg == null || errorMsg.trim().equals("")) {
            tvInfo.setText("语音识别出错");
        } else {
            tvInfo.setText(errorMsg);
        }
        ivError.setVisibility(View.VISIBLE);
        ivLevel.setVisibility(View.GONE);
        ivPhone.setVisibility(View.GONE);
        pbBar.setVisibility(View.GONE);
        mType = TYPE_ERROR;
    }

    public void showStart() {
        // Clears the accumulated result so each new attempt starts from empty text.
        mResultString.delete(0, mResultString.length());
        tvTitle.setText("请说出内容");
        tvFinish.setText("说完了");
        tvInfo.setText("请举例麦克风10厘米左右");
        ivError.setVisibility(View.GONE);
        ivLevel.setVisibility(View.VISIBLE);
        ivPhone.setVisibility(View.VISIBLE);
        pbBar.setVisibility(View.GONE);
        mType = TYPE_RECOGNIZER;
    }

    public void showRecognizer() {
        tvTitle.setText("正在获取内容...");
        tvInfo.setText("获取内容中，请稍后");
        ivError.setVisibility(View.GONE);
        ivLevel.setVisibility(View.GONE);
        ivPhone.setVisibility(View.GONE);
        pbBar.setVisibility(View.VISIBLE);
        mType = TYPE_RECOGNIZERING;
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Computes ceil(volume / 5) + 1. Volume 0 gives 1, volumes 1 to 5 give 2, and 26 to 30
        // give 7.
        int level = (int) Math.ceil(volume * 6.0 / 30) + 1;
        updateVoiceLevel(level);
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        String text = VoiceUtil.parseIatResult(results.getResultString());
        // Blank fragments are skipped so they add nothing to the result.
        if (!text.trim().equals("")) {
            mResultString.append(text);
        }
        // With no listener set, the final result neither closes the dialog nor is delivered
        // anywhere.
        if (isLast && mListener != null) {
            dimissDialog();
            mListener.onResulte(mResultString.toString());
        }
    }

    @Override
    public void onError(SpeechError error) {
        // The error screen is shown first, then the recognizer is stopped, leaving the user the
        // retry or cancel buttons.
        showError(error.getErrorDescription());
        mRecognizerUtil.stopRecognizer();
    }

    @Override
    public void onEndOfSpeech() {
        // Speech has ended but results may still arrive, so the progress screen is shown until
        // onResult reports the last one.
        showRecognizer();
    }


    public interface OnRecognizerListener {
        void onResulte(String result);
    }

    /**
     * Searches mView, which is set only in showDialog, so calling this earlier would dereference
     * null.
     */
    private <T extends View> T findView(int resId) {
        return (T) mView.findViewById(resId);
    }

    public void setOnRecognizerListener(OnRecognizerListener listener) {
        mListener = listener;
    }

    /**
     * After this call, the final result no longer closes the dialog or is handed on.
     */
    public void removeOnRecognizerListener() {
        mListener = null;
    }
}
