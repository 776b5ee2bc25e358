/*
 * Shows a browsable series of offline forecast images for one of three types (wave height, rain,
 * wind) and lets the user mark a type for download while a timer reports how many of its images
 * are already cached on disk. Selecting a tab resets the view and calls request(), which asks
 * OfflineManager for that type's result. A result already loaded is shown at once; otherwise the
 * listener delivers it later, and it is ignored if the type has changed or the activity is
 * finishing. The body of showImage() runs on the UI thread, clamps mPosition to the image list,
 * and uses a cached file when one exists, else the server URL. mImageResult, mPosition,
 * mCurrentType and the three download flags are shared by the click handlers, the load callbacks
 * and the timer thread.
 */
package com.melrenia.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.manager.OfflineManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.ServeConfig;
import com.melrenia.android.slicemap.PathManager;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 离线下载类
 */
public class OfflineDownloadActivity extends BaseActivity {

    /**
     * Tabs for the three types; the selected one gets a filled background and white text, and
     * clearTBg() resets the previous one.
     */
    private TextView tvWive;
    private TextView tvRain;
    private TextView tvWind;
    /**
     * Download button; its text shows the prompt, an in-progress notice, or the downloaded/total
     * count written by the timer.
     */
    private TextView tvDownload;
    /**
     * Tap areas that step mPosition back or forward through the current image list.
     */
    private LinearLayout llLeft;
    private LinearLayout llRight;
    /**
     * Shows the file name of the displayed image, taken from the part of its URL after the last
     * slash; cleared whenever the list is reset.
     */
    private TextView tvTime;
    private ImageView ivImage;

    /**
     * 类型 0 浪高，1 降水，2 风
     **/
    private static final int TYPE_WIVE = 0;
    private static final int TYPE_RAIN = 1;
    private static final int TYPE_WIND = 2;
    /**
     * Selected tab; every load callback and the timer compare against it, so work started for a
     * previous tab does not touch the UI.
     */
    private int mCurrentType = TYPE_WIVE;

    /**
     * Result for the selected type. It is set to null when switching tabs or when a load yields no
     * images, and the arrow handlers treat null like loading.
     */
    private OfflineManager.OfflineResult mImageResult;
    /**
     * Created by the first download click and cancelled in onDestroy().
     */
    private Timer mTimer;
    /**
     * 图片位置
     **/
    private int mPosition = 0;
    /**
     * Per-type flags set by the first download click for that type and never cleared here; they
     * pick the button text on tab switch, block repeat clicks, and tell the timer which list to
     * count.
     */
    private boolean isDownloadWave = false;
    private boolean isDownloadRain = false;
    private boolean isDownloadWind = false;

    @Override
    protected boolean isCheckTripMode() {
        return false;
    }

    @Override
    protected int getTitleId() {
        return R.layout.offline_download_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.offline_download_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvWive = (TextView) findView(R.id.tv_offline_wive);
        tvRain = (TextView) findView(R.id.tv_offline_rain);
        tvWind = (TextView) findView(R.id.tv_offline_wind);
        tvDownload = (TextView) findView(R.id.tv_offline_download);
        ivImage = (ImageView) findView(R.id.iv_offline_image);
        llLeft = (LinearLayout) findView(R.id.ll_offline_left);
        llRight = (LinearLayout) findView(R.id.ll_offline_right);
        tvTime = (TextView) findView(R.id.tv_offline_time);
    }

