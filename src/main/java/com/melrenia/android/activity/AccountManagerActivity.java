/*
 * Account screen that fills the username, name and phone views from UserManager's current user and
 * offers change-password and logout actions. Logout swaps the button for a progress bar, then asks
 * UserService to log out. The service callbacks only post message codes to mHandler, which
 * restores the button and either shows an error or clears the stored user and finishes. A missing
 * user or an invalid-token reply counts the same as a successful logout.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

public class AccountManagerActivity extends BaseActivity {
	/**
	 * These what codes are only produced by requestLogout and only read by mHandler; each value
	 * just needs to be distinct from the others.
	 */
	private static final int MESSAGE_LOGOUT_SUCCESS  = 2008611;
	private static final int MESSAGE_LOGOUT_EMPTY  = 2008612;
	private static final int MESSAGE_LOGOUT_FAILED = 2008613;
	private static final int MESSAGE_TOKEN_INVALIDATE = 2008614;
	
	private ImageView ivIcon;
	private TextView tvUsername, tvName, tvPhone, tvLogout, tvChangPassword;
	private ProgressBar pbLoading;
	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.gray_f7);
	}

	@Override
	protected boolean isCheckTripMode() {
		return false;
	}

	@Override
	protected int getTitleId() {
		return R.layout.account_manager_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.account_manager_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		ivIcon = (ImageView) findView(R.id.iv_account_mgr_icon);
		tvUsername = (TextView) findView(R.id.tv_account_mgr_username);
		tvName = (TextView) findView(R.id.tv_account_mgr_name);
		tvPhone = (TextView) findView(R.id.tv_account_mgr_phone);
		tvLogout = (TextView) findView(R.id.tv_account_mgr_logout);
		pbLoading = (ProgressBar) findView(R.id.pb_account_mgr_logout);
		tvChangPassword = (TextView) findView(R.id.tv_account_mgr_cp);
	}

	@Override
	protected void initEvent() {
		tvLogout.setOnClickListener(this);
		tvChangPassword.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {
		// With no logged-in user the three text views keep whatever their layout sets; null or
		// empty fields below are shown as blank text.
		if(UserManager.getInstance().getUser() != null){
			User user = UserManager.getInstance().getUser();
			String userName = user.getUserName();
			if(StringUtils.isNullOrEmpty(userName)){
				tvUsername.setText("");
			} else {
				tvUsername.setText(userName);
			}
			
			String name = user.getName();
			if(StringUtils.isNullOrEmpty(name)){
				tvName.setText("");
			} else {
				tvName.setText(name);
			}
			
			String phone = user.getMobilePhone();
			if(StringUtils.isNullOrEmpty(phone)){
				tvPhone.setText("");
			} else {
				tvPhone.setText(phone);
			}
		}
	}

	@Override
	protected void initTheme() {

	}

	@Override
	protected void onTClick(View v) {
        switch (v.getId()) {
        case R.id.tv_account_mgr_cp:
            toChangePasswordActivity();
            break;
            
        case R.id.tv_account_mgr_logout:
            // The button is hidden before the request starts, so it cannot be pressed again while
            // a logout is pending; every handler outcome calls showLogout to bring it back.
            showLogoutLoading();
            requestLogout();
            break;
        }
	}

	private void toChangePasswordActivity(){
		Intent intent = new Intent(this, UIChangePasswordActivity.class);
		startActivity(intent);
	}
	
    /**
     * Each visibility is checked before it is changed, so calling this when the button is already
     * shown does nothing.
     */
    private void showLogout(){
        if (tvLogout.getVisibility() == View.GONE) {
        	tvLogout.setVisibility(View.VISIBLE);
        }
        
        if (pbLoading.getVisibility() == View.VISIBLE) {
        	pbLoading.setVisibility(View.GONE);
        }
    }
    
    private void showLogoutLoading(){
        if (tvLogout.getVisibility() == View.VISIBLE) {
        	tvLogout.setVisibility(View.GONE);
        }
        
        if (pbLoading.getVisibility() == View.GONE) {
        	pbLoading.setVisibility(View.VISIBLE);
        }
    }
    
	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there and
	 * can touch views whichever thread the service callback uses.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped, except that a
			// completed logout still clears local user data.
			if(!isFinishing()){
				switch (msg.what) {
				case MESSAGE_LOGOUT_SUCCESS:
					showLogout();
					
					UserManager.getInstance().clear();

					finish();
					break;
					
				case MESSAGE_LOGOUT_EMPTY:
					showLogout();
					break;
					
				// An invalid token is handled like a successful logout: the local session is
				// cleared and the screen closes.
				case MESSAGE_TOKEN_INVALIDATE:
				    showLogout();
				    
				    UserManager.getInstance().clear();

					finish();
				    break;
				    
				case MESSAGE_LOGOUT_FAILED:
					// msg.obj is always the String that requestLogout put in through
					// obtainMessage, so this cast holds for this code.
					ToastUtil.showShort(mContext, (String)msg.obj);
					
					showLogout();
					break;
				}
			} else if(msg.what == MESSAGE_LOGOUT_SUCCESS || msg.what == MESSAGE_TOKEN_INVALIDATE){
				UserManager.getInstance().clear();
			}
		}
	};
	
	private void requestLogout(){
		// With no stored user there is no session to end, so no network request is made and the
		// success path runs at once.
		if(UserManager.getInstance().getUser() == null){
			mHandler.sendEmptyMessage(MESSAGE_LOGOUT_SUCCESS);
			return;
		}
		UserService.getInstance().logout(new StringCallback() {
			
			@Override
			public void onSuccess(int code, String msg, String data, String stringdata) {
				mHandler.sendEmptyMessage(MESSAGE_LOGOUT_SUCCESS);
			}
			
			@Override
			public void onFailed(int code, String msg, String data) {
				// This is an exact match on the server message text; any other wording, including
				// null, goes to the generic failure branch.
				if("Token无效".equals(msg)){
					mHandler.sendEmptyMessage(MESSAGE_TOKEN_INVALIDATE);
				} else {
					String message;
					// A null or empty server message is replaced with the default 注销失败 text, so
					// the toast never shows an empty string.
					if(StringUtils.isNullOrEmpty(msg)){
						message = "注销失败";
					} else {
						message = msg;
					}
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LOGOUT_FAILED, message));
				}
			}
		});
	}
}
