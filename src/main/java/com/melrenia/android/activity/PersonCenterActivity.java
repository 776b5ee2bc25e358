/*
 * Shows the account screen. initUI shows either the login and register buttons or the user's name
 * and VIP state, based on UserManager. onTClick sends each tapped view to another screen. Tapping
 * the avatar slides up a camera or gallery choice sheet over a fading mask. A camera shot is saved
 * to mCurrentPhotoFile, registered with the media store, looked up by file name and handed to a
 * crop activity. The cropped or picked bitmap comes back in onActivityResult and is set on the
 * avatar.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.view.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonCenterActivity extends BaseActivity {
	public static final String TAG = "PersonCenterActivity";
	private TextView tvLogin;
	private TextView tvRegister;
	private CircleImageView cvIcon;
	private TextView tvEnlarge;
	private TextView tvAlert;
	private TextView tvRestore;
	private TextView tvDistance;
	private TextView tvMoney;
	private TextView tvSetting;
	private TextView tvFeedback;
	private TextView tvDownload;
	/**
	 * Bottom sheet holding the camera and gallery choices; it is always shown and hidden together
	 * with vMask.
	 */
	private LinearLayout llIcon;
	private TextView tvCamera;
	private TextView tvPhoto;
	/**
	 * Overlay behind the choice sheet; tapping it slides the sheet away through hideIcon.
	 */
	private View vMask;
	private LinearLayout llLRHolder;

	private TextView tvName;
	
	private LinearLayout llScore;
	private TextView tvVip;
	private TextView tvScore;
	private TextView tvBalance;

	/**
	 * Target file of the last camera request. toCameraActivity sets it, and onActivityResult reads
	 * it for request code 1, so it must be non-null by the time that result arrives.
	 */
	private File mCurrentPhotoFile;

	private LinearLayout llVip;
	private TextView tvDate;
	
	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.p_center);
	}

	@Override
	protected boolean isCheckTripMode() {
		return false;
	}

	@Override
	protected int getTitleId() {
		return R.layout.person_center_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.person_center_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvLogin = (TextView) findView(R.id.tv_person_login);
		tvRegister = (TextView) findView(R.id.tv_person_register);
		cvIcon = (CircleImageView) findView(R.id.cv_person_icon);
		tvEnlarge = (TextView) findView(R.id.tv_person_enlarge);
		tvAlert = (TextView) findView(R.id.tv_person_alert);
		tvRestore = (TextView) findView(R.id.tv_person_restore);
		tvDistance = (TextView) findView(R.id.tv_person_distance);
		tvMoney = (TextView) findView(R.id.tv_person_money);
		tvSetting = (TextView) findView(R.id.tv_person_setting);
		tvFeedback = (TextView) findView(R.id.tv_person_feedback);
		tvDownload = (TextView) findView(R.id.tv_person_download);
		llIcon = (LinearLayout) findView(R.id.ll_icon);
		tvCamera = (TextView) findView(R.id.tv_icon_camera);
		tvPhoto = (TextView) findView(R.id.tv_icon_photo);
		vMask = findView(R.id.v_person_mask);
		llLRHolder = (LinearLayout) findView(R.id.ll_person_lr);
		tvName = (TextView) findView(R.id.tv_person_name);
		
		llScore = (LinearLayout) findView(R.id.ll_center_score);
		tvVip = (TextView) findView(R.id.tv_center_vip);
		tvScore = (TextView) findView(R.id.tv_center_score);
		tvBalance = (TextView) findView(R.id.tv_center_money);
		llVip = (LinearLayout) findView(R.id.ll_vip);
		tvDate = (TextView) findView(R.id.tv_center_date);
		// When the screen is recreated, restores the camera target saved in onSaveInstanceState,
		// so a camera result that arrives after the rebuild still finds its file.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The system may recreate this screen while the camera is open; the photo path goes with it.
		outState.putSerializable("photo_file", mCurrentPhotoFile);
	}

	@Override
	protected void initEvent() {
		tvLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		cvIcon.setOnClickListener(this);
		tvEnlarge.setOnClickListener(this);
		tvAlert.setOnClickListener(this);
		tvRestore.setOnClickListener(this);
		tvDistance.setOnClickListener(this);
		tvMoney.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvDownload.setOnClickListener(this);
		tvCamera.setOnClickListener(this);
		tvPhoto.setOnClickListener(this);
		vMask.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvBalance.setOnClickListener(this);
		tvVip.setOnClickListener(this);
		llVip.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// mContext is used by every navigation intent and by the content resolver lookup after a
		// camera shot.
		mContext = this;
	}

	@Override
	protected void initTheme() {

	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		case R.id.tv_center_vip:
			toVipActivity();
			break;
		case R.id.ll_vip:
			toVipActivity();
			break;
		case R.id.tv_center_money:
			toRechargeActivity();
			break;
		case R.id.tv_person_login:
			toLoginActivity();
			break;
		case R.id.tv_person_register:
			toRegisterActivity();
			break;
		case R.id.tv_person_name:
			toUserManagerActivity();
			break;
		case R.id.tv_person_restore:
			toRestoreManagerActivity();
			break;
		case R.id.tv_person_distance:
			toDistanceActivity();
			break;
		case R.id.tv_person_money:
			// Recharge and feedback both need a signed-in user; without one, the login screen
			// opens instead. The tv_center_money case above opens recharge without this check.
			if(UserManager.getInstance().getUser() == null){
				toLoginActivity();
			}else{
				toRechargeActivity();
			}
			break;
		case R.id.tv_person_setting:
			toSettingsActivity();
			break;
		case R.id.tv_person_feedback:
			if(UserManager.getInstance().getUser() == null){
				toLoginActivity();
			}else{
				toFeedbackActivity();
			}
			break;
		case R.id.tv_person_download:
			toOfflineActivity();
			break;
		case R.id.cv_person_icon:
			showIcon();
			break;
		case R.id.v_person_mask:
			hideIcon();
			break;
		case R.id.tv_icon_camera:
			// The sheet disappears at once, without the slide-out, before the external camera or
			// picker opens.
			dimissIcon();
			toCameraActivity();
			break;
		case R.id.tv_icon_photo:
			dimissIcon();
			toPhotoActivity();
			break;
		}
	}

	@Override
	protected void initUI() {
		// Visibility is worked out again from UserManager on every call, so a sign-in or sign-out
		// made elsewhere shows up the next time this runs.
		if (UserManager.getInstance().getUser() == null) {
			if (llLRHolder.getVisibility() == View.GONE) {
				llLRHolder.setVisibility(View.VISIBLE);
			} 
			if (tvName.getVisibility() == View.VISIBLE) {
				tvName.setVisibility(View.GONE);
			}
			llVip.setVisibility(View.GONE);
			tvVip.setVisibility(View.VISIBLE);
			
		} else {
			if (llLRHolder.getVisibility() == View.VISIBLE) {
				llLRHolder.setVisibility(View.GONE);
			}
			if (tvName.getVisibility() == View.GONE) {
				tvName.setVisibility(View.VISIBLE);
			}
			
			User user = UserManager.getInstance().getUser();
			String name = user.getName();
			tvName.setText(name);
			
			// VIP users get the expiry row in place of the VIP entry; everyone else gets the entry
			// and no expiry row.
			if (user.getIsVip()) {
				llVip.setVisibility(View.VISIBLE);
				tvVip.setVisibility(View.GONE);
				
				long overTime = user.getOverTime();
				// overTime is compared with now in epoch milliseconds. An expiry one day ahead
				// prints as a yyyy-MM-dd date; one at or before now shows the expired label
				// instead.
				if(overTime > Calendar.getInstance().getTimeInMillis()){
					tvDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(overTime)));
				}else{
					tvDate.setText("已过期");
				}
			}else{
				llVip.setVisibility(View.GONE);
				tvVip.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void hasNewVersion(boolean value) {
		
	}
	
	private void showIcon() {
		// Runs only when the sheet is not already shown, so further taps on the avatar do nothing
		// while it is open.
		if (llIcon.getVisibility() != View.VISIBLE) {
			// Both views become visible before the animations start, because an animation on a
			// GONE view is not drawn.
			vMask.setVisibility(View.VISIBLE);
			llIcon.setVisibility(View.VISIBLE);

			// The sheet starts one parent height below its place and ends at its own position. It
			// slides up over 300 ms while the mask fades in over the same 300 ms.
			TranslateAnimation trAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			trAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					vMask.clearAnimation();
					llIcon.clearAnimation();
				}
			});
			trAnimation.setDuration(300);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(300);

			vMask.startAnimation(alphaAnimation);
			llIcon.startAnimation(trAnimation);
		}
	}

	private void hideIcon() {
		// Runs only while the sheet is not GONE. The views stay VISIBLE for the whole 300 ms
		// slide-down and fade-out.
		if (llIcon.getVisibility() != View.GONE) {
			// The reverse of showIcon: the sheet moves from its place to one parent height below.
			TranslateAnimation trAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
			trAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				// Visibility changes only here, after the animation ends, so the sheet is seen
				// sliding out before both views are set to GONE.
				@Override
				public void onAnimationEnd(Animation animation) {
					vMask.clearAnimation();
					llIcon.clearAnimation();
					vMask.setVisibility(View.GONE);
					llIcon.setVisibility(View.GONE);
				}
			});
			trAnimation.setDuration(300);

			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(300);

			vMask.startAnimation(alphaAnimation);
			llIcon.startAnimation(trAnimation);
		}
	}

	private void dimissIcon() {
		vMask.setVisibility(View.GONE);
		llIcon.setVisibility(View.GONE);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void toRestoreManagerActivity() {
		startActivity(new Intent(mContext, RestoreManagerActivity.class));
	}

	private void toDistanceActivity() {
		startActivity(new Intent(mContext, DistanceActivity.class));
	}

	private void toSettingsActivity() {
		startActivity(new Intent(mContext, SettingsActivity.class));
	}

	private void toFeedbackActivity() {
		startActivity(new Intent(mContext, FeedbackActivity.class));
	}

	private void toLoginActivity() {
		mApp.finishToLogin();
		startActivity(new Intent(mContext, UIAccountLoginActivity.class));
	}

	private void toRegisterActivity() {
		startActivity(new Intent(mContext, UIRegisterActivity.class));
	}

	private void toCameraActivity() {
		// Request code 1 marks this result in onActivityResult. EXTRA_OUTPUT makes the camera
		// write the full image to mCurrentPhotoFile instead of returning it in the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mCurrentPhotoFile = new File("mnt/sdcard/DCIM/Camera/", // 照片的保存路径和名称
				getPhotoFileName());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		startActivityForResult(intent, 1);
	}
	
	private void toPhotoActivity(){
		// Request code 11 picks an image from any openable source. It asks for a 1:1 crop of 300
		// by 300 pixels, returned as a bitmap in the result extras.
		Intent intent = new Intent("android.intent.action.GET_CONTENT");  
        intent.addCategory(Intent.CATEGORY_OPENABLE);  
        intent.setType("image/*");
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 11);
	}
	
	private void toOfflineActivity(){
		startActivity(new Intent(mContext, OfflineDownloadActivity.class));
	}
	
	private void toUserManagerActivity(){
		startActivity(new Intent(mContext, AccountManagerActivity.class));
	}
	
	private void toVipActivity(){
		startActivity(new Intent(mContext, VipActivity.class));
	}
	
	private void toRechargeActivity(){
		startActivity(new Intent(mContext, RechargeActivity.class));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: the shot is on disk, but it must be in the media store to get a content
		// URI that the crop activity can open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri srcUri = null;
			Uri media_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver resolver = mContext.getContentResolver();
			Uri uri_file = Uri.fromFile(mCurrentPhotoFile);
			// 通知媒体库扫描照片，并等待其入库
			Intent resultIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri_file);
			sendBroadcast(resultIntent);
			try {
				// A fixed three-second wait on this thread gives the scanner time to insert the
				// row before the query below.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 根据当前文件名,找到刚刚存储的文件对应的id
			Cursor imageCursor = resolver.query(media_uri, null,
					MediaStore.Images.Media.DISPLAY_NAME + "='"
							+ mCurrentPhotoFile.getName() + "'",
					null, null);
			// If several rows share the display name, the last one is used, and column 0 of the
			// full projection is read as its id. If no row matches, srcUri stays null and the crop
			// intent is still sent.
			if (imageCursor != null && imageCursor.getCount() > 0) {
				imageCursor.moveToLast();
				long id = imageCursor.getLong(0);
				srcUri = ContentUris.withAppendedId(media_uri, id);
			}
			// Request code 3 brings the 300 by 300 cropped bitmap back into the branch below.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(srcUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		}else if((requestCode == 3 || requestCode == 11 ) && resultCode == RESULT_OK){
			Bundle b = data.getExtras();
			// A picker that ignores return-data sends no extras; the icon then stays as it was.
			if (b != null) {
				Bitmap bm = (Bitmap) b.get("data");
				cvIcon.setImageBitmap(bm);
			}
		}
		// The base class still receives every result, including the codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
