/*
 * Builds on AbstractBaseActivity by supplying the shared title_base frame and filling its title,
 * content and bottom containers with layouts the subclass chooses. It then runs the subclass hooks
 * in a fixed order and checks for an app update. While resumed, it listens for version changes,
 * push-message broadcasts and user-update broadcasts, and onPause drops all three. An update is
 * downloaded over HTTP to external storage, installed only when its package name and signatures
 * match the installed app, and its progress drives the update panel that baseHandler later hides.
 * Touches outside the focused EditText hide the soft keyboard.
 */
package com.melrenia.android.activity.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrenia.android.bean.PushMessage;
import com.melrenia.android.manager.VersionManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.service.PushIntentService;
import com.melrenia.android.slicemap.vo.Version;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.UpdateProgress;
import com.melrenia.android.view.dialog.ForceUpdateDialog;
import com.melrenia.android.view.dialog.UpdateDialog;
import com.melrenia.android.view.push.PushMessageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 基础页面
 */
public abstract class BaseActivity extends AbstractBaseActivity implements
        View.OnClickListener {
    public static final String TAG = BaseActivity.class.getSimpleName();

    // 无标题栏布局
    protected static final int NO_TITLE = -1;
    // 无中间的Content内容
    protected static final int NO_CONTENT = -1;
    // 无底部导航栏
    protected static final int NO_BOTTOM = -1;

    /**
     * Back arrow taken from the subclass title layout; it stays null when getTitleId() returns
     * NO_TITLE, which is why onClick checks that before comparing ids.
     */
    protected ImageView ivBack;
    //标题容器
    protected LinearLayout llTitle;
    //内容容器
    protected LinearLayout llContent;
    /**
     * Receives the layout from getBottomId(); left empty for NO_BOTTOM.
     */
    protected LinearLayout llBottom;
    /**
     * Panel holding the download progress; updateVersion shows it, and hideUpdate, usually reached
     * through baseHandler, hides it.
     */
    protected LinearLayout llUpdateHolder;
    protected RelativeLayout rlFullHolder;
    protected LayoutInflater mInflater;

    //全页面加载模块
    protected View vMask;
    /**
     * Full-page loading bar toggled by showFullLoading and hideFullLoading; tvLoading carries its
     * optional text.
     */
    protected LinearLayout llBar;
    protected TextView tvLoading;

    //版本升级模块
    protected UpdateProgress upUpdateProgress;
    protected TextView tvUpdateProgress;
    /**
     * Set by checkUpdate from VersionManager; when true, installApk leaves the progress panel
     * visible instead of hiding it.
     */
    protected boolean isForce = false;

    //请求跳转到设置
    protected static final int SETTING_REQUEST_CODE = 10086;

    /**
     * 获取标题布局资源layout的ID,子类重写此方法设置标题导航栏
     */
    protected abstract int getTitleId();

    /**
     * 获取标题中间布局资源layout的ID
     */
    protected abstract int getContentId();

    /**
     * 获取底部资源layout的ID
     */
    protected abstract int getBottomId();

    @Override
    protected int getLayout() {
        // Every subclass shares title_base, whose containers init() fills.
        mContext = this;
        return R.layout.title_base;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // These views all come from title_base, so they exist for every subclass and can be looked
        // up before any subclass layout is inflated.
        llTitle = (LinearLayout) findView(R.id.ll_title);
        llContent = findView(R.id.ll_content);
        llBottom = findView(R.id.ll_bottom);

        llBar = findView(R.id.ll_bar);
        vMask = findView(R.id.v_mask);
        tvLoading = findView(R.id.tv_loading_text);

        llUpdateHolder = findView(R.id.ll_update);
        tvUpdateProgress = findView(R.id.tv_update);
        upUpdateProgress = findView(R.id.up_update);

        rlFullHolder = findView(R.id.rl_holder);

        mInflater = LayoutInflater.from(mContext);
        // Each section is inflated only when its id differs from the -1 sentinel, and passing true
        // attaches it straight into its container. A title layout must contain a view with id
        // iv_back, which is bound to this activity's onClick.
        if (getTitleId() != NO_TITLE) {
            mInflater.inflate(getTitleId(), llTitle, true);
            ivBack = findView(R.id.iv_back);
            ivBack.setOnClickListener(this);
        }

        int contentId = getContentId();
        if (contentId != NO_CONTENT) {
            mInflater.inflate(contentId, llContent, true);
        }

        // The bottom section follows the same rule. Afterwards the hooks run as initView,
        // initEvent, initData, initTheme, then checkUpdate, so views exist before events are bound
        // and data is loaded.
        int bottomId = getBottomId();
        if (bottomId != NO_BOTTOM) {
            mInflater.inflate(bottomId, llBottom, true);
        }

        //子类实现视图初始化
        initView(savedInstanceState);
        //初始化事件
        initEvent();
        //初始化数据
        initData();
        //主题颜色
        initTheme();
        //检查版本更新
        checkUpdate();
    }


    /**
     * 初始化视图，子类实现
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 初始化事件，子类实现
     */
    protected abstract void initEvent();

    /**
     * 初始化数据，子类实现
     */
    protected abstract void initData();

    /**
     * 初始化界面资源，子类重写
     */
    protected abstract void initUI();

    /**
     * 主题改变，子类重写
     */
    protected abstract void initTheme();

    /**
     * 添加点击方法
     */
    protected abstract void onTClick(View v);

    /**
     * 全页面无透明加载等待视图
     *
     */
    protected void showFullLoading() {
        // Keeps whatever text tvLoading last had.
        llBar.setVisibility(View.VISIBLE);
    }

    /**
     * 全页面无透明加载等待视图带文字提醒
     *
     * @param text 等待说明
     */
    protected void showFullLoading(String text) {
        tvLoading.setText(text);
        llBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏全页等待视图
     */
    protected void hideFullLoading() {
        llBar.setVisibility(View.GONE);
    }


    /**
     * 显示灰色半透明
     */
    protected void showFullMask(long time) {
        // Returns early when the mask is already visible, so a repeated call doesn't restart the
        // fade. Otherwise the mask is made visible first and faded from alpha 0 to 1 over time
        // milliseconds.
        if (vMask.getVisibility() == View.VISIBLE) {
            return;
        }
        vMask.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation leaves the view drawn with its own alpha.
                vMask.clearAnimation();
            }
        });
        animation.setDuration(time);
        vMask.startAnimation(animation);
    }

    /**
     * 隐藏灰色半透明
     */
    protected void hideFullMask(long time) {
        // Skipped when the mask is already gone. The mask stays visible during the fade-out and
        // becomes GONE only in onAnimationEnd.
        if (vMask.getVisibility() == View.GONE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vMask.clearAnimation();
                vMask.setVisibility(View.GONE);
            }
        });
        animation.setDuration(time);
        vMask.startAnimation(animation);
    }


    /**
     * 显示升级板块
     */
    protected void showUpdate() {
        llUpdateHolder.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏升级模块
     *
     */
    protected void hideUpdate() {
        llUpdateHolder.setVisibility(View.GONE);
    }

    /**
     * 重写点击事件
     */
    public void onClick(View v) {
        // Back-arrow taps call the application's back(); every click, the back arrow included, is
        // then forwarded to onTClick.
        if (getTitleId() != NO_TITLE && v.getId() == R.id.iv_back) {
            mApp.back();
        }
        onTClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initUI runs on every resume, unlike the one-time hooks in init(), so it suits state that
        // may change while the activity is paused.
        initUI();
        //版本更新监听,实现回调接口，有版本更新调用BaseActivity.checkUpdate()方法
        VersionManager.getInstance().addOnUpdateListener(new VersionManager.OnUpdateListener() {
            @Override
            public void onUpdate(Version version) {
                Logger.d("更新监听回调");
                checkUpdate();
            }
        });
        //信息推送注册事件
        registerPush();
        //注册用户更新
        registerUpdateUser();
    }


    @Override
    protected void onPause() {
        // Mirrors onResume: each registration made there is undone here, so each registerReceiver
        // call is paired with one unregister.
        super.onPause();
        //注销监听事件
        VersionManager.getInstance().removeOnUpdateListener();
        //注销信息推送事件
        removePush();
        //注销用户更新
        removeUpdateUser();
    }

    /**
     * 检查是否有新版本
     *
     * @param hasNew boolean true 有新版本，false 无新版本
     */
    protected void hasNewVersion(boolean hasNew) {

    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // 是否有新版本的提醒
        this.hasNewVersion(VersionManager.getInstance().hasNew());
        // 检测是否有强制更新
        if (VersionManager.getInstance().isForce()) {
            // A forced update takes precedence over the normal prompt; isForce is remembered for
            // installApk.
            this.isForce = true;
            this.showForeUpdateDialog();
        } else if (VersionManager.getInstance().isShow()) {
            this.isForce = false;
            // isShow() decides whether the optional prompt appears now; cancelling the prompt
            // records the time through updateLastShowTime.
            this.showUpdateDialog();
        } else {
            Logger.d("已是最新版本");
        }
    }

    /**
     * 强制版本更新提示
     */
    private void showForeUpdateDialog() {
        // The title embeds the new version string; null or empty notes fall back to a fixed
        // message.
        String title = "版本升级(" + VersionManager.getInstance().getVersion().getVersion() + ")";
        String notes = VersionManager.getInstance().getVersion().getNotes();
        String content = StringUtils.isNullOrEmpty(notes) ? "检测到新版本,该版本不更新无法使用" : notes;
        ForceUpdateDialog.show(mContext, title, content, new ForceUpdateDialog.OnViewClickListener() {

            @Override
            public void onUpdate() {
                updateVersion();
            }
        });
    }

    /**
     * 常规更新提示
     */
    private void showUpdateDialog() {
        String title = "版本升级(" + VersionManager.getInstance().getVersion().getVersion() + ")";
        String notes = VersionManager.getInstance().getVersion().getNotes();
        String content = StringUtils.isNullOrEmpty(notes) ? "检测到新版本,是否更新?" : notes;
        UpdateDialog.show(mContext, title, content, new UpdateDialog.OnViewClickListener() {

            @Override
            public void onUpdate() {
                updateVersion();
            }

            @Override
            public void onCancel() {
                // Recording the dismissal gives VersionManager the time it needs to decide when to
                // offer the prompt again.
                VersionManager.getInstance().updateLastShowTime(true);
            }
        });
    }

    /**
     * 下载更新
     */
    private void updateVersion() {
        // The progress panel is shown before the download starts, so onLoading has something to
        // update.
        showUpdate();
        // Downloads go to a melrenia folder under the external storage root.
        String path = Environment.getExternalStorageDirectory().getPath() + "/melrenia/";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // mkdirs also creates any missing parent folders.
            dirFile.mkdirs();
        }
        HttpUtils hu = new HttpUtils();
        String url = VersionManager.getInstance().getVersion().getDownloadUrl();
        // The file name is the URL's last path segment, so a URL ending in /pkg/app.apk gives
        // app.apk. With no slash, lastIndexOf returns -1 and the whole URL becomes the name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String saveDir = path + fileName;
        Logger.d("apk url:" + url);
        Logger.d("save location:" + saveDir);
        File file = new File(saveDir);
        // An empty target file is created up front; if creation fails, the error is only logged
        // and the download still goes ahead.
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.d("文件创建失败");
            }
        }
        hu.download(url, file.getAbsolutePath(),
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> response) {
                        Logger.d("apk download success");
                        File file = response.result;
                        // Only an archive whose package and signatures match the installed app is
                        // installed; anything else is deleted and reported as a failed download.
                        if (hasSameSignature(file)) {
                            installApk(file);
                        } else {
                            if (file != null) {
                                file.delete();
                            }
                            ToastUtil.showShort(mContext, "下载失败");
                            // Hiding goes through baseHandler, which drops the message once the
                            // activity is finishing.
                            baseHandler.sendEmptyMessage(MESSAGE_HIDE_DOWNLOAD);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showShort(mContext, "下载失败");
                        baseHandler.sendEmptyMessage(MESSAGE_HIDE_DOWNLOAD);

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25 percent.
                        int result = (int) (((current * 100) / (total)));
                        upUpdateProgress.setProgress(result);
                        tvUpdateProgress.setText("已下载:" + result + "%");
                    }
                });
    }

    /**
     * 校验下载的apk与当前应用包名及签名一致
     */
    private boolean hasSameSignature(File file) {
        // Rejects a missing file, an archive the package manager can't parse, one without
        // signatures, or one built for a different package name.
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order, so the
            // certificates must match one for one.
            return installedInfo.signatures != null
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        // On a forced update the progress panel stays visible while the installer runs.
        if (!isForce) {
            // 非强制更新时隐藏下载进度
            baseHandler.sendEmptyMessage(MESSAGE_HIDE_DOWNLOAD);
        }
        Intent app = new Intent();
        app.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer activity start in its own task.
        app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 适配Android 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 a file URI can't be handed to another app, so the APK is exposed
            // through a FileProvider content URI with a temporary read grant. The authority string
            // must match the provider the app declares.
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.melrenia.android.fileprovider", file);
            app.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            app.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept the plain file URI.
            app.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(app);
    }

    /**
     * Message code handled by baseHandler.
     */
    private static final int MESSAGE_HIDE_DOWNLOAD = 10011000;

    /**
     * 带handler操作
     */
    @SuppressLint("HandlerLeak")
    private Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the thread that created the activity, so download callbacks
            // can post here; messages arriving once the activity is finishing are ignored.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_HIDE_DOWNLOAD:
                    hideUpdate();
                    break;
            }
        }
    };

    /********************************* 信息管理 ******************************************************/
    private PushReceiver mQReceiver;

    protected void registerPush() {
        // A new receiver is created on each resume, and removePush unregisters the current one in
        // onPause.
        mQReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrenia.android.safenavi.new_coming_message");
        registerReceiver(mQReceiver, filter);
    }

    protected void removePush() {
        if (mQReceiver != null) {
            unregisterReceiver(mQReceiver);
        }
    }

    private class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast only signals arrival: the messages are read from PushIntentService,
            // and a null or empty list shows nothing.
            List<PushMessage> messages = PushIntentService.getMessages();
            if (messages != null && !messages.isEmpty()) {
                showPushMessageDialog(messages);
            }
        }
    }


    protected PushMessageView mPushMessageView;
    protected AlertDialog mPushMessageDialog;

    private void showMessageList() {

    }

    private void showPushMessageDialog(List<PushMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // One PushMessageView is reused across dialogs and refreshed with the latest messages.
        if (mPushMessageView == null) {
            mPushMessageView = new PushMessageView(this);
        }
        mPushMessageView.changeData(messages);
        // Any earlier message dialog still showing is closed, so only one is on screen.
        if (mPushMessageDialog != null && mPushMessageDialog.isShowing()) {
            mPushMessageDialog.dismiss();
        }
        // A view can have only one parent, so it is detached from the previous dialog before going
        // into the new one; otherwise setContentView would throw.
        if (mPushMessageView.getParent() != null) {
            ((ViewGroup) mPushMessageView.getParent()).removeView(mPushMessageView);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        mPushMessageDialog = dialog;
        dialog.show();
        dialog.setContentView(mPushMessageView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        mPushMessageView.setOnViewClickListener(new BaseLinearLayout.OnViewClickListener() {
            @Override
            public void onViewClick(int position) {
                // Position 0 closes the dialog; other positions are passed over here.
                switch (position) {
                    case 0:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    protected void showLocalPushMessage() {
        showMessageList();
    }

    /******************************************************************************************/

    protected UpdateUserReceiver mUpdateReceiver;

    protected void registerUpdateUser() {
        // Paired with removeUpdateUser in onPause, in the same way as the push receiver.
        mUpdateReceiver = new UpdateUserReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrenia.android.safenavi.update_user");
        registerReceiver(mUpdateReceiver, filter);
    }

    protected void removeUpdateUser() {
        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
        }
    }

    private class UpdateUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // afterUpdateUser is an empty hook by default, and it is skipped while the activity is
            // finishing.
            if (!isFinishing()) {
                afterUpdateUser();
            }
        }
    }

    /**
     * 用户信息更新后回调
     */
    protected void afterUpdateUser() {

    }

    /********************************** 软键盘处理相关 *******************************************************/

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial down event is checked, and the event always goes on to super, so the
        // tap still reaches its target after the keyboard hides.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                hideInputKeyborad();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 点击EditText 之外的区域软键盘消失
     */
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false only when the focused view is an EditText and the touch falls strictly
        // inside it. With the field at (100, 200) and size 300 by 50, right is 400 and bottom 250,
        // so a touch at (150, 220) keeps the keyboard while (150, 260) hides it; any other focus,
        // including none, returns true.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 隐藏软键盘
     */
    protected void hideInputKeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so it works whichever view holds focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     */
    protected void showInputKeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }


}
