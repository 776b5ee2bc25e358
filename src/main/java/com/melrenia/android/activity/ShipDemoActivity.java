/*
 * Runs a simulated ship navigation over a fixed route on an AMap map, with a small overview map,
 * spoken prompts and port markers. On the first onResume, initPath's background thread parses the
 * route, queues the line, the summary and the start voice, then starts a Timer. The Timer moves
 * the ship markers every 2 s at a fixed 20 knots, based on elapsed wall-clock time. The background
 * thread, the timers and the network callbacks never touch views directly; they post codes to
 * mHandler, which does all view and map work. checkNet gates the port request, and startRequest
 * polls weather 10 and 50 nautical miles ahead every five minutes. onDestroy cancels both timers
 * and releases the speech engine, the wake lock and the drawn line.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseSeaMapActivity;
import com.melrenia.android.engine.SeaEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.PortsCallback;
import com.melrenia.android.serve.vo.Port;
import com.melrenia.android.server.callback.ShipStringCallback;
import com.melrenia.android.util.AngleUtil;
import com.melrenia.android.util.MapUtil;
import com.melrenia.android.util.MarkerVisibleHelper;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.ScreenUtils;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.NaviBottomView;
import com.melrenia.android.view.NaviShipTopView;
import com.melrenia.android.view.PortMarkerView;
import com.melrenia.android.view.SmallDemoMapView;
import com.melrenia.android.view.dialog.CloseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShipDemoActivity extends BaseSeaMapActivity implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener,
        TTSController.OnVoiceListener {
    // 消息类型
    private static final int MESSAGE_LOCATION = 10000;
    /**
     * Each code below is a msg.what value handled in mHandler; weather and port requests each
     * report through a success, failed and empty triple.
     */
    private static final int MESSAGE_WEATHER_SUCCESS = 11000;
    private static final int MESSAGE_WEATHER_FAILED = 11001;
    private static final int MESSAGE_WEATHER_EMPTY = 11002;
    private static final int MESSAGE_WEATHER_FIFTY_SUCCESS = 12000;
    private static final int MESSAGE_WEATHER_FIFTY_FAILED = 12001;
    private static final int MESSAGE_WEATHER_FIFTY_EMPTY = 12002;
    private static final int MESSAGE_PORT_SUCCESS = 16001;
    private static final int MESSAGE_PORT_FAILED = 16002;
    private static final int MESSAGE_PORT_EMPTY = 16003;
    private static final int MESSAGE_LENGTH = 17001;
    private static final int MESSAGE_VOICE = 17002;
    private static final int MESSAGE_FINISH = 17003;
    private static final int MESSAGE_DRAW_LINE = 17004;
    private static final int MESSAGE_CHANGE_DIRECTION = 17005;
    private static final int MESSAGE_UPDATE_LOCATION = 17006;
    // 跳转到网络设置的请求码
    private static final int REQUEST_TO_SETTINGS = 10086;
    // 位置类型
    private static final int TYPE_LOC = 0;// 位置
    private static final int TYPE_PORT = 1;// 港口
    /**
     * 1000 * 60 * 5 = 300000 ms, the period of mWeatherTimer; its first run comes 100 ms after
     * startRequest.
     */
    private static final int TIME_INTERVAL = 1000 * 60 * 5;// 天气时间间隔
    /**
     * Retry ceiling, compared with a strict greater-than, so the exact count of attempts depends
     * on where each caller increments its counter (traced in mHandler and requestPorts).
     */
    private static final int MAX_REQUEST_TIMES = 5;
    // 小地图状态
    private static final int STATE_SHOW = 1;// 显示
    /**
     * The two transitional states block a second show or hide while a 200 ms animation is still
     * running, because each method acts only from a settled state.
     */
    private static final int STATE_SHOWING = 2;// 正在显示
    private static final int STATE_HIDE = 3;// 隐藏
    private static final int STATE_HIDEING = 4;// 正在隐藏
    private static final int ANIM_TIME = 200; // 动画时间(ms)
    // 默认图标大小
    private static final int DEFAULT_SIZE = ScreenUtils.convertDip2Px(40);

    /**
     * TYPE_LOC makes every MESSAGE_UPDATE_LOCATION pan the camera to the ship; TYPE_PORT leaves
     * the camera where the port button put it.
     */
    private int mLocType = TYPE_LOC;

    private SmallDemoMapView mSmall2DMap;

    private NaviShipTopView vTopView;
    private ImageView ivSmallMap;
    private TextView tvLoc;
    private TextView tvPort;

    private NaviBottomView nvBottom;

    private PowerManager.WakeLock mWakeLock;

    private TTSController mTTSManager;

    /**
     * Three stacked markers at the ship's position, all at zIndex 1000; changeDirection rotates
     * only mBgMarker and mArrowMarker, and mDirectionMarker keeps its icon's own orientation.
     */
    private Marker mBgMarker, mArrowMarker, mDirectionMarker;

    // 当前天气查询次数
    private int mCurrentWeatherTimes = 0;
    /**
     * Consecutive-failure counters for the 10 nm weather, 50 nm weather and port requests; the
     * weather counters go back to 0 on a success or empty reply, or after the failure toast.
     */
    private int mCurrentWeatherFiftyTimes = 0;
    private int mCurrentPortTimes = 0;

    /**
     * Route points, filled once by the initPath thread; index 0 is the start, and the last point
     * is where a finished run parks the markers.
     */
    private List<LatLng> mLatLngs;
    private List<Port> mPorts;
    /**
     * Route segments with cumulative distances, built lazily on the first Timer tick from
     * mLatLngs.
     */
    private List<ShipStep> mSteps;
    /**
     * Index-aligned with mPorts: a null port gets a null entry, so a marker's index in this list
     * is its port's index.
     */
    private List<Marker> mPortMarkers = new ArrayList<Marker>();
    /**
     * One visibility flag per port from MarkerVisibleHelper, read by the same index as mPorts and
     * mPortMarkers.
     */
    private List<Boolean> mVisibles;

    /**
     * Route length in metres, set in initPath before startRunning; a tick ends the run once the
     * simulated distance reaches it.
     */
    private double totalDistance;// 总距离（米）
    private double totalTime;// 总时间（秒）

    /**
     * Dashed green line of width 5 at zIndex 1001, one above the ship markers; initPath adds every
     * route point to it before MESSAGE_DRAW_LINE turns it into polyline.
     */
    private PolylineOptions options;

    // 计时器
    private Timer mRunTimer;
    /**
     * Null until initPath assigns the first route point; requestWeather and requestFiftyWeather
     * read its fields, and they run only after that assignment.
     */
    private LatLng mCurrentLatLng;
    /**
     * Heading used for marker rotation and sent with weather requests; set from the first segment
     * in initPath, then from each segment the ship enters.
     */
    private float mAngle = 0;

    private Timer mWeatherTimer;

    private Polyline polyline;

    /**
     * Wall-clock start of the simulation in ms; each tick measures elapsed time from it, so a late
     * or skipped tick does not slow the ship.
     */
    private long mStartTime;
    /**
     * Makes onResume call initPath only once, not on every return to the screen.
     */
    private boolean isFirst = true;

    private int mSmallMapState = STATE_SHOW;

    /**
     * Bounds of all non-null ports, built in requestPorts; it stays null until ports arrive, which
     * disables the port button.
     */
    private LatLngBounds.Builder builder;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, normally
     * the main thread, so every map and view change posted here runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after finish() are dropped, so late timer or network results
            // touch no views.
            if (isFinishing())
                return;
            switch (msg.what) {
            case MESSAGE_LOCATION:
                mSmall2DMap.updateLocation(mCurrentLatLng.latitude,
                        mCurrentLatLng.longitude);

                changeDirection();
                break;
            case MESSAGE_WEATHER_SUCCESS:// 请求前方10海里天气信息成功
                // A successful reply ends a failure streak, so later failures count from zero
                // again.
                mCurrentWeatherTimes = 0;

                String str = (String) msg.obj;

                showRemind(str);

                break;
            case MESSAGE_WEATHER_EMPTY:// 请求前方10海里为空
                mCurrentWeatherTimes = 0;
                break;
            case MESSAGE_WEATHER_FAILED:// 请求前方10海里天气信息失败
                // Trace: failures 1 to 5 leave the counter at or below 5 and re-request at once;
                // the sixth consecutive failure makes it 6, shows the error text and resets,
                // giving at most six attempts per streak.
                mCurrentWeatherTimes++;

                if (mCurrentWeatherTimes > MAX_REQUEST_TIMES) {

                    ToastUtil.showShort(mContext, (String) msg.obj);

                    mCurrentWeatherTimes = 0;
                } else {
                    requestWeather();
                }

                break;
            case MESSAGE_WEATHER_FIFTY_SUCCESS:// 请求前方50海里天气信息成功
                mCurrentWeatherFiftyTimes = 0;

                String fifty = (String) msg.obj;

                showFiftyRemind(fifty);

                break;
            case MESSAGE_WEATHER_FIFTY_EMPTY:// 请求前方50海里为空
                mCurrentWeatherFiftyTimes = 0;
                break;
            case MESSAGE_WEATHER_FIFTY_FAILED:// 请求前方50海里天气信息失败
                // Same streak rule as the 10 nm request: five immediate re-requests, then a toast
                // on the sixth consecutive failure.
                mCurrentWeatherFiftyTimes++;

                if (mCurrentWeatherFiftyTimes > MAX_REQUEST_TIMES) {

                    ToastUtil.showShort(mContext, (String) msg.obj);

                    mCurrentWeatherFiftyTimes = 0;
                } else {
                    requestFiftyWeather();
                }

                break;
            case MESSAGE_PORT_SUCCESS:// 请求港口列表成功
                // mPorts and builder are already set by requestPorts before this code is sent, so
                // showPorts can create markers directly.
                showPorts();

                break;
            case MESSAGE_PORT_EMPTY:// 请求港口列表为空
                ToastUtil.showShort(mContext, "无港口信息");
                break;
            case MESSAGE_PORT_FAILED:// 请求港口列表失败
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_CHANGE_DIRECTION:// 改变方向
                changeDirection();
                break;
            case MESSAGE_LENGTH:// 长度
                Bundle lenBundle = msg.getData();
                // Both values arrive as preformatted text in the bundle keys line_time and
                // line_distance, from initPath for the whole route and from each tick for what is
                // left.
                nvBottom.setTime(lenBundle.getString("line_time"));
                nvBottom.setDistance(lenBundle.getString("line_distance"));
                break;
            case MESSAGE_VOICE:// 播放语音
                String str2 = (String) msg.obj;
                playText(str2);
                break;
            case MESSAGE_FINISH:// 导航结束
                playText("导航结束");
                showAlertDialog("导航结束,退出导航");
                break;
            case MESSAGE_DRAW_LINE:

                // 画线，改变位置，改变角度
                polyline = mAMap.addPolyline(options);

                mSmall2DMap.drawLine(mLatLngs);

                mSmall2DMap.updateLocation(mLatLngs.get(0).latitude,
                        mLatLngs.get(0).longitude);

                // Before the Timer starts, the ship sits on the first route point, and the camera
                // is centred on it at zoom 18.
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        mLatLngs.get(0), 18));
                mBgMarker.setPosition(mLatLngs.get(0));
                mDirectionMarker.setPosition(mLatLngs.get(0));
                mArrowMarker.setPosition(mLatLngs.get(0));
                break;
            case MESSAGE_UPDATE_LOCATION:
                mBgMarker.setPosition(mCurrentLatLng);
                mDirectionMarker.setPosition(mCurrentLatLng);
                mArrowMarker.setPosition(mCurrentLatLng);

                // 类型为位置才移动
                if (mLocType == TYPE_LOC) {
                    CameraUpdate update = CameraUpdateFactory
                            .changeLatLng(mCurrentLatLng);
                    mAMap.animateCamera(update);
                }

                mSmall2DMap.updateLocation(mCurrentLatLng.latitude,
                        mCurrentLatLng.longitude);
                break;
            }
        }
    };

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.ship_bg);
    }

    @Override
    protected boolean isOpenLoc() {
        return false;
    }

    @Override
    protected void initMapView() {
        vTopView = (NaviShipTopView) findView(R.id.nt_navi_ship_top);
        ivSmallMap = (ImageView) findView(R.id.iv_small_map);
        mSmall2DMap = (SmallDemoMapView) findView(R.id.snmv_map);
        tvLoc = (TextView) findView(R.id.tv_navi_loc);
        tvPort = (TextView) findView(R.id.tv_navi_port);

        nvBottom = (NaviBottomView) findView(R.id.nv_navi_bottom);
    }

    @Override
    protected void initMapEvent() {
        // Rotation gestures are turned off; the ship markers are the only items the code rotates.
        mAMap.getUiSettings().setRotateGesturesEnabled(false);

        mAMap.setOnCameraChangeListener(this);
        mAMap.setOnMarkerClickListener(this);

        ivSmallMap.setOnClickListener(this);

        mSmall2DMap.setOnViewClickListener(new SmallDemoMapView.OnViewClickListener() {

            @Override
            public void onClose() {
                hideSmallMap();
            }
        });

        tvLoc.setOnClickListener(this);
        tvPort.setOnClickListener(this);
        nvBottom.setOnViewClickListener(getNaviBottomViewClickListener());
    }

    @Override
    protected void initMapData() {
        mAMap.getUiSettings().setScaleControlsEnabled(true);
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        setMapCustomStyleFile(this);
        mAMap.setMapCustomEnable(true);

        // Created here so initPath, which runs later from onResume, has an object to add route
        // points to.
        options = new PolylineOptions().color(Color.GREEN).width(5)
                .setDottedLine(true).zIndex(1001);

        // The shared TTSController is started here and stopped and destroyed in onDestroy;
        // registering as its listener routes spoken text to onVoice.
        mTTSManager = TTSController.getInstance(getApplicationContext());
        mTTSManager.init();
        mTTSManager.startSpeaking();
        mTTSManager.setOnVoiceListener(this);

        int bgColor = getResources().getColor(R.color.navi_ship_bottom_bg);
        getResources().getColor(R.color.white);
        int textColor = getResources().getColor(R.color.navi_ship_bottom_text);
        nvBottom.changeTheme(bgColor, textColor);
        nvBottom.clear();

        // The markers are created with no position and stay unplaced until MESSAGE_DRAW_LINE puts
        // all three on the first route point.
        mBgMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ship_navi_loc_bg))
                .position(null).zIndex(1000));
        mArrowMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ship_navi_loc)).position(null)
                .zIndex(1000));
        mDirectionMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f,
                0.5f).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.ship_navi_direct))
                .position(null).zIndex(1000));

        // Starts the port flow: with a network, ports are requested at once; without one, a dialog
        // offers the settings screen.
        checkNet();
    }

    @Override
    protected int getTitleId() {
        return -1;
    }

    @Override
    protected int getContentId() {
        return R.layout.demo_ship_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initTheme() {
    }

    @Override
    protected void onTClick(View v) {
        switch (v.getId()) {
        case R.id.iv_small_map:
            showSmallMap();
            break;
        case R.id.tv_navi_loc:
            // The locate button does nothing until initPath has set a position; it recentres at
            // zoom 18 and switches to follow mode, swapping the two button styles.
            if (mCurrentLatLng != null) {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        mCurrentLatLng, 18);
                mAMap.animateCamera(update);

                if (mLocType != TYPE_LOC) {
                    mLocType = TYPE_LOC;

                    tvPort.setBackgroundResource(R.drawable.round_corner_g2);
                    tvPort.setTextColor(Color.parseColor("#99FFFFFF"));

                    tvLoc.setBackgroundResource(R.drawable.round_corner_g);
                    tvLoc.setTextColor(Color.WHITE);
                }
            }
            break;
        case R.id.tv_navi_port:
            // The port button works only after ports have loaded; it fits every port into view
            // with 10 px padding and switches to port mode, which stops the camera following the
            // ship.
            if (builder != null) {
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                        builder.build(), 10);
                mAMap.animateCamera(update);

                if (mLocType != TYPE_PORT) {
                    mLocType = TYPE_PORT;

                    tvLoc.setBackgroundResource(R.drawable.round_corner_g2);
                    tvLoc.setTextColor(Color.parseColor("#99FFFFFF"));

                    tvPort.setBackgroundResource(R.drawable.round_corner_g);
                    tvPort.setTextColor(Color.WHITE);
                }
            }
            break;
        }
    }

    private void showAlertDialog(String msg) {
        // Builds a non-cancelable dialog, so it can be left only through CloseDialog's close,
        // which also finishes the activity, or cancel, which only dismisses it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final CloseDialog content;

        if (!StringUtils.isNullOrEmpty(msg)) {
            content = new CloseDialog(mContext, msg);
        } else {
            content = new CloseDialog(mContext);
        }

        // The dialog is shown before setContentView, so the CloseDialog view replaces the default
        // content of a live window; when the activity is finishing it is not shown at all.
        final AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
        dialog.setContentView(content);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        content.setOnCloseListener(new CloseDialog.OnCloseListener() {

            @Override
            public void close() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
    }

    private void initPath() {
        // Runs on its own thread because of the sleeps below; all UI work leaves it only as
        // messages to mHandler, in the order sent.
        new Thread() {
            public void run() {
                mLatLngs = new ArrayList<LatLng>();
                String str = "27.7807850000,120.8472090000;27.8564400000,120.9093000000;27.9136570000,121.0035860000;27.9504230000,121.0357810000;28.0259590000,121.0610780000;28.0179275725,121.1096727361;27.9854969907,121.1463637399;28.0077601846,121.2362045471;28.0279756346,121.2936850271;28.0929785444,121.3282330799;28.1178647020,121.4062641736;28.1583162579,121.4500793871;28.2280856519,121.5234983767;28.2221631309,121.6224953537;28.2421918417,121.7121270315;28.4431221894,121.7904107701;28.5431624197,121.7627544834;28.6041626676,121.6733749191;28.6571529417,121.6179387339;28.6585232693,121.5606643035;28.6803572778,121.4868415685";
                // The route is a fixed text of "lat,lng" pairs separated by semicolons; at least
                // two points are needed, because the first heading uses indexes 0 and 1.
                String[] strs = str.split(";");

                for (int i = 0; i < strs.length; i++) {
                    String[] args = strs[i].split(",");

                    LatLng latLng = new LatLng(Double.parseDouble(args[0]),
                            Double.parseDouble(args[1]));

                    mLatLngs.add(latLng);
                    options.add(latLng);
                }

                // A copy of point 0 becomes the ship position; the DRAW_LINE message is queued
                // before mCurrentLatLng is set, and the handler reads only mLatLngs for it.
                LatLng firstLatLng = new LatLng(mLatLngs.get(0).latitude,
                        mLatLngs.get(0).longitude);

                mHandler.sendEmptyMessage(MESSAGE_DRAW_LINE);

                mCurrentLatLng = firstLatLng;

                // The first heading comes from the first segment; MESSAGE_CHANGE_DIRECTION then
                // rotates the markers before the ship moves.
                mAngle = (float) AngleUtil.getAngle(firstLatLng.latitude,
                        firstLatLng.longitude, mLatLngs.get(1).latitude,
                        mLatLngs.get(1).longitude);
                mHandler.sendEmptyMessage(MESSAGE_CHANGE_DIRECTION);

                // Time and distance are formatted by MapUtil from the summed route length;
                // totalDistance also becomes the end condition checked by each tick.
                String time = getTime(mLatLngs);
                totalDistance = MapUtil.getDistance(mLatLngs);
                String dis2 = MapUtil.getDistance((int) totalDistance);
                String content = "导航开始。全程" + dis2 + "大约需要" + time;

                Message msg = Message.obtain();
                msg.what = MESSAGE_LENGTH;
                Bundle bundle = new Bundle();
                bundle.putString("line_time", time);
                bundle.putString("line_distance", dis2);
                msg.setData(bundle);
                mHandler.sendMessage(msg);

                // The pauses space out the start: the route summary is queued 2 s after the line,
                // and the simulated clock starts 5 s after that. Until then the ship stays on the
                // first point. A screen left in the meantime starts no timers.
                SystemClock.sleep(2000);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_VOICE,
                        content));
                SystemClock.sleep(5000);
                if (isFinishing()) {
                    return;
                }

                playText("开始导航");

                // The clock starts only after both sleeps, so simulated distance is 0 at this
                // point and the first tick, 100 ms later, still finds the ship near the start.
                mStartTime = Calendar.getInstance().getTimeInMillis();
                startRunning();

                // Weather polling starts after movement, so each request sends the current
                // position and heading.
                startRequest();
            }
        }.start();
    }

    private String getDistance(List<LatLng> latLngs) {
        // Formats the summed route length as text, through the same two MapUtil calls initPath
        // uses.
        return MapUtil.getDistance(MapUtil.getDistance(latLngs));
    }

    private String getTime(List<LatLng> latLngs) {
        return MapUtil.getTime(MapUtil.getDistance(latLngs));
    }

    /**
     * View的点击事件
     */
    private NaviBottomView.OnViewClickListener getNaviBottomViewClickListener() {
        return new NaviBottomView.OnViewClickListener() {
            @Override
            public void onViewClick(int id) {
                // Ids 1 and 2 come from NaviBottomView: 1 asks for exit confirmation, 2 shows a
                // not-yet-available notice, and any other id is ignored.
                switch (id) {
                case 1:// 取消
                    closeNavi();
                    break;
                case 2:// 建设中
                    ToastUtil.showShort(mContext, "建设中，请稍后...");
                    break;
                default:
                    break;
                }
            }
        };
    }

    private void closeNavi() {
        // The confirm branch hands leaving the screen to mApp.back(); cancel keeps navigation
        // running.
        showInfo("确认要退出实时导航?", new AbstractBaseActivity.OnDialogClicked() {
            @Override
            public void onConfirm() {
                mApp.back();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 停止模拟运动
     */
    private void stopRunning() {
        // Nulling the field lets a later startRunning create a fresh Timer, since a cancelled
        // Timer cannot schedule again.
        if (mRunTimer != null) {
            mRunTimer.cancel();
            mRunTimer = null;
        }
    }

    /**
     * 开始模拟运动
     */
    private void startRunning() {
        // Cancelling any earlier Timer first keeps a single ticker moving the ship.
        if (mRunTimer != null) {
            mRunTimer.cancel();
        }

        mRunTimer = new Timer();
        // Each tick runs on the Timer's thread: it derives distance travelled from elapsed time,
        // places the ship on the matching segment, and always reports remaining time and distance.
        mRunTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // First tick only: segment k joins points k and k+1; its slength is the route
                // length before it, and its elength adds its own length.
                if (mSteps == null) {
                    mSteps = new ArrayList<ShipStep>();

                    ShipStep step = new ShipStep();
                    step.start = mLatLngs.get(0);
                    step.end = mLatLngs.get(1);
                    step.slength = 0;
                    step.elength = AMapUtils.calculateLineDistance(step.start,
                            step.end);
                    step.angle = (float) AngleUtil.getAngle(step.start.latitude,
                            step.start.longitude, step.end.latitude,
                            step.end.longitude);
                    mSteps.add(step);

                    for (int i = 2; i < mLatLngs.size(); i++) {
                        ShipStep tempStep = new ShipStep();
                        tempStep.start = mLatLngs.get(i - 1);
                        tempStep.end = mLatLngs.get(i);
                        // Chaining from the previous elength makes the last segment's elength the
                        // whole route length, the same sum initPath stores in totalDistance.
                        tempStep.slength = mSteps.get(mSteps.size() - 1).elength;
                        tempStep.elength = mSteps.get(mSteps.size() - 1).elength
                                + AMapUtils.calculateLineDistance(
                                        tempStep.start, tempStep.end);
                        tempStep.angle = (float) AngleUtil.getAngle(
                                tempStep.start.latitude,
                                tempStep.start.longitude,
                                tempStep.end.latitude, tempStep.end.longitude);

                        mSteps.add(tempStep);
                    }
                }

                Calendar calendar = Calendar.getInstance();
                // 20 knots = 20 * 1852 m per hour; in long arithmetic, 60000 ms gives
                // 60000*20*1852/1000/3600 = 617 m (617.3 truncated), so one tick of 2000 ms moves
                // about 20 m.
                long moveTime = calendar.getTimeInMillis() - mStartTime;

                // 以20节航速计算已航行距离
                double nowDistance = moveTime * 20 * 1852 / 1000 / 3600;// m

                // Finish: the Timer is cancelled from inside its own task, all three markers go to
                // the last point, and MESSAGE_FINISH triggers the closing voice and dialog.
                if (nowDistance >= totalDistance) {
                    mRunTimer.cancel();
                    mRunTimer = null;

                    mBgMarker.setPosition(mLatLngs.get(mLatLngs.size() - 1));
                    mDirectionMarker.setPosition(mLatLngs
                            .get(mLatLngs.size() - 1));
                    mArrowMarker
                            .setPosition(mLatLngs.get(mLatLngs.size() - 1));

                    mHandler.sendEmptyMessage(MESSAGE_FINISH);
                } else {
                    for (int i = 0; i < mSteps.size(); i++) {
                        ShipStep step = mSteps.get(i);
                        if (step == null) {
                            continue;
                        }

                        // Selects the segment whose half-open range [slength, elength) holds the
                        // distance; the break below stops at the first match.
                        if (step.slength <= nowDistance
                                && step.elength > nowDistance) {

                            // Fraction along the segment: with slength 1000, elength 3000 and 1500
                            // m travelled, miniRatio = 500 / 2000 = 0.25.
                            double miniDistance = nowDistance - step.slength;
                            double miniRatio = miniDistance
                                    / (step.elength - step.slength);

                            // 转一下
                            Projection projection = mAMap.getProjection();
                            // Interpolation is done in screen pixels through the map projection,
                            // then converted back, so the position is rounded to whole pixels at
                            // the current zoom.
                            Point sPoint = projection
                                    .toScreenLocation(step.start);
                            Point ePoint = projection.toScreenLocation(step.end);
                            Point rPoint = new Point();
                            rPoint.x = (int) (sPoint.x + (ePoint.x - sPoint.x)
                                    * miniRatio);
                            rPoint.y = (int) (sPoint.y + (ePoint.y - sPoint.y)
                                    * miniRatio);
                            // Written here on the Timer thread and read by the handler and the
                            // weather requests; the markers are moved only in
                            // MESSAGE_UPDATE_LOCATION.
                            mCurrentLatLng = projection.fromScreenLocation(rPoint);

                            mHandler.sendEmptyMessage(MESSAGE_UPDATE_LOCATION);

                            // A rotation message is sent only when the segment's heading differs,
                            // which happens when the ship enters a new segment.
                            if (mAngle != step.angle) {
                                mAngle = step.angle;

                                mHandler.sendEmptyMessage(MESSAGE_CHANGE_DIRECTION);
                            }
                            break;
                        }
                    }

                }

                // After the finish branch this is zero or negative; it is cast to whole metres
                // before formatting, so the last LENGTH message shows what MapUtil makes of that
                // value.
                double leftDistance = totalDistance - nowDistance;
                String time = MapUtil.getTime((int) leftDistance);
                String dis = MapUtil.getDistance((int) leftDistance);

                Message msg = Message.obtain();
                msg.what = MESSAGE_LENGTH;
                Bundle bundle = new Bundle();
                bundle.putString("line_time", time);
                bundle.putString("line_distance", dis);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }, 100, 2000);
    }

    /**
     * 隐藏小地图
     */
    private void hideSmallMap() {
        // Acts only from STATE_SHOW: over 200 ms the small-map icon fades in while the small map
        // shrinks toward its top-left corner; the end listener hides the map and settles the
        // state.
        if (mSmallMapState == STATE_SHOW) {
            mSmallMapState = STATE_HIDEING;

            ivSmallMap.setVisibility(View.VISIBLE);

            // The icon is made visible before its fade-in, so it animates from transparent to
            // opaque instead of popping in.
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(ANIM_TIME);

            // Pivot (0, 0) relative to the view is its top-left corner, which stays fixed while
            // the rest scales from 1 to 0.
            ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0);
            scale.setDuration(ANIM_TIME);
            scale.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSmallMapState = STATE_HIDE;

                    mSmall2DMap.setVisibility(View.GONE);
                    mSmall2DMap.clearAnimation();
                    ivSmallMap.clearAnimation();
                }
            });

            ivSmallMap.startAnimation(alpha);
            mSmall2DMap.startAnimation(scale);
        }
    }

    /**
     * 显示小地图
     */
    private void showSmallMap() {
        // Reverse of hideSmallMap and allowed only from STATE_HIDE: the map is made visible and
        // grows from its top-left corner while the icon fades out; the icon becomes GONE when the
        // animation ends.
        if (mSmallMapState == STATE_HIDE) {
            mSmallMapState = STATE_SHOWING;

            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(ANIM_TIME);

            // 修改显示为VISIBLE
            mSmall2DMap.setVisibility(View.VISIBLE);
            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0);
            scale.setDuration(ANIM_TIME);
            scale.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSmallMapState = STATE_SHOW;

                    mSmall2DMap.clearAnimation();
                    ivSmallMap.setVisibility(View.GONE);
                    ivSmallMap.clearAnimation();
                }
            });

            ivSmallMap.startAnimation(alpha);
            mSmall2DMap.startAnimation(scale);
        }
    }

    /**
     * Copies the style asset into the app's files directory, replacing any earlier copy, then
     * points the map at that file path.
     */
    private void setMapCustomStyleFile(Context ctx) {
        String styleName = "style_water_json.json";
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        String filePath = null;
        try {
            inputStream = ctx.getAssets().open(styleName);
            // The whole asset is read into a buffer sized by available() with one read call.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);

            filePath = ctx.getFilesDir().getAbsolutePath();
            File file = new File(filePath + "/" + styleName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(b);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mAMap.setCustomMapStylePath(filePath + "/" + styleName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSmall2DMap is used right after super.onCreate, so the base class must already have
        // bound it through initMapView by then.
        mSmall2DMap.onCreateMap(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSmall2DMap.onSaveInstanceStateMap(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSmall2DMap.onResumeMap();

        // Route simulation starts on the first resume, after the map and markers exist from
        // initMapData.
        if (isFirst) {
            isFirst = false;
            initPath();
        }

        // One screen-bright wake lock is taken on the first resume and held until onDestroy,
        // including while paused.
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "CarNavi");
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSmall2DMap.onPauseMap();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the settings screen reruns the network check, so the dialog returns if
        // there is still no connection.
        if (requestCode == REQUEST_TO_SETTINGS) {
            checkNet();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops ticking first, so no tick posts new positions while the maps and speech engine are
        // released.
        stopRunning();

        mSmall2DMap.clear();
        mSmall2DMap.onDestroyMap();

        mTTSManager.stopSpeaking();
        mTTSManager.destroy();

        this.stopRequest();

        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    private void checkNet() {
        // Without a network, "设置" opens the wireless settings for a result and "返回" closes the
        // activity; with one, ports are requested.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showInfo("网络连接不可用,去设置", "返回", "设置", new AbstractBaseActivity.OnDialogClicked() {

                @Override
                public void onConfirm() {
                    Intent intent = null;
                    // Above API level 10 the public wireless-settings action is used; older levels
                    // target the settings component explicitly.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    startActivityForResult(intent, REQUEST_TO_SETTINGS);
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            requestPorts();
        }
    }

    /************************************************************************
     * 地图接口
     ************************************************************************/

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Marker visibility is recomputed when a camera move ends, as long as ports exist.
        if (mPorts == null || mPorts.isEmpty())
            return;

        // The ground distance one marker covers: at 2.5 m per pixel and a DEFAULT_SIZE of 120 px,
        // distance = 300 m, which is passed on to MarkerVisibleHelper.
        int distance = (int) (mAMap.getScalePerPixel() * DEFAULT_SIZE);
        mVisibles = MarkerVisibleHelper.getPortVisible(mPorts, distance);
        showMarker();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean flag = false;

        // Only port markers are handled here and return true; clicks on other markers return
        // false, which leaves them to the map's own handling.
        if (mPortMarkers.contains(marker)) {
            flag = true;

            int index = mPortMarkers.indexOf(marker);

            // The marker's index is used as the port index, which works because showPorts keeps
            // both lists aligned; a null port consumes the click and opens nothing.
            if (mPorts != null && index >= 0 && index < mPorts.size()) {
                Port port = mPorts.get(index);

                if (port == null) {
                    return true;
                }

                Intent intent = new Intent(mContext, PortInfoActivity.class);
                intent.putExtra("port_name", port.getPortName());
                intent.putExtra("port_desp", port.getDescription());
                intent.putExtra("port_channel", port.getChannel());
                intent.putExtra("port_lat", port.getRy());
                intent.putExtra("port_lng", port.getRx());
                startActivity(intent);
            }
        }

        return flag;
    }

    /************************************************************************
     * 语音播报回调
     ************************************************************************/
    @Override
    public void onVoice(String tag, String str) {
        // Spoken text reaches the top bar only when it carries a non-empty tag.
        if (!StringUtils.isNullOrEmpty(tag)) {
            vTopView.setData(tag, str);
        }
    }

    // ----------------------------------------------------------------------------------------
    private class ShipStep {
        private LatLng start;
        private LatLng end;

        /**
         * Cumulative route distances in metres at the segment's start and end; a distance d
         * belongs to this segment when slength <= d < elength.
         */
        private double slength;// 开始距离
        private double elength;// 结束距离

        private float angle;
    }

    /**
     * 开始定时请求
     */
    private void startRequest() {
        // Creates the Timer only when none exists, so a repeat call does not start a second
        // polling loop; stopRequest clears the field again.
        if (mWeatherTimer == null) {
            mWeatherTimer = new Timer();
            mWeatherTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    requestWeather();
                    requestFiftyWeather();
                }
            }, 100, TIME_INTERVAL);
        }
    }

    /**
     * 停止定时请求
     */
    private void stopRequest() {
        if (mWeatherTimer != null) {
            mWeatherTimer.cancel();
            mWeatherTimer = null;
        }
    }

    private void showRemind(String str) {
        if (!StringUtils.isNullOrEmpty(str)) {
            playText(str, "前方10海里");
        }
    }

    private void showFiftyRemind(String str) {
        if (!StringUtils.isNullOrEmpty(str)) {
            playText(str, "前方50海里");
        }
    }

    /**
     * 改变角度
     */
    private void changeDirection() {
        // Converts the heading into the markers' rotation: 90 gives 360 - 90 = 270, and -90 gives
        // -90 % 360 + 360 = 270.
        if (mAngle >= 0) {
            mBgMarker.setRotateAngle(360f - mAngle % 360f);
            mArrowMarker.setRotateAngle(360f - mAngle % 360f);
        } else if (mAngle < 0) {
            mBgMarker.setRotateAngle(mAngle % 360f + 360f);
            mArrowMarker.setRotateAngle(mAngle % 360f + 360f);
        }
    }

    /**
     * 请求船舶前方10海里天气信息
     */
    private void requestWeather() {
        // Sends heading and position as strings with a range of 10; the result comes back through
        // mHandler, so the failure counter is touched only on the main thread.
        SeaEngine.getInstance().getAheadWeather("" + mAngle,
                "" + mCurrentLatLng.latitude, "" + mCurrentLatLng.longitude,
                10, new ShipStringCallback() {

                    @Override
                    public void onSucceed(String result) {
                        // An empty reply is reported as its own code, which resets the streak
                        // without speaking anything.
                        if (StringUtils.isNullOrEmpty(result)) {
                            mHandler.sendEmptyMessage(MESSAGE_WEATHER_EMPTY);
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MESSAGE_WEATHER_SUCCESS, result));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        if (StringUtils.isNullOrEmpty(error)) {
                            error = "获取前方10海里天气信息失败";
                        }

                        mHandler.sendMessage(mHandler.obtainMessage(
                                MESSAGE_WEATHER_FAILED, error));
                    }
                });
    }

    /**
     * 请求船舶前方50海里天气信息
     */
    private void requestFiftyWeather() {
        SeaEngine.getInstance().getAheadWeather("" + mAngle,
                "" + mCurrentLatLng.latitude, "" + mCurrentLatLng.longitude,
                50, new ShipStringCallback() {

                    @Override
                    public void onSucceed(String result) {
                        if (StringUtils.isNullOrEmpty(result)) {
                            mHandler.sendEmptyMessage(MESSAGE_WEATHER_FIFTY_EMPTY);
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MESSAGE_WEATHER_FIFTY_SUCCESS, result));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        if (StringUtils.isNullOrEmpty(error)) {
                            error = "获取前方50海里天气信息失败";
                        }

                        mHandler.sendMessage(mHandler.obtainMessage(
                                MESSAGE_WEATHER_FIFTY_FAILED, error));
                    }
                });
    }

    /**
     * 请求港口列表
     */
    private void requestPorts() {
        SeaService.getInstance().getPorts(new PortsCallback() {

            @Override
            public void onSuccess(int errCode, String errMsg, String url,
                    List<Port> ports) {
                // A null or empty list shows a toast only; mPorts and builder keep their earlier
                // values.
                if (ports == null || ports.isEmpty()) {
                    // 港口列表请求为空
                    mHandler.sendEmptyMessage(MESSAGE_PORT_EMPTY);
                } else {
                    mPorts = ports;

                    // Null ports are left out of the bounds, but mPorts keeps them, so showPorts
                    // and onMarkerClick still see them by index.
                    builder = new LatLngBounds.Builder();
                    for(Port port:ports) {
                        if(port != null) {
                            builder.include(new LatLng(port.getLatitude(), port
                                    .getLongitude()));
                        }
                    }

                    mHandler.sendEmptyMessage(MESSAGE_PORT_SUCCESS);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg, String url) {
                // Trace: failures with counters 0 to 5 increment and re-request, reaching 6; the
                // next failure sees 6 > 5, resets and reports, so there are seven attempts before
                // the error appears.
                if (mCurrentPortTimes > MAX_REQUEST_TIMES) {
                    mCurrentPortTimes = 0;

                    if (StringUtils.isNullOrEmpty(errMsg)) {
                        errMsg = "获取港口列表失败";
                    }

                    mHandler.sendMessage(mHandler.obtainMessage(
                            MESSAGE_PORT_FAILED, errMsg));
                } else {
                    mCurrentPortTimes++;
                    requestPorts();
                }
            }
        });
    }

    private void showPorts() {
        if (mPorts == null || mPorts.isEmpty())
            return;

        int distance = (int) (mAMap.getScalePerPixel() * DEFAULT_SIZE);
        mVisibles = MarkerVisibleHelper.getPortVisible(mPorts, distance);

        // mPortMarkers is only appended to, so showPorts must run once per port list for the
        // indexes to line up.
        for (int i = 0; i < mPorts.size(); i++) {
            Port port = mPorts.get(i);
            if (port == null) {
                mPortMarkers.add(null);
            } else {
                MarkerOptions options = new MarkerOptions();
                PortMarkerView view = new PortMarkerView(mContext);
                view.setName(port.getPortName());

                options.icon(BitmapDescriptorFactory.fromView(view))
                        .anchor(0.5f, 1f)
                        .position(new LatLng(port.getLatitude(), port
                                .getLongitude()));

                // The marker's first visibility comes from the flags computed just above for the
                // current scale.
                if (mVisibles.get(i)) {
                    options.visible(true);
                } else {
                    options.visible(false);
                }

                mPortMarkers.add(mAMap.addMarker(options));
            }
        }
    }

    private void showMarker() {
        if (mPortMarkers == null || mPortMarkers.isEmpty())
            return;

        for (int i = 0; i < mPortMarkers.size(); i++) {
            Marker m = mPortMarkers.get(i);
            if (m != null) {
                // setVisible is called only when a flag differs from the marker's current state,
                // so unchanged markers are left alone.
                if (mVisibles.get(i) && !m.isVisible()) {
                    m.setVisible(true);
                } else if (!mVisibles.get(i) && m.isVisible()) {
                    m.setVisible(false);
                }
            }
        }
    }
}
