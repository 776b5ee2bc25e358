/*
 * Shows a ship's planned voyage on an AMap map and keeps its per-port plan in step with the
 * server. Setup reads the start, pass and end points and the course path from NaviDataEngine, then
 * draws markers and a polyline. It then serializes the engine's port plans to a JSON array and
 * uploads them through SeaService. Upload callbacks only post messages to mHandler, which switches
 * the bottom view to its success or failure state. Editing happens in ShipPlanModifyActivity, and
 * its result makes this page refresh the bottom view and rebuild its JSON from the engine.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.activity.base.BaseSeaMapActivity;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.SeaPathValue;
import com.melrenia.android.bean.vo.SeaPort;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.ShipTravelPlanCallback;
import com.melrenia.android.test.TestShipNaviActivity;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.ScreenUtils;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.ShipEmulatorBottomView;

import java.util.ArrayList;
import java.util.List;

/**
 * 船舶航行计划
 */
public class ShipPlanActivity extends BaseSeaMapActivity {

    /** 上传船舶航行计划成功标识 */
    private static final int MESSAGE_TRAVEL_PLAN_SUCCESS = 10086;

    /** 上传船舶航行计划失败标识 */
    private static final int MESSAGE_TRAVEL_PLAN_FAILED = 10010;

    /** 地图上添加的标识线 */
    private Polyline mSeaLine;

    /** 航行计划查看标识 */
    private ShipEmulatorBottomView ebvBottom;

    /** 起始点 */
    private Marker mStartMarker;
    /** 结束点 */
    private Marker mEndMarker;
    /** 航点 */
    private List<Marker> mMarkers = new ArrayList<Marker>();

    /** 所有标识点位置 */
    private List<LatLng> mPoints = new ArrayList<LatLng>();

    /**
     * Label that opens TestShipNaviActivity when tapped, handled in onTClick.
     */
    private TextView tvEmulator;