    @Override
    protected void initEvent() {
        tvWive.setOnClickListener(this);
        tvRain.setOnClickListener(this);
        tvWind.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        llRight.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // request() loads images for mCurrentType, which starts as TYPE_WIVE.
        tvTime.setText("");
        request();
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initTheme() {

    }

    @Override
    protected void onTClick(View v) {
        // A click on the already selected tab does nothing; otherwise clearTBg() must run before
        // mCurrentType changes, since it restyles the tab named by the old value.
        switch (v.getId()) {
            case R.id.tv_offline_wive:
                if (mCurrentType != TYPE_WIVE) {
                    clearTBg();
                    tvWive.setBackgroundResource(R.drawable.bg_offline_wive_s);
                    tvWive.setTextColor(Color.WHITE);
                    // Button text reflects whether this type was already marked for download.
                    if (isDownloadWave) {
                        tvDownload.setText("浪高数据下载中，请稍后");
                    } else {
                        tvDownload.setText("下载所有浪高数据");
                    }
                    mCurrentType = TYPE_WIVE;
                    // changeImages() runs after mCurrentType is updated so the new request targets
                    // the new type.
                    changeImages();
                }

                break;
            case R.id.tv_offline_rain:
                if (mCurrentType != TYPE_RAIN) {
                    clearTBg();
                    tvRain.setBackgroundResource(R.drawable.bg_offline_rain_s);
                    tvRain.setTextColor(Color.WHITE);
                    if (isDownloadRain) {
                        tvDownload.setText("降水数据下载中，请稍后");
                    } else {
                        tvDownload.setText("下载所有降水数据");
                    }
                    mCurrentType = TYPE_RAIN;
                    changeImages();
                }

                break;
            case R.id.tv_offline_wind:
                if (mCurrentType != TYPE_WIND) {
                    clearTBg();
                    tvWind.setBackgroundResource(R.drawable.bg_offline_wind_s);
                    tvWind.setTextColor(Color.WHITE);
                    if (isDownloadWind) {
                        tvDownload.setText("风数据下载中，请稍后");
                    } else {
                        tvDownload.setText("下载所有风数据");
                    }
                    mCurrentType = TYPE_WIND;
                    changeImages();
                }

                break;
            case R.id.tv_offline_download:
                // Only the first click per type sets its flag and goes on to checkAllDownload();
                // later clicks return at once. The flag is set even when no images are loaded, so
                // the timer starts but finds nothing to count until a list arrives.
                switch (mCurrentType) {
                    case TYPE_WIVE:
                        if (!isDownloadWave) {
                            isDownloadWave = true;
                            if (mImageResult == null || mImageResult.getImages() == null || mImageResult.getImages().isEmpty()) {
                                ToastUtil.showShort("无浪高数据");
                            }
                        } else {
                            return;
                        }
                        break;
                    case TYPE_RAIN:
                        if (!isDownloadRain) {
                            isDownloadRain = true;
                            if (mImageResult == null || mImageResult.getImages() == null || mImageResult.getImages().isEmpty()) {
                                ToastUtil.showShort("无降水数据");
                            }
                        } else {
                            return;
                        }
                        break;
                    case TYPE_WIND:
                        if (!isDownloadWind) {
                            isDownloadWind = true;
                            if (mImageResult == null || mImageResult.getImages() == null || mImageResult.getImages().isEmpty()) {
                                ToastUtil.showShort("无风数据");
                            }
                        } else {
                            return;
                        }
                        break;
                }
                // Starts the progress timer only if it isn't running already; one timer serves all
                // types.
                checkAllDownload();
                break;
            case R.id.ll_offline_left:
                // state 1: loading, state 2: loaded
                if (mImageResult != null && mImageResult.getState() != 1) {
                    // A null result counts as loading here. A loaded but empty list stops the step
                    // before mPosition changes; otherwise mPosition may go past either end and
                    // showImage() clamps it back.
                    if (mImageResult != null && mImageResult.getState() == 2 && (mImageResult.getImages() == null || mImageResult.getImages().isEmpty())) {
                        ToastUtil.showShort("无图片信息");
                        return;
                    }
                    // Example: at index 0 this gives -1, which showImage() clamps to 0 and reports
                    // as the first image.
                    mPosition--;
                    showImage(true);
                } else {
                    ToastUtil.showShort(mContext, "图片加载中请稍后");
                }
                break;
            case R.id.ll_offline_right:
                if (mImageResult != null && mImageResult.getState() != 1) {
                    if (mImageResult != null && mImageResult.getState() == 2 && (mImageResult.getImages() == null || mImageResult.getImages().isEmpty())) {
                        ToastUtil.showShort("无图片信息");
                        return;
                    }
                    // Example: with 5 images at index 4 this gives 5, clamped back to 4 with the
                    // last-image toast.
                    mPosition++;
                    showImage(true);
                } else {
                    ToastUtil.showShort(mContext, "图片加载中请稍后");
                }
                break;
        }
    }

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.p_center);
    }

    /**
     * Restores the unselected look of the tab named by mCurrentType, so callers must invoke it
     * before changing the type.
     */
    private void clearTBg() {
        switch (mCurrentType) {
            case TYPE_WIVE:
                tvWive.setBackgroundColor(Color.TRANSPARENT);
                // Fixed ARGB colour for unselected tab text.
                tvWive.setTextColor(0xFF5FBB27);
                break;
            case TYPE_RAIN:
                tvRain.setBackgroundColor(Color.TRANSPARENT);
                tvRain.setTextColor(0xFF5FBB27);
                break;
            case TYPE_WIND:
                tvWind.setBackgroundColor(Color.TRANSPARENT);
                tvWind.setTextColor(0xFF5FBB27);
                break;
        }
    }

    /**
     * The value returned by each get call is stored immediately and checked after the switch; the
     * listener may replace it later. Both paths end in showImage(false), which starts at the first
     * image without edge toasts.
     */
    private void request() {
        switch (mCurrentType) {
            case TYPE_WIVE:
                mImageResult = OfflineManager.getInstance().getWives(new OfflineManager.OnLoadListener() {
                    @Override
                    public void onLoadSuccess(final OfflineManager.OfflineResult data) {
                        // Drops the result if the user has moved to another tab or the activity is
                        // closing. showImage() posts its work to the UI thread, so it can be
                        // called from whatever thread delivers this.
                        if (mCurrentType == TYPE_WIVE && !isFinishing()) {
                            if (data != null && data.getImages() != null && !data.getImages().isEmpty()) {
                                mImageResult = data;
                                mPosition = 0;
                                showImage(false);
                            } else {
                                // An empty or null result is reset to null on the UI thread, so
                                // arrow clicks then show the loading notice instead of stepping.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mImageResult = null;
                                        ToastUtil.showShort("无浪高图片");
                                        tvTime.setText("");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        if (mCurrentType == TYPE_WIVE && !isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("获取浪高图片信息失败");
                                }
                            });
                        }
                    }
                });
                break;
            case TYPE_RAIN:
                mImageResult = OfflineManager.getInstance().getRains(new OfflineManager.OnLoadListener() {
                    @Override
                    public void onLoadSuccess(final OfflineManager.OfflineResult data) {
                        if (mCurrentType == TYPE_RAIN && !isFinishing()) {
                            if (data != null && data.getImages() != null && !data.getImages().isEmpty()) {
                                mImageResult = data;
                                mPosition = 0;
                                showImage(false);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mImageResult = null;
                                        tvTime.setText("");
                                        ToastUtil.showShort("无降水图片");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        if (mCurrentType == TYPE_RAIN && !isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("获取降水图片信息失败");
                                }
                            });
                        }
                    }
                });
                break;
            case TYPE_WIND:
                mImageResult = OfflineManager.getInstance().getWinds(new OfflineManager.OnLoadListener() {
                    @Override
                    public void onLoadSuccess(final OfflineManager.OfflineResult data) {
                        if (mCurrentType == TYPE_WIND && !isFinishing()) {
                            if (data != null && data.getImages() != null && !data.getImages().isEmpty()) {
                                mImageResult = data;
                                mPosition = 0;
                                showImage(false);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mImageResult = null;
                                        ToastUtil.showShort("无风图片");
                                        tvTime.setText("");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        if (mCurrentType == TYPE_WIND && !isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("获取风图片信息失败");
                                }
                            });
                        }
                    }
                });
                break;
        }
        // A result already loaded (state 2) is shown straight away; one still loading (state 1)
        // gets a notice and waits for the listener.
        if (mImageResult != null && mImageResult.getState() == 2) {
            mPosition = 0;
            showImage(false);
        } else if (mImageResult != null && mImageResult.getState() == 1) {
            ToastUtil.showShort("数据加载中，请稍后");
        }
    }

    /**
     * Blanks the image and label and resets the index before requesting, so nothing from the old
     * type stays visible while the new one loads.
     */
    private void changeImages() {
        mImageResult = null;
        tvTime.setText("");
        ivImage.setImageResource(R.drawable.tran);
        mPosition = 0;
        request();
    }

    /**
     * tf is true for arrow clicks, enabling the first/last toasts; loads pass false.
     */
    private void showImage(final boolean tf) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImageResult != null && mImageResult.getImages() != null && !mImageResult.getImages().isEmpty()) {
                    // Clamps mPosition into 0..size-1. The toast appears both when pushing past an
                    // end and when stepping onto it, e.g. moving from 1 to 0 also reports the
                    // first image.
                    if (mPosition <= 0) {
                        mPosition = 0;
                        if (tf) {
                            ToastUtil.showShort("已是第一张");
                        }
                    } else if (mPosition >= (mImageResult.getImages().size() - 1)) {
                        mPosition = mImageResult.getImages().size() - 1;
                        if (tf) {
                            ToastUtil.showShort("已是最后一张");
                        }
                    }
                    // An empty URL at this index shows R.drawable.tran and leaves the label
                    // unchanged.
                    if (StringUtils.isNullOrEmpty(mImageResult.getImages().get(mPosition))) {
                        ivImage.setImageResource(R.drawable.tran);
                    } else {
                        String url = mImageResult.getImages().get(mPosition);
                        // The cache file name is the URL's text after the last slash, e.g.
                        // a/b/c.png maps to c.png in the offline image directory; with no slash
                        // the whole URL is used. The timer derives the same name when counting.
                        String path = PathManager.getOfflineImagePath() + url.substring(url.lastIndexOf("/") + 1);
                        File file = new File(path);
                        if (file.exists()) {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            //只解析图片尺寸，不加载像素
                            opt.inJustDecodeBounds = true;
                            // With inJustDecodeBounds set this decodes no pixels and only fills
                            // the size fields of opt.
                            Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                            //获取到这个图片的原始宽度和高度
                            int picWidth = opt.outWidth;
                            int picHeight = opt.outHeight;
                            // Estimated memory at 4 bytes per pixel, compared with a 3 MiB budget
                            // of 3,145,728 bytes.
                            int bytesSize = picWidth * picHeight * 4;
                            if (bytesSize > 3 * 1024 * 1024) {
                                // Sample factor is the ratio rounded up, e.g. 2000x1500 gives
                                // 12,000,000 bytes, 12,000,000 / 3,145,728 ≈ 3.81, so 4; it
                                // shrinks each dimension, so memory falls by roughly its square.
                                int sampleSize = (int) Math.ceil(bytesSize * 1.0 / (3 * 1024 * 1024));
                                //根據這個參數再次解析圖片
                                opt.inJustDecodeBounds = false;
                                opt.inSampleSize = sampleSize;
                                bitmap = BitmapFactory.decodeFile(path, opt);
                                //生成上缩放后的Bitmap
                            } else {
                                // Small images decode at full size without the options object.
                                bitmap = BitmapFactory.decodeFile(path);
                            }

                            ivImage.setImageBitmap(bitmap);
                        } else {
                            // No local copy: ImageLoader loads ServeConfig.SERVER_URL plus the URL
                            // into the view.
                            ImageLoader.getInstance().displayImage(ServeConfig.SERVER_URL + url, ivImage);
                        }
                        // Label is set for both local and remote images.
                        tvTime.setText(url.substring(url.lastIndexOf("/") + 1));
                    }
                } else {
                    // No list: the index resets and a type-specific notice is shown.
                    mPosition = 0;
                    switch (mCurrentType) {
                        case TYPE_WIVE:
                            ToastUtil.showShort("无浪高图片信息");
                            break;
                        case TYPE_RAIN:
                            ToastUtil.showShort("无降水图片信息");
                            break;
                        case TYPE_WIND:
                            ToastUtil.showShort("无风图片信息");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Polls download progress every 2 seconds after a 100 ms delay, on the Timer's own thread.
     * Each tick reads mCurrentType and that type's flag; if the flag is unset or the result is
     * null, checkList stays null and the tick does nothing, so a later tab switch or arriving list
     * is picked up on the next tick.
     */
    private void checkAllDownload() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.d("检查下载进度:开始");
                    List<String> checkList = null;
                    // Type is captured once so the UI update can be discarded if the tab changes
                    // before it runs.
                    final int type = mCurrentType;
                    if (type == TYPE_WIVE) {
                        if (isDownloadWave && mImageResult != null) {
                            Logger.d("检查下载进度:检查浪高");
                            checkList = mImageResult.getImages();
                            if (checkList == null || checkList.isEmpty()) {
                                return;
                            }
                        }
                    } else if (type == TYPE_RAIN) {
                        if (isDownloadRain && mImageResult != null) {
                            Logger.d("检查下载进度:检查降水");
                            checkList = mImageResult.getImages();
                            if (checkList == null || checkList.isEmpty()) {
                                return;
                            }
                        }
                    } else if (type == TYPE_WIND) {
                        if (isDownloadWind && mImageResult != null) {
                            Logger.d("检查下载进度:检查风");
                            checkList = mImageResult.getImages();
                            if (checkList == null || checkList.isEmpty()) {
                                return;
                            }
                        }
                    }
                    Logger.d("检查下载进度:需要检查的图片");
                    // total counts non-empty URLs and current those whose cache file exists; e.g.
                    // 10 URLs with 3 files on disk shows 3/10.
                    if (checkList != null && !checkList.isEmpty()) {
                        int total = 0;
                        int current = 0;
                        for (String url : checkList) {
                            if (!StringUtils.isNullOrEmpty(url)) {
                                total++;
                                File file = new File(PathManager.getOfflineImagePath() + url.substring(url.lastIndexOf("/") + 1));
                                if (file.exists()) {
                                    current++;
                                }
                            }
                        }
                        final int d = current;
                        final int t = total;
                        // Views may only be touched on the UI thread, so the text update is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The count belongs to the type selected when it was taken, so it
                                // is dropped if another type is selected by the time this runs.
                                if (mCurrentType != type) {
                                    return;
                                }
                                switch (mCurrentType) {
                                    case TYPE_WIVE:
                                        tvDownload.setText("浪高数据下载:" + d + "/" + t);
                                        break;
                                    case TYPE_RAIN:
                                        tvDownload.setText("降水数据下载:" + d + "/" + t);
                                        break;
                                    case TYPE_WIND:
                                        tvDownload.setText("风数据下载:" + d + "/" + t);
                                        break;
                                }
                            }
                        });
                    }
                }
            }, 100, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no further ticks post updates after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
