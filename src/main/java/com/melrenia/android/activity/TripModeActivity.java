/*
 * Acts as the launch screen where the user picks a land (car) or sea (ship) trip, or opens the
 * personal centre. It also handles launches from other apps that pass a start type and a list of
 * coordinates. initData starts the message and update services and, on Android 6.0 and later, asks
 * for location and storage permissions. For an external launch it parses the points into
 * NaviDataEngine, then plans a land route through RouteEngine on a worker thread or fetches a sea
 * course through SeaService. Those results come back as Message codes to mHandler, which hides the
 * loading screen and opens the next screen, while hasPermissonWrite gates every click.
 */
package com.melrenia.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.common.AppConfig;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.manager.VersionManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.server.callback.ShipPathCallback;
import com.melrenia.android.service.MessageService;
import com.melrenia.android.service.UpdateService;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.SPUtils;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for choosing the trip mode. The mode is written to both NaviDataEngine and DaoEngine
 * before any car or ship screen opens: 1 means land and 2 means sea.
 */
public class TripModeActivity extends BaseActivity {
    public static final String TAG = "TripModeActivity";
    private CircleImageView cvIcon;// 头像
    private LinearLayout llCar;
    private LinearLayout llShip;
    private ImageView ivRedDot;

    /**
     * Value of the "app_start_type" intent extra. It is null until initData reads it and is reset
     * to null in onPause.
     */
    private String mAppStartMode;

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.gray_f7);
    }

    @Override
    protected boolean isCheckTripMode() {
        return false;
    }

    @Override
    protected void initUI() {
        // NaviDataEngine.init() runs only while no start type is held, so the points an external
        // launch placed in NaviDataEngine are not reset while that launch is being handled. Once
        // onPause has cleared the field, a later call initialises the data again.
        if (mAppStartMode == null) {
            NaviDataEngine.init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forgetting the start type here lets initUI reinitialise the navigation data the next
        // time it runs, instead of treating the screen as still handling the external launch.
        mAppStartMode = null;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //停止语音播报，回收资源
        TTSController.getInstance(mContext).stopSpeaking();
        //退出时销毁
        TTSController.getInstance(mContext).clear();
        TTSController.getInstance(mContext).destroy();
    }

    @Override
    protected void hasNewVersion(boolean isHave) {
        // The red dot over the title marks an available app update: it is shown when isHave is
        // true and removed with GONE otherwise.
        if(isHave){
            showRedDot();
        }else{
            hideRedDot();
        }
    }

    @Override
    protected int getTitleId() {
        return R.layout.trip_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.trip_n_mode;
    }

    @Override
    protected int getBottomId() {
        // Returns -1 instead of a layout resource id, unlike the title and content methods above.
        return -1;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        cvIcon = (CircleImageView) findView(R.id.cv_icon);
        llCar = (LinearLayout) findView(R.id.ll_car);
        llShip = (LinearLayout) findView(R.id.ll_ship);
        ivRedDot = (ImageView) findView(R.id.iv_red_dot);
    }

    @Override
    protected void initEvent() {
        // All three views route their clicks to this activity, which dispatches them by view id in
        // onTClick.
        cvIcon.setOnClickListener(this);
        llCar.setOnClickListener(this);
        llShip.setOnClickListener(this);
    }

    @Override
    protected void initTheme() {

    }

    @Override
    protected void initData() {
        mContext = TripModeActivity.this;
        // The message service is started on every pass through initData, whatever the start type
        // is.
        Intent intent = new Intent(TripModeActivity.this,MessageService.class);
        startService(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationAndStoragePermission();
        }else{
            // Before Android 6.0 permissions are granted at install time, so file access is marked
            // as available straight away and the clicks are never blocked.
            hasPermissonWrite = true;
        }

        UserManager.getInstance().readUser();
        VersionManager.getInstance().readVersion();

        // 删除默认的位置
        AppConfig.getInstance(mContext).clearLocation("DEFALUT_LOCATATION");
        // Both flags default to true, so on a first run each block starts its own thread and
        // DaoEngine is cleared twice. A flag is written false only after its clear finishes, so a
        // clear that is cut short runs again on the next launch.
        boolean is110Clear = SPUtils.getBoolean(mContext,"is_110_clear",true);
        if(is110Clear){
            // The database clear runs off the main thread. Nothing waits for it, so initData goes
            // on at once.
            new Thread(){
                @Override
                public void run() {
                    DaoEngine.getInstance(mContext).clear();
                    SPUtils.setBoolean(mContext,"is_110_clear",false);
                }
            }.start();
        }

        boolean is115Clear =SPUtils.getBoolean(mContext,"is_115_clear",true);
        if(is115Clear){
            new Thread(){
                @Override
                public void run() {
                    DaoEngine.getInstance(mContext).clear();
                    SPUtils.setBoolean(mContext,"is_115_clear",false);
                }
            }.start();
        }

        mAppStartMode = getIntent().getStringExtra("app_start_type");

        // With no start type, or with the "zhqx" type, the screen only checks for an update when
        // the network is up and then waits for the user to pick a mode.
        if (mAppStartMode == null || mAppStartMode.trim().equals("")) {
            // 无启动类型
            if (NetUtil.isNetworkAvailable(mContext)) {
                requestUpdate();
            }
        } else {

            if (mAppStartMode.equals("zhqx")) {
                // 智慧气象启动
                Logger.d("智慧气象启动");
                if (NetUtil.isNetworkAvailable(mContext)) {
                    requestUpdate();
                }
            } else {
                // 外部启动
                String params = getIntent().getStringExtra("app_start_params");
                Logger.d("params:" + params);

                if (params == null || params.trim().equals("")) {
                    ToastUtil.showShort(mContext, "参数错误:经纬度为空");
                    return;
                }

                //数据格式：30,120:125,30
                String[] paramsTemp = params.split(":");
                // Fewer than two colon-separated groups cannot form a start and an end. Such input
                // falls to the else branch, which shows a toast and plans nothing.
                if (null != paramsTemp && paramsTemp.length >= 2) {
                    List<LatLng> list = new ArrayList<>();
                    for (String p : paramsTemp) {
                        String[] pa = p.split(",");
                        // A group whose comma split does not give exactly two parts stops the
                        // whole launch. A group with two parts that are not numbers is only
                        // skipped.
                        if (null != pa && pa.length == 2) {
                            try {
                                double lat = Double.parseDouble(pa[0]);
                                double lng = Double.parseDouble(pa[1]);
                                LatLng ll = new LatLng(lat, lng);
                                list.add(ll);
                            } catch (IllegalArgumentException e) {
                                Logger.d("经纬度参数转换错误：非数字");
                                ToastUtil.showShort(mContext, "参数错误 ");
                            }
                        } else {
                            ToastUtil.showShort(mContext, "参数错误:经纬度错误 ");
                            return;
                        }
                    }
                    // Counts only the points that parsed. For example, "30,120:abc,30" yields one
                    // point and stops here.
                    if (list.size() < 2) {
                        ToastUtil.showShort(mContext, "参数错误：经纬度小于2");
                        return;
                    }

                    // The loading screen stays up until mHandler receives one of the success or
                    // failure codes from the planning call below.
                    showFullLoading("路径规划中...");
                    List<PoiItem> sepiList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Each point becomes a PoiItem with empty names and titles. Its detail
                        // text is the coordinates in brackets, for example "(30.0,120.0)".
                        PoiItem se = new PoiItem();
                        se.setCityName("");
                        se.setProvinceName("");
                        se.setNickname("");
                        se.setTitle("");
                        se.setDetail("(" + list.get(i).latitude + "," + list.get(i).longitude + ")");
                        se.setLat(list.get(i).latitude);
                        se.setLng(list.get(i).longitude);
                        sepiList.add(se);
                    }
                    // The points are stored before the mode is chosen, because the route and
                    // sea-course requests below read their stops from NaviDataEngine.
                    NaviDataEngine.setData(sepiList);

                    // The "_path" start types open the route overview once planning succeeds, and
                    // the "_navi" types go straight to turn-by-turn navigation. The land types use
                    // mode 1 and the sea types use mode 2.
                    if (mAppStartMode.equals("land_path")) {
                        NaviDataEngine.setTripMode(1);
                        DaoEngine.setTripMode(1);
                        carRoute();
                    } else if (mAppStartMode.equals("sea_path")) {
                        NaviDataEngine.setTripMode(2);
                        DaoEngine.setTripMode(2);
                        shipRoute();
                    }else if (mAppStartMode.equals("land_navi")){
                        NaviDataEngine.setTripMode(1);
                        DaoEngine.setTripMode(1);
                        carNavi();
                    }else if (mAppStartMode.equals("sea_navi")){
                        NaviDataEngine.setTripMode(2);
                        DaoEngine.setTripMode(2);
                        shipNavi();
                    }

                } else {
                    ToastUtil.showShort(mContext, "参数错误：经纬度小于2");
                }

            }
        }
    }

    @Override
    protected void onTClick(View v) {
        switch (v.getId()) {
            case R.id.ll_car:// 车e行
                // Each click is refused with a toast until the permission flow has set
                // hasPermissonWrite, because the next screens need file access.
                if(hasPermissonWrite){
                    NaviDataEngine.setTripMode(1);
                    DaoEngine.setTripMode(1);
                    toSearchCarActivity();
                }else{
                    ToastUtil.showShort(mContext,"文件读写权限检测中，请稍后");
                }

                break;
            case R.id.ll_ship:// 船e行
                if(hasPermissonWrite){
                    // Only the ship entry clears the stored start and end points before opening
                    // its search screen. The car entry keeps whatever NaviDataEngine already
                    // holds.
                    NaviDataEngine.getInstance().clearSE();
                    NaviDataEngine.setTripMode(2);
                    DaoEngine.setTripMode(2);
                    toSearchShipActivity();
                }else{
                    ToastUtil.showShort(mContext,"文件读写权限检测中，请稍后");
                }

            break;
            case R.id.cv_icon:// 头像
                if(hasPermissonWrite){
                    toPersonCenterActivity();
                }else{
                    ToastUtil.showShort(mContext,"文件读写权限检测中，请稍后");
                }

                break;
        }
    }

    private void toSearchCarActivity(){
        Intent intent = new Intent(mContext,CarMainActivity.class);
        startActivity(intent);
    }

    private void toSearchShipActivity(){
        Intent intent = new Intent(mContext,ShipMainActivity.class);
        startActivity(intent);
    }

    private void toPersonCenterActivity(){
        Intent intent = new Intent(mContext,PersonCenterActivity.class);
        startActivity(intent);
    }

    private void showRedDot(){
        ivRedDot.setVisibility(View.VISIBLE);
    }

    private void hideRedDot(){
        ivRedDot.setVisibility(View.GONE);
    }

    /**
     * Built as a field initialiser, so it is bound to the main thread's looper. Worker threads and
     * service callbacks post to it, and the UI work then runs on the main thread.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // Messages that arrive after the activity has started finishing are dropped,
                    // so no loading screen is touched and no new screen is opened for a closing
                    // activity.
                    if(!isFinishing()){
                        switch (msg.what) {
                            // 隐藏加载更新
                            case MESSAGE_HIDE_DOWNLOAD:
                                hideUpdate();
                                break;
                            case MESSAGE_LINE_SUCCESS:// 规划成功
                                hideFullLoading();
                                toRouteActivity();
                                break;
                            case MESSAGE_LINE_FAILED:// 船e行航线规划失败
                                hideFullLoading();
                                ToastUtil.showShort(mContext,"路径规划失败");
                                break;
                            case ROUTE_SUCCESS:// 陆路规划成功
                                hideFullLoading();
                                toRouteActivity();
                                break;
                            case ROUTE_FAILED:// 陆路规划失败
                                hideFullLoading();
                                ToastUtil.showShort(mContext,"路径规划失败");
                                break;
                            case ROUTE_NAVI_SUCCESS:// 陆路规划成功并且跳转到导航界面
                                // The first path in RouteEngine's list is chosen as the one to
                                // navigate, by its route id, before NaviActivity opens.
                                RouteEngine.getInstance(mContext).setNaviPath(((MultiMapPath) RouteEngine.getInstance(mContext).getMMPaths().get(0)).getRouteId());
                                hideFullLoading();
                                toCarNaviActivity();
                                break;
                            case ROUTE_NAVI_FAILED:// 陆路规划失败
                                hideFullLoading();
                                ToastUtil.showShort(mContext,"路径规划失败");
                                break;
                            case MESSAGE_NAVI_SUCCESS:// 船e行航线规划成功并且跳转到导航界面
                                hideFullLoading();
                                toShipNaviActivity();
                                break;
                            case MESSAGE_NAVI_FAILED:// 船e行航线规划失败
                                hideFullLoading();
                                ToastUtil.showShort(mContext,"路径规划失败");
                                break;
                            default:
                                break;
                        }
                    }

                }
            };

    private void toRouteActivity(){
        Intent intent = new Intent(mContext,RouteActivity.class);
        startActivity(intent);
    }

    /**
     * 请求更新版本
     */
    private void requestUpdate(){
        // Update checking is handed to UpdateService. It is started only from initData, and only
        // when the network is available.
        Intent intent = new Intent(mContext,UpdateService.class);
        startService(intent);
    }
    //----------------------------- 陆路行程 ------------------------------//
    private void carRoute(){
        final RouteEngine engine = RouteEngine.getInstance(mContext);
        Thread thread_cal=new Thread(){
            @Override
            public void run() {
                // The listener is registered before multiRouteCal is called so that a result
                // reported during the call is not missed. Each callback removes the listener
                // again, so a later calculation does not report to this screen.
                engine.setOnRouteCalListener(new RouteEngine.OnRouteCalListener() {
                    @Override
                    public void onMultiRoutesSuccess(int[] refids) {
                        engine.removeRouteCalListener();
                        mHandler.sendMessage(mHandler.obtainMessage(ROUTE_SUCCESS));
                    }

                    @Override
                    public void onFail(int code) {
                        engine.removeRouteCalListener();
                        mHandler.sendMessage(mHandler.obtainMessage(ROUTE_FAILED,code));
                    }
                });

                // A return value other than 1 means planning did not start, so no callback will
                // come. The listener is removed here, and the return value is sent as the failure
                // message's object.
                int ret=engine.multiRouteCal();
                if (ret!=1)// 未能发起规划
                {
                    engine.removeRouteCalListener();
                    mHandler.sendMessage(mHandler.obtainMessage(ROUTE_FAILED,ret));
                }
            }
        };
        thread_cal.start();
    }
    //----------------------------- 船e行 ------------------------------//
    @SuppressLint("SimpleDateFormat")
    private void shipRoute(){
        // The same speed of 18 is stored in NaviDataEngine and passed to getPath, and the stored
        // start time is the same instant that is formatted for the request.
        NaviDataEngine.setShipSpeed(18);
        Date date = new Date();
        NaviDataEngine.setShipStartTime(date);
        // The pattern gives a 12-digit timestamp: year, month, day, hour and minute, with no
        // seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String startTime = sdf.format(date);
        SeaService.getInstance().getPath(18, startTime, new ShipPathCallback() {

            @Override
            public void onSuccess(int code, String msg, String data, CourseLine courseLine) {
                // A reply that reports success but carries no course line is still treated as a
                // failure. The message then holds a fixed "no course" text.
                if(courseLine==null){
                    Message message = mHandler.obtainMessage(MESSAGE_LINE_FAILED,"无航线信息");
                    mHandler.sendMessage(message);
                }else{
                    // 保存航线信息
                    NaviDataEngine.saveShipLine(courseLine);
                    Message message = mHandler.obtainMessage(MESSAGE_LINE_SUCCESS,courseLine);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(int code, String msg, String data) {
                // A null or empty server message is replaced by a default text. The handler then
                // only shows its own fixed toast.
                if(StringUtils.isNullOrEmpty(msg)){
                    msg = "请求航线信息失败";
                }
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LINE_FAILED,msg));
            }
        });
    }
    //----------------------------- 陆路导航 ------------------------------//
    private void carNavi(){
        final RouteEngine engine = RouteEngine.getInstance(mContext);
        Thread thread_cal=new Thread(){
            @Override
            public void run() {
                // Works like carRoute, but the results are sent as the NAVI codes, so success
                // opens navigation directly instead of the route overview.
                engine.setOnRouteCalListener(new RouteEngine.OnRouteCalListener() {
                    @Override
                    public void onMultiRoutesSuccess(int[] refids) {
                        engine.removeRouteCalListener();
                        mHandler.sendMessage(mHandler.obtainMessage(ROUTE_NAVI_SUCCESS));
                    }

                    @Override
                    public void onFail(int code) {
                        engine.removeRouteCalListener();
                        mHandler.sendMessage(mHandler.obtainMessage(ROUTE_NAVI_FAILED,code));
                    }
                });

                int ret=engine.multiRouteCal();
                if (ret!=1)// 未能发起规划
                {
                    engine.removeRouteCalListener();
                    mHandler.sendMessage(mHandler.obtainMessage(ROUTE_NAVI_FAILED,ret));
                }
            }
        };
        thread_cal.start();
    }
    private void toCarNaviActivity(){
        Intent intent = new Intent(mContext,NaviActivity.class);
        Bundle bundle = new Bundle();
        // NaviActivity gets "isemulator" false and "activityindex" 3.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing NaviActivity instance to the front
        // instead of creating a new one.
        bundle.putBoolean("isemulator",false);
        bundle.putInt("activityindex",3);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    //----------------------------- 船e行 ------------------------------//
    @SuppressLint("SimpleDateFormat")
    private void shipNavi(){
        // Same request as shipRoute, but it reports through the NAVI codes so success opens
        // NaviShipActivity.
        NaviDataEngine.setShipSpeed(18);
        Date date = new Date();
        NaviDataEngine.setShipStartTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String startTime = sdf.format(date);

        SeaService.getInstance().getPath(18, startTime, new ShipPathCallback() {

            @Override
            public void onSuccess(int code, String msg, String data, CourseLine courseLine) {
                if(courseLine==null){
                    Message message = mHandler.obtainMessage(MESSAGE_NAVI_FAILED,"无航线信息");
                    mHandler.sendMessage(message);
                }else{
                    // 保存航线信息
                    NaviDataEngine.saveShipLine(courseLine);
                    Message message = mHandler.obtainMessage(MESSAGE_NAVI_SUCCESS,courseLine);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(int code, String msg, String data) {
                if(StringUtils.isNullOrEmpty(msg)){
                    msg = "请求航线信息失败";
                }
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_NAVI_FAILED,msg));
            }
        });
    }

    private void toShipNaviActivity(){
        Intent intent = new Intent(mContext,NaviShipActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isemulator", false);
        // Unlike the car screen, NaviShipActivity gets only the "isemulator" extra.
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    // 是否获取了读写权限
    private boolean hasPermissonWrite = false;

    /**
     * The message codes all have distinct values, so handleMessage can tell the land, sea, route
     * and navigation results apart.
     */
    private static final int MESSAGE_HIDE_DOWNLOAD = 2001;
    // 获取航线信息失败
    private static final int MESSAGE_LINE_FAILED = 1005;
    private static final int MESSAGE_LINE_SUCCESS = 1006;

    // 路径规划相关消息
    private static final int ROUTE_FAILED = 1003;
    private static final int ROUTE_SUCCESS = 1004;

    // 路径规划相关消息
    private static final int ROUTE_NAVI_FAILED = 1007;
    private static final int ROUTE_NAVI_SUCCESS = 1008;

    private static final int MESSAGE_NAVI_FAILED = 1009;
    private static final int MESSAGE_NAVI_SUCCESS = 1010;


    /**
     * Request codes for permission checks and requests. onPermissionSuccess and onPermissionFailed
     * branch on them, and they come back unchanged through onRequestPermissionsResult.
     */
    protected static final int PERMISSIONS_STORAGE_CODE = 10086;
    protected static final int PERMISSIONS_LOCATION_CODE = 10087;
    protected static final int PERMISSIONS_LOCATION_AND_STORAGE_CODE = 10088;
    protected static final int PERMISSION_LOCATION_CODE = 13800;

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",//STORAGE
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION//LOCATION
    };

    /**
     * Asks PackageManager whether the package named in the call holds the given permission.
     */
    private boolean checkPermission(String permission) {
        PackageManager pm = getPackageManager();
        if (pm.checkPermission(permission, "com.zjlinju.android.ecar.mgr")
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 检测whichPermission权组的权限
     *
     * @param whichPermission
     * @return
     */
    private boolean checkPermissions(String[] whichPermission) {
        boolean result = false;
        for (String permission : whichPermission) {
            if (!checkPermission(permission)) {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * 返回传递进来的权限数组中被禁止的权限,内部区分了6.0以下
     *
     * @param activity
     * @param whichPermission
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected List<String> findDeniedPermissions(Activity activity, String... whichPermission) {
        // Below Android 6.0 the list stays empty, so every permission counts as granted.
        List<String> deniedPermissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = 0;
            try {
                final PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // If the package lookup fails, targetSdkVersion stays 0 and every permission is
                // checked through PermissionChecker.
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            for (String value : whichPermission) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    // targetSdkVersion >= Android M, we can
                    // use Context#checkSelfPermission
                    if (activity.checkSelfPermission(value)
                            != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(value);

                    }
                } else {
                    // targetSdkVersion < Android M, we have to use
                    // PermissionChecker
                    if (PermissionChecker.checkSelfPermission(activity, value)
                            != PermissionChecker.PERMISSION_GRANTED) {
                        deniedPermissions.add(value);

                    }
                }
            }

        }
        return deniedPermissions;

    }

    /**
     * 返回传递进来的权限数组中用户拒绝的权限,仅仅适用于6.0及以上的设备
     *
     * @param activity
     * @param whichPermission
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    private List<String> findRefusePermissions(Activity activity, String... whichPermission) {
        List<String> refusePermissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String value : whichPermission) {
                // shouldShowRequestPermissionRationale is true for a permission the user has
                // denied before, so each such permission is listed as refused.
                if (activity.shouldShowRequestPermissionRationale(value)) {
                    refusePermissions.add(value);
                }

            }

        }
        return refusePermissions;
    }

    /**
     * 对单个权限的检测
     *
     * @param permissionCode
     * @param permission
     */
    protected void checkSelfSinglePermission(int permissionCode, String permission) {
        boolean isAllGranted = checkPermission(permission);
        List<String> deniedPermissionList = findDeniedPermissions(this, permission);
        List<String> refusePermissionList = findRefusePermissions(this, permission);
        // Passes only when checkPermission grants the permission and it appears in neither the
        // denied list nor the refused list. Otherwise the failure callback runs, and that callback
        // finishes the activity.
        if (isAllGranted && (deniedPermissionList == null || deniedPermissionList.isEmpty()) && (refusePermissionList == null || refusePermissionList.isEmpty())) {
            onPermissionSuccess(permissionCode);
        } else {
            onPermissionFailed(permissionCode);
        }

    }

    /**
     * 对传递进来的权限数组进行检测,通过则回调onPermissionSuccess，否则回调onPermissionFailed
     *
     * @param permissionCode
     * @param permissionArray
     */
    protected void checkSelfMultiPermission(int permissionCode, String[] permissionArray) {
        boolean isAllGranted = checkPermissions(permissionArray);
        List<String> deniedPermissionList = findDeniedPermissions(this, permissionArray);
        List<String> refusePermissionList = findRefusePermissions(this, permissionArray);
        // Same test as the single-permission check, applied to the whole array: one failing
        // permission routes to onPermissionFailed.
        if (isAllGranted && (deniedPermissionList == null || deniedPermissionList.isEmpty()) && (refusePermissionList == null || refusePermissionList.isEmpty())) {
            onPermissionSuccess(permissionCode);
        } else {
            onPermissionFailed(permissionCode);
        }
    }

    protected void checkSelfMultiPermission(int permissionCode, List<String> permissionList) {
        String[] permissionArray = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) {
            permissionArray[i] = permissionList.get(i);
        }
        List<String> deniedPermissionList = findDeniedPermissions(this, permissionArray);
        List<String> refusePermissionList = findRefusePermissions(this, permissionArray);
        // Unlike the array overload, this version skips checkPermission and decides only from the
        // denied and refused lists.
        if ((deniedPermissionList == null || deniedPermissionList.isEmpty()) && (refusePermissionList == null || refusePermissionList.isEmpty())) {
            onPermissionSuccess(permissionCode);
        } else {
            onPermissionFailed(permissionCode);
        }

    }


    protected void onPermissionSuccess(int permissionCode) {
        // A location grant under PERMISSION_LOCATION_CODE goes on to the storage check, which may
        // start one more request. The two codes tied to storage mark file access as available.
        if (permissionCode == PERMISSION_LOCATION_CODE) {
            // 有权限
            checkStorage();
        }else if(permissionCode == PERMISSIONS_STORAGE_CODE){
            // 文件读写
            hasPermissonWrite = true;
        }else if(permissionCode == PERMISSIONS_LOCATION_AND_STORAGE_CODE){
            // 文件读写
            hasPermissonWrite = true;
        }

    }

    protected void onPermissionFailed(int permissionCode) {
        // Only the location and storage codes show a toast. Every code, including the combined one
        // used by checkLocationAndStoragePermission, ends by finishing the activity.
        if (permissionCode == PERMISSIONS_LOCATION_CODE) {
            // 位置没权限
            ToastUtil.showShort(this,"定位权限被拒绝,退出app");
        }else if(permissionCode == PERMISSIONS_STORAGE_CODE){
            // 文件读写
            ToastUtil.showShort(this,"文件读写权限被拒绝,退出app");
        }
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which the platform delivers when the request is
        // interrupted, counts as not granted.
        boolean isAllGranted = grantResults.length > 0;
        for(int i =0;i<grantResults.length;i++){
            int index =grantResults[i];
            if(index !=  PackageManager.PERMISSION_GRANTED){
                isAllGranted = false;
                break;
            }
        }
        // All results must be granted. For example, granting location but denying storage under
        // the combined code finishes the activity.
        if (isAllGranted) {
            onPermissionSuccess(requestCode);
        } else {
            onPermissionFailed(requestCode);
        }
    }

    private void checkStorage() {
        int hasStorage = PermissionChecker.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStorage != PackageManager.PERMISSION_GRANTED) {
            // Storage is requested under PERMISSIONS_STORAGE_CODE, so the result reaches the
            // storage branch of the success and failure callbacks.
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSIONS_STORAGE_CODE);
        }else{
            hasPermissonWrite = true;
        }
    }

    /**
     * Builds one request holding only the missing permissions, all under the combined code. When
     * both are already granted, no request is made and file access is marked available at once.
     */
    private void checkLocationAndStoragePermission() {
        boolean hasStorage = (PermissionChecker.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean hasLocation = (PermissionChecker.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // For example, with storage granted and location missing, only location is requested.
        // Granting it then sets hasPermissonWrite through the combined code.
        if(!hasStorage&&!hasLocation){
            ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_LOCATION_AND_STORAGE_CODE);
        }else if(!hasLocation){
            ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_LOCATION_AND_STORAGE_CODE);
        }else if(!hasStorage){
            ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_LOCATION_AND_STORAGE_CODE);
        }else{
            hasPermissonWrite = true;
        }
    }

}
