/*
 * Serves as the root activity for the app's screens. onCreate registers the activity with the
 * application object, prepares text-to-speech and push services, and sends the user to
 * TripModeActivity when no trip mode is set. It then inflates the subclass layout from getLayout()
 * and hands control to init(). Lifecycle callbacks pair up around shared singletons: speaking
 * starts in onResume and stops in onPause and onDestroy, and onDestroy removes the activity from
 * the application before the clear() hook runs. Subclasses also get typed view lookup,
 * soft-keyboard helpers, speech shortcuts and two single-instance confirmation dialogs that report
 * back through OnDialogClicked.
 */
package com.melrenia.android.activity.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melrenia.android.activity.TripModeActivity;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.safenavi.SafeNavigateApp;
import com.melrenia.android.service.PushIntentService;
import com.melrenia.android.service.PushService;
import com.melrenia.android.util.NaviConst;
import com.melrenia.android.util.TTSController;
import com.igexin.sdk.PushManager;

/**
 * 抽象的基础类
 */
public abstract class AbstractBaseActivity extends Activity {
	public static final String TAG = AbstractBaseActivity.class.getSimpleName();

	protected Context mContext;
	protected SafeNavigateApp mApp;

	/**
	 * Stops showInfo from stacking dialogs: set when a dialog opens and cleared only inside its
	 * cancel or confirm handler.
	 */
	private boolean isShowInfo = false;
	/**
	 * Same guard for showFailDialog, kept separate so an info dialog and a failure dialog can be
	 * open at once.
	 */
	private boolean isShowDialog = false;

	/**
	 * 加载布局layoutId
	 *
	 */
	protected abstract int getLayout();

	/**
	 * 设置id和view绑定
	 */
	protected abstract void init(Bundle savedInstanceState);

	/**
	 * 状态栏颜色
	 */
	protected abstract int getStatusColor();

	/**
	 * The speech helpers forward to the TTSController singleton obtained with mContext, so they
	 * belong after onCreate has set mContext.
	 */
	protected void playText(String text) {
		TTSController.getInstance(mContext).playText(text);
	}

	protected void playText(String text, String callSign) {
		TTSController.getInstance(mContext).playText(text, callSign);
	}

	protected void playTestText(String text, String callSign, int callMode){
		TTSController.getInstance(mContext).playTestText(text, callSign, callMode);
	}

	/**
	 * 是否全屏
	 */
	protected boolean isFullScreen() {
		// Read once in onCreate before setContentView; override to return true for a fullscreen
		// window.
		return false;
	}
	
	/**
	 * 是否设置标题栏
	 */
	protected boolean isNoTitle(){
		// Defaults to requesting no title bar; onCreate calls requestWindowFeature before
		// setContentView, as the window requires.
		return true;
	}

	/**
	 * 清除方法
	 */
	protected void clear() {
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here and routed to the application's back(), so the default back
		// handling never runs on key-up; other keys fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mApp.back();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext and mApp are set first because the TTS calls, the dialogs and the subclass
		// getLayout() and init() all read them.
		mContext = this;
		mApp = (SafeNavigateApp) getApplication();
		mApp.add(this);
		TTSController.getInstance(mContext).init();
		//是否设置标题栏
		if (isNoTitle()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// 是否全屏
		if (isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// 开启推送
		PushManager.getInstance().initialize(this.getApplicationContext(),
				PushService.class);

		PushManager.getInstance().registerPushIntentService(
				this.getApplicationContext(), PushIntentService.class);
		//出行方式初始化
		if(isCheckTripMode() && NaviDataEngine.getTripMode()==-1){
			Intent tripModeIntent = new Intent(mContext, TripModeActivity.class);
			tripModeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(tripModeIntent);
			finish();
		}
		int layoutId = getLayout();
		// A layout id of -1 means no content view, and init() is skipped along with it.
		if (layoutId != -1) {
			setContentView(layoutId);
			init(savedInstanceState);
		}
	}
	
	protected boolean isCheckTripMode(){
		return true;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		TTSController.getInstance(this).startSpeaking();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TTSController.getInstance(this).stopSpeaking();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.remove(this);
		TTSController.getInstance(this).stopSpeaking();
		clear();
	}
	 

	/**
	 * 使状态栏透明
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit; ANDing with the inverted mask leaves
		// every other window flag as it was.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 获取ID视图方法，子类最好使用此方法进行获取，省去强制转换
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// at the caller's assignment, not here.
		return (T) findViewById(id);
	}

	/**
	 * 根据父View获取具体子View视图
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id, View view) {
		return (T) view.findViewById(id);
	}

	/**
	 * 显示软键盘，传入焦点key view
	 */
	protected void showSoftInputView(final View view) {
		// A zero-delay post runs the toggle after the current message, once the view has had a
		// chance to attach and take focus. toggleSoftInput flips the current state, so calling
		// this while the keyboard is already up hides it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Skipped when the window's soft input mode equals the hidden state. A focused view is
		// required because its window token tells the input manager which window to hide the
		// keyboard from.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressLint("InflateParams")
	protected void showInfo(String titleStr, String cancel, String ok, final OnDialogClicked listener) {
		if(isShowInfo){
			return;
		}
		isShowInfo = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext); 
		View layout = inflater.inflate(R.layout.gps_dialog, null);
		TextView tvTitle = (TextView)layout.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(titleStr);
		final AlertDialog dialog = builder.create();
		// The custom layout is installed after show(), once the dialog's window exists, and
		// replaces the default alert content.
		dialog.show();
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 初始化控件
		TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) layout.findViewById(R.id.tv_confirm);
		tvCancel.setText(cancel);
		tvConfirm.setText(ok);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isShowInfo = false;
				listener.onCancel();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isShowInfo = false;
				listener.onConfirm();
			}
		});
	}
	
	@SuppressLint("InflateParams")
	protected void showInfo(String titleStr, final OnDialogClicked listener) {
		// Convenience overload with fixed cancel and confirm labels.
		showInfo(titleStr, "取消", "确认", listener);
	}
	
	@SuppressLint("InflateParams")
	protected void showFailDialog(int type, String cancel, String ok, final OnDialogClicked listener) {
		if(isShowDialog){
			return;
		}
		isShowDialog = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext); 
		View layout = inflater.inflate(R.layout.gps_dialog, null);
		TextView tvTitle = (TextView)layout.findViewById(R.id.tv_dialog_title);
		String titleStr = "路径规划失败";
		// type indexes NaviConst.naviStatus; a value out of range, such as -1 or the array length,
		// keeps the default route-planning-failure title.
		if(type>=0 && type<NaviConst.naviStatus.length){
			titleStr = NaviConst.naviStatus[type];
		}
		tvTitle.setText(titleStr);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 初始化控件
		TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) layout.findViewById(R.id.tv_confirm);
		tvCancel.setText(cancel);
		tvConfirm.setText(ok);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isShowDialog = false;
				listener.onCancel();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isShowDialog = false;
				listener.onConfirm();
			}
		});
	}

	/**
	 * Callback for the two dialog buttons; each method fires after the dialog is dismissed and its
	 * guard flag cleared.
	 */
	public interface OnDialogClicked {
		void onConfirm();

		void onCancel();
	}
}
