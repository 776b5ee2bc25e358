/*
 * Settings screen that clears the cache, checks for updates by hand with in-app APK download and
 * install, and opens the about page. Clicks arrive in onTClick. The cache clear and the version
 * request report back by posting typed messages to mHandler, which hides spinners and shows toasts
 * or dialogs, and ignores everything once the activity is finishing. A successful version lookup
 * stores the Version in mVersion before posting, so the dialogs and updateVersion read it from
 * that field. showVersion sets isForce, and installApk later reads it to decide whether the
 * download view is hidden.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.manager.AppCacheManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.slicemap.FileUtil;
import com.melrenia.android.slicemap.UpdateRequest;
import com.melrenia.android.slicemap.callback.VersionCallback;
import com.melrenia.android.slicemap.vo.Version;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.dialog.ForceUpdateDialog;
import com.melrenia.android.view.dialog.UpdateDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

public class SettingsActivity extends BaseActivity {

    public static final String TAG = "SettingsActivity";

    /**
     * Rows of the settings list; initEvent routes their clicks to onTClick, which dispatches by
     * view id.
     */
    private LinearLayout llClear, llUpdate, llAboutUs, llHelp;
    /**
     * Spinners shown while a cache clear or version check runs; mHandler hides them when the
     * result arrives.
     */
    private ProgressBar pbClear, pbUpdate;
    /**
     * Marker for an available update, toggled by hasNewVersion, showNew and hideNew.
     */
    private TextView tvNew;

    /**
     * Message codes for mHandler; handleMessage switches on them, so they only need to be
     * distinct.
     */
    private static final int MESSAGE_CLEAR = 30086001;
    private static final int VERSION_SUCCESS = 30086002;
    private static final int VERSION_FAILED = 30086003;
    private static final int VERSION_EMPTY = 30086004;
    private static final int MESSAGE_HIDE_DOWNLOAD = 30087001;

    /**
     * Set only by a non-null server reply; both dialogs and updateVersion read the title, notes
     * and download URL from it.
     */
    private Version mVersion;
    private String mCurrentVersionName;
    /**
     * True when the last version shown requires a forced update; installApk then leaves the
     * download view visible.
     */
    private boolean isForce = false;

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.gray_f7);
    }

    @Override
    protected int getTitleId() {
        return R.layout.settings_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.settings_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected boolean isCheckTripMode() {
        return false;
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        llClear = (LinearLayout) findView(R.id.ll_settings_clear);
        llUpdate = (LinearLayout) findView(R.id.ll_settings_update);
        llAboutUs = (LinearLayout) findView(R.id.ll_settings_about_us);
        llHelp = (LinearLayout) findView(R.id.ll_settings_help); //暂不使用
        pbClear = (ProgressBar) findView(R.id.pb_settings_clear);
        pbUpdate = (ProgressBar) findView(R.id.pb_settings_update);
        tvNew = (TextView) findView(R.id.tv_setting_new);
    }

    @Override
    protected void initEvent() {
        llClear.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llHelp.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // mContext is used for toasts, dialogs, intents and the FileProvider lookup, so it must be
        // set here before any click is handled.
        mContext = this;
    }

    @Override
    protected void onTClick(View v) {
        switch (v.getId()) {
            case R.id.ll_settings_clear:
                // The spinner is shown first; AppCacheManager calls onFinish, which only posts
                // MESSAGE_CLEAR, so the spinner is hidden and the toast shown from mHandler.
                pbClear.setVisibility(View.VISIBLE);
                AppCacheManager.getInstance().clearCache(new AppCacheManager.OnClearListener() {
                    @Override
                    public void onFinish() {
                        SettingsActivity.this.mHandler.sendEmptyMessage(MESSAGE_CLEAR);
                    }
                });
                break;
            case R.id.ll_settings_update:
                // Shows the spinner and clears the new marker before the request; every outcome of
                // requestUpdate posts a message whose handler hides the spinner again.
                pbUpdate.setVisibility(View.VISIBLE);
                hideNew();
                requestUpdate();
                break;
            case R.id.ll_settings_about_us:
                toAboutUsActivity();
                break;
            default:
                break;
        }

    }

    @Override
    protected void initTheme() {
    }

    @Override
    protected void hasNewVersion(boolean has) {
        // Driven by the base class with whether a newer version exists; showNew also hides a
        // running update spinner.
        if (has) {
            showNew();
        } else {
            hideNew();
        }
    }

    private void toAboutUsActivity() {
        Intent intent = new Intent(mContext, AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * 获取当前版本
     *
     * @throws PackageManager.NameNotFoundException
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // Prefixes the installed versionName with "V", so "1.2.0" becomes "V1.2.0"; this form is
        // sent to the server and kept in mCurrentVersionName.
        mCurrentVersionName = "V" + packInfo.versionName;
        return mCurrentVersionName;
    }

    private void requestUpdate() {
        String versionName = null;
        try {
            versionName = getVersionName();
            Logger.d("version name:" + versionName);
            // Results are only posted to mHandler, so views are touched in handleMessage; a null
            // version is reported as VERSION_EMPTY rather than VERSION_FAILED.
            UpdateRequest.getServerVersion(versionName, new VersionCallback() {
                @Override
                public void onSuccess(Version version) {
                    if (version == null) {
                        mHandler.sendMessage(mHandler.obtainMessage(VERSION_EMPTY, "获取版本信息失败"));
                    } else {
                        Logger.d("获取版本信息成功");
                        // mVersion is assigned before the message is sent, because the dialogs
                        // read the field and not msg.obj.
                        mVersion = version;
                        mHandler.sendMessage(mHandler.obtainMessage(VERSION_SUCCESS, version));
                    }
                }

                @Override
                public void onFailed(String msg) {
                    mHandler.sendMessage(mHandler.obtainMessage(VERSION_FAILED, "获取版本信息失败"));
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, no request is made and the same failure toast as
            // a network failure is shown.
            Logger.d("获取版本号失败:" + e);
            mHandler.sendMessage(mHandler.obtainMessage(VERSION_FAILED, "获取版本信息失败"));
        }
    }

    private void showNew() {
        // Visibility is checked before it is changed, so repeated calls leave the views as they
        // are.
        if (pbUpdate.getVisibility() == View.VISIBLE) {
            pbUpdate.setVisibility(View.GONE);
        }
        if (tvNew.getVisibility() == View.GONE) {
            tvNew.setVisibility(View.VISIBLE);
        }
    }

    private void hideNew() {
        if (tvNew.getVisibility() == View.VISIBLE) {
            tvNew.setVisibility(View.GONE);
        }
    }

    private void showVersion(Version version) {
        // A null version does nothing. A forced update takes precedence over a normal one, and
        // only when neither flag is set is the user told the app is current and the marker
        // cleared.
        if (version != null) {
            if (version.isForceUpdate()) {
                isForce = true;
                showForeUpdateDialog();
            } else {
                if (version.isUpdate()) {
                    isForce = false;
                    showUpdateDialog();
                } else {
                    ToastUtil.showShort(mContext, "已是最新版本");
                    hideNew();
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case MESSAGE_CLEAR:
                        pbClear.setVisibility(View.GONE);
                        ToastUtil.showShort(mContext, "缓存清理完成");
                        break;
                    case VERSION_SUCCESS:
                        pbUpdate.setVisibility(View.GONE);
                        showVersion((Version) msg.obj);
                        break;
                    case VERSION_FAILED:
                        pbUpdate.setVisibility(View.GONE);
                        ToastUtil.showShort(mContext, (String) msg.obj);
                        break;
                    case VERSION_EMPTY:
                        pbUpdate.setVisibility(View.GONE);
                        // Shows a fixed server-error text and ignores the message object.
                        ToastUtil.showShort(mContext, "服务器错误：无版本信息");
                        break;
                    case MESSAGE_HIDE_DOWNLOAD:
                        // Posted after a download failure, or from installApk when the update is
                        // not forced.
                        hideUpdate();
                        break;
                    default:

                        break;
                }
            }
        }
    };

    private void showForeUpdateDialog() {
        String title = "版本升级(" + mVersion.getVersion() + ")";
        String content = mVersion.getNotes();
        // Null or empty notes fall back to a fixed notice; the forced dialog only offers an update
        // callback, with no cancel.
        if (StringUtils.isNullOrEmpty(content)) {
            content = "检测到新版本,该版本不更新无法使用";
        }
        ForceUpdateDialog.show(mContext, title, content, new ForceUpdateDialog.OnViewClickListener() {
            @Override
            public void onUpdate() {
                updateVersion();
            }
        });
    }

    private void showUpdateDialog() {
        String title = "版本升级(" + mVersion.getVersion() + ")";
        String content = mVersion.getNotes();
        if (StringUtils.isNullOrEmpty(content)) {
            content = "检测到新版本,是否更新?";
        }
        // Cancel does nothing, so the app stays on its current version.
        UpdateDialog.show(mContext, title, content, new UpdateDialog.OnViewClickListener() {
            @Override
            public void onUpdate() {
                updateVersion();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 升级
     */
    private void updateVersion() {
        showUpdate();
        // APKs are saved in an "apk" folder under the app root, created on first use.
        String rootPath = FileUtil.getAppRootPath() + "/apk/";
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        String downloadURL = mVersion.getDownloadUrl();
        // The file name is the text after the last slash, so ".../files/nav.apk" is saved as
        // "nav.apk"; a URL without a slash gives lastIndexOf -1, and the whole URL is used.
        String fileName = downloadURL.substring(downloadURL.lastIndexOf("/") + 1);
        String location = rootPath + fileName;
        Logger.d("apk url:" + downloadURL);
        Logger.d("save location:" + location);
        final File apkFile = new File(location);
        // An empty file is created ahead of the download; a failure is only logged, and the
        // download still starts.
        if (!apkFile.exists()) {
            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                Logger.d("文件创建失败");
            }
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(downloadURL, apkFile.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Logger.d("apk download success");
                // The downloaded file from the response is passed straight to the installer.
                installApk(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showShort(mContext, "下载失败");
                mHandler.sendEmptyMessage(MESSAGE_HIDE_DOWNLOAD);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Percentage of bytes received, e.g. 512 of 2048 gives 100*512/2048 = 25; the
                // multiply is done in long before the cast.
                int progress = (int) (100 * current / total);
                upUpdateProgress.setProgress(progress);
                tvUpdateProgress.setText("已下载:" + progress + "%");
            }
        });

    }

    /**
     * 安装apk
     *
     * @param result
     */
    private void installApk(File result) {
        // For a forced update the download view stays up while the installer opens.
        if (!isForce) {
            mHandler.sendEmptyMessage(MESSAGE_HIDE_DOWNLOAD);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            Uri apkUri =
                    FileProvider.getUriForFile(mContext, "com.melrenia.android.fileprovider", result);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file URI.
            intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