    /** 当前航行计划的json */
    private String mJsonPlan;

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.ship_bg);
    }

    @Override
    protected int getTitleId() {
        return R.layout.ship_emulator_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.ship_emulator_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected boolean isOpenLoc() {
        return false;
    }

    @Override
    protected void initMapView() {
        ebvBottom = (ShipEmulatorBottomView) findView(R.id.bv_emulator_bottom);
        tvEmulator = (TextView) findView(R.id.tv_ship_emulator);
    }

    @Override
    protected void initMapEvent() {
        ebvBottom.setOnViewClickListener(getBottomClickListener());
        tvEmulator.setOnClickListener(this);
    }

    @Override
    protected void initMapData() {
        // Sum of the measured title layout height and the status bar height, for example 56 + 24 =
        // 80, handed to the bottom view before any data is shown.
        int titleHeight = ScreenUtils.getMeasureHeight(llTitle)
                + ScreenUtils.getStatusBarHeight(mContext);
        ebvBottom.setTitleHeight(titleHeight);

        // 一些计算比如坐标显示等操作
        initPoints();
        // initPoints leaves mPoints empty and calls finish() when there is no start point;
        // returning here keeps showMarker from reading index 0 of an empty list.
        if (mPoints.isEmpty()) {
            return;
        }

        // 画标记
        showMarker();

        // 画航线
        initPath();

        // 显示航行计划
        if (NaviDataEngine.getShipLine() != null) {
            // The bottom view is refreshed from engine data only when the plan list exists and has
            // at least one port.
            List<SeaPort> ports = NaviDataEngine.getShipLine().getPlans();
            if (ports != null && !ports.isEmpty()) {
                ebvBottom.changeData();
            }
        }

        // 请求航行结果
        if (NetUtil.isNetworkAvailable(mContext)) {
            // The upload runs only when a network is available; otherwise no request is made and
            // the bottom view keeps what changeData showed.
            ebvBottom.setRequestState(2);
            String json = getJson();
            updateTravelPlan(json);
        }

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
            case R.id.tv_ship_emulator:
                Intent testIntent = new Intent(mContext, TestShipNaviActivity.class);
                startActivity(testIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 底部View点击监听器
     *
     * @return
     */
    private ShipEmulatorBottomView.OnViewClickListener getBottomClickListener() {
        return new ShipEmulatorBottomView.OnViewClickListener() {

            @Override
            public void onViewClick(int type) {
                // Type 2 opens the editor and type 3 retries the upload behind a loading state;
                // any other type is ignored.
                switch (type) {
                    // 点击修改航行计划
                    case 2:
                        Intent intent = new Intent(mContext, ShipPlanModifyActivity.class);
                        // The request code is the value 10086 of the success constant, which
                        // onActivityResult matches.
                        startActivityForResult(intent, MESSAGE_TRAVEL_PLAN_SUCCESS);
                        break;
                    // 点击重新加载天气信息
                    case 3:
                        ebvBottom.showLoading();
                        String json = getJson();
                        updateTravelPlan(json);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both checks use constants only for their numbers: 10086 is the request code from
        // getBottomClickListener, and 10010 is what ShipPlanModifyActivity sets after a successful
        // save. Closing the editor without saving gives RESULT_CANCELED, so nothing is refreshed
        // then.
        if (requestCode == MESSAGE_TRAVEL_PLAN_SUCCESS
                && resultCode == MESSAGE_TRAVEL_PLAN_FAILED) {
            ebvBottom.changeData();
            // Rebuilt from the engine's plans, which the editor replaced with the server's answer
            // before returning.
            mJsonPlan = getJson();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key released while the bottom view is shown only hides it and consumes the event;
        // the activity handles keys normally only when the view is hidden.
        if (ebvBottom.isShow()) {
            ebvBottom.hide();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onMapLoaded() {
        // Fits every collected point into the camera with a padding of 120; with a single point
        // the bounds shrink to that one position.
        if (mPoints != null && !mPoints.isEmpty()) {
            // 设置所有maker显示在视图中
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            for (LatLng point : mPoints) {
                boundBuilder.include(point);
            }
            LatLngBounds bounds = boundBuilder.build();
            CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bounds, 120);
            mAMap.moveCamera(u);
        }
    }

    /**
     * 收集起点、途经点和终点的坐标，没有起点时关闭页面
     */
    private void initPoints() {
        // Order matters: index 0 is the start, the last index is the end and everything between is
        // a pass point, which showMarker relies on. Only the first start and the first end are
        // used, and the list is cleared first so a repeat call does not append twice.
        if (NaviDataEngine.getStarts() != null
                && !NaviDataEngine.getStarts().isEmpty()) {
            mPoints.clear();
            NaviLatLng naviLatLng = NaviDataEngine.getStarts().get(0);
            mPoints.add(new LatLng(naviLatLng.getLatitude(), naviLatLng
                    .getLongitude()));
            List<NaviLatLng> passes = NaviDataEngine.getPasses();
            if (passes != null && !passes.isEmpty()) {
                for (NaviLatLng naviPoint : passes) {
                    mPoints.add(new LatLng(naviPoint.getLatitude(), naviPoint
                            .getLongitude()));
                }
            }
            naviLatLng = NaviDataEngine.getEnds().get(0);
            mPoints.add(new LatLng(naviLatLng.getLatitude(), naviLatLng
                    .getLongitude()));
        } else {
            finish();
        }
    }

    /**
     * 设置地图上各个标记
     */
    private void showMarker() {

        // Markers from an earlier call are destroyed first so repeated calls do not stack
        // duplicates on the map.
        if (mStartMarker != null) {
            mStartMarker.destroy();
        }
        if (mEndMarker != null) {
            mEndMarker.destroy();
        }
        if (mMarkers != null && !mMarkers.isEmpty()) {
            for (Marker passMarker : mMarkers) {
                passMarker.destroy();
            }
            mMarkers.clear();
        }

        LatLng start = mPoints.get(0);
        MarkerOptions startOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.start)))
                .draggable(false).title("start").position(start);
        mStartMarker = mAMap.addMarker(startOptions);

        Marker passMarker;
        MarkerOptions passOptions;
        // Pass markers cover indices 1 to size-2 and are titled by their index: with 4 points they
        // are "1" and "2", with 2 points none are drawn. With a single point the start and end
        // markers share the same position.
        if (mPoints.size() > 2) {
            for (int i = 1; i < mPoints.size() - 1; i++) {
                LatLng pass = mPoints.get(i);
                passOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.pass)))
                        .title(i + "").draggable(false).position(pass);
                passMarker = mAMap.addMarker(passOptions);
                mMarkers.add(passMarker);
            }
        }

        LatLng end = mPoints.get(mPoints.size() - 1);
        MarkerOptions endOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.end)))
                .draggable(false).title("end").position(end);
        mEndMarker = mAMap.addMarker(endOptions);

    }

    /**
     * 画航线
     */
    private void initPath() {

        // Removes the line from an earlier call so only one course line is ever on the map.
        if (mSeaLine != null) {
            mSeaLine.remove();
            mSeaLine = null;
        }

        PolylineOptions mSeaLineOptions = null;
        CourseLine line = NaviDataEngine.getShipLine();
        if (line.getPath() != null) {
            mSeaLineOptions = new PolylineOptions();
            for (SeaPathValue value : line.getPath()) {
                // getY() is used as latitude and getX() as longitude, so the pair is swapped into
                // LatLng(lat, lng).
                mSeaLineOptions.add(new LatLng(value.getY(), value.getX()));
            }
        }
        // Without a path no line is drawn and mSeaLine stays null. The colour is opaque ARGB
        // green, set on the options and again on the created line.
        if (mSeaLineOptions != null) {
            mSeaLineOptions.color(0xff0dbb63).width(10);
            mSeaLine = mAMap.addPolyline(mSeaLineOptions);
            mSeaLine.setColor(0xff0dbb63);
        }
    }

    /**
     * 将所有海事信息都设置成json大格式
     *
     * @return
     */
    private String getJson() {
        // Builds the JSON array by hand, one object per plan entry in list order. Text fields are
        // quoted, or written as the literal null when missing; longitude, latitude and time are
        // appended in their Java string form. For example a port with no name starts as
        // {"PortName":null,"Longitude":...}.
        StringBuilder builder = new StringBuilder();
        List<SeaPort> tempPorts = NaviDataEngine.getShipLine().getPlans();
        int size = tempPorts.size();
        builder.append("[");
        SeaPort port;
        for (int i = 0; i < size; i++) {
            port = tempPorts.get(i);
            builder.append("{").append("\"PortName\"").append(":");
            String portName = port.getPortName();
            if (portName != null) {
                builder.append("\"").append(portName).append("\"").append(",");
            } else {
                builder.append("null").append(",");
            }
            builder.append("\"Longitude\":").append(port.getLongitude())
                    .append(",");
            builder.append("\"Latitude\":").append(port.getLatitude())
                    .append(",");
            // Time is the port's own stored value here; the editor page sends adapter times
            // instead.
            builder.append("\"Time\":").append(port.getTime()).append(",");
            String vis = port.getVis();
            if (vis == null) {
                builder.append("\"Vis\":").append("null").append(",");
            } else {
                builder.append("\"Vis\":").append("\"").append(vis).append("\"")
                        .append(",");
            }
            String wv = port.getWv();
            if (wv == null) {
                builder.append("\"Wv\":").append("null").append(",");
            } else {
                builder.append("\"Wv\":").append("\"").append(wv).append("\"")
                        .append(",");
            }
            String wd = port.getWd();
            if (wd == null) {
                builder.append("\"Wd\":").append("null").append(",");
            } else {
                builder.append("\"Wd\":").append("\"").append(wd).append("\"")
                        .append(",");
            }
            String waveHeight = port.getWaveHeight();
            if (waveHeight == null) {
                builder.append("\"WaveHeight\":").append("null").append(",");
            } else {
                builder.append("\"WaveHeight\":").append("\"")
                        .append(waveHeight).append("\"").append(",");
            }
            String waveDirection = port.getWaveDirection();
            if (waveDirection == null) {
                builder.append("\"WaveDirection\":").append("null").append(",");
            } else {
                builder.append("\"WaveDirection\":").append("\"")
                        .append(waveDirection).append("\"").append(",");
            }
            String temperature = port.getTemperature();
            if (temperature == null) {
                builder.append("\"Temperature\":").append("null").append(",");
            } else {
                builder.append("\"Temperature\":").append("\"")
                        .append(temperature).append("\"").append(",");
            }
            String precipitation = port.getPrecipitation();
            if (precipitation == null) {
                builder.append("\"Precipitation\":").append("null")
                        .append(",");
            } else {
                builder.append("\"Precipitation\":").append("\"")
                        .append(precipitation).append("\"").append(",");
            }
            // Negative stays are sent as 0: a stay of -1 becomes "Stay":0, while 30 is sent as 30.
            long stay = port.getStay();
            if (stay < 0) {
                builder.append("\"Stay\":").append(0).append(",");
            } else {
                builder.append("\"Stay\":").append(stay).append(",");
            }
            // Status is the last key, so this step also closes the object before the trailing
            // comma.
            String status = port.getStatus();
            if (status == null) {
                builder.append("\"Status\":").append("null").append("}")
                        .append(",");
            } else {
                builder.append("\"Status\":").append("\"").append(status)
                        .append("\"").append("}").append(",");
            }
        }
        // Every object is followed by a comma, and this removes the last one. With no port there
        // is no comma, and nothing is removed.
        if (size > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * 更新船舶航行计划
     *
     * @param json
     */
    private void updateTravelPlan(String json) {
        if (StringUtils.isNullOrEmpty(json)) {
            ToastUtil.showShort(mContext, "获取航行计划参数错误");
        } else {
            Logger.d("上传的航行计划:" + json);
            // The callback only posts messages; every view change happens later in mHandler.
            SeaService.getInstance().updateShipPlan(json,
                    new ShipTravelPlanCallback() {

                        @Override
                        public void onSuccess(int code, String msg, String data, List<SeaPort> list) {
                            // A success with a null or empty list is reported as a failure. A
                            // non-empty list first replaces the engine's port data through
                            // changeShipPort, so later getJson calls and changeData read the
                            // server's values.
                            if (list != null && !list.isEmpty()) {
                                // 更新所有信息
                                NaviDataEngine.changeShipPort(list);
                                sendMsg(MESSAGE_TRAVEL_PLAN_SUCCESS, list);
                            } else {
                                sendMsg(MESSAGE_TRAVEL_PLAN_FAILED, "获取数据为空");
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String msg, String data) {
                            // A missing server message is replaced by a default text so the toast
                            // always has content.
                            msg = StringUtils.isNullOrEmpty(msg) ? "获取航线天气失败"
                                    : msg;
                            sendMsg(MESSAGE_TRAVEL_PLAN_FAILED, msg);
                        }
                    }
            );
        }
    }

    /**
     * 展示所有的航行计划
     */
    private void showTravelPlan() {
        ebvBottom.changeData();
    }

    /**
     * 统一发送消息
     *
     * @param what
     * @param obj
     */
    private void sendMsg(int what, Object obj) {
        // obtainMessage takes a pooled Message; the Handler is created with the activity, which
        // Android constructs on the main thread, so handleMessage runs there.
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the page started closing are dropped, so no view of a
            // finishing activity is touched.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_TRAVEL_PLAN_SUCCESS:
                    ebvBottom.showSuccess();
                    showTravelPlan();
                    break;
                case MESSAGE_TRAVEL_PLAN_FAILED:
                    ebvBottom.showFail();
                    // For this code sendMsg is only called with text, so obj is a String.
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
            }

        }
    };
}
