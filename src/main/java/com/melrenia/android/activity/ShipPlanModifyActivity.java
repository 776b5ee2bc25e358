/*
 * Lets the user edit the per-port plan of the current ship line and upload it. initData records
 * each port's stay from NaviDataEngine and lists the ports through ShipPlanModifyAdapterNew.
 * Saving uploads only when a stay differs from that record; the JSON takes arrival times from the
 * adapter and every other field from the engine's ports. On a non-empty server answer the callback
 * stores the returned plans in the engine. mHandler then returns result code 10010 with the JSON
 * and closes the page.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.adapter.ShipPlanModifyAdapterNew;
import com.melrenia.android.bean.vo.SeaPort;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.ShipTravelPlanCallback;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 船舶航行自定义修改
 */
public class ShipPlanModifyActivity extends BaseActivity {

    /** 航线修改成功 */
    private static final int MESSAGE_UPDATE_SUCCESS = 100860;

    /** 航线修改失败 */
    private static final int MESSAGE_UPDATE_FAILED = 100861;

    /** 保存 */
    private TextView tvSave;
    /** 显示列表 */
    private ListView lvList;
    /** 列表对应的适配器 */
    private ShipPlanModifyAdapterNew mAdapter;

    /** 所有港口的停靠时间 */
    private List<Long> mStayTimes = new ArrayList<Long>();

    /**
     * JSON of the last upload, returned to the caller under the extra key "json".
     */
    private String mJsonPlan;

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.ship_bg);
    }

    @Override
    protected int getTitleId() {
        return R.layout.ship_plan_modify_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.ship_plan_modify_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        lvList = (ListView) findView(R.id.lv_plan_modify);
        tvSave = (TextView) findView(R.id.tv_plan_save);
    }

    @Override
    protected void initEvent() {
        tvSave.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The stay record and the adapter follow the same index order as the engine's plan list;
        // mAdapter stays null when there are no plans.
        List<SeaPort> ports = NaviDataEngine.getShipLine().getPlans();
        if (ports != null && !ports.isEmpty()) {
            for (int i = 0; i < ports.size(); i++) {
                SeaPort port = ports.get(i);
                mStayTimes.add(port.getStay());
            }
            mAdapter = new ShipPlanModifyAdapterNew(mContext, ports);
            lvList.setAdapter(mAdapter);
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
            case R.id.tv_plan_save:
                // With no change the page closes without setResult, so the caller gets
                // RESULT_CANCELED and does not refresh.
                if (isPlanChanged()) {
                    updatePlan();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 航行计划是否有自定义修改
     *
     * @return
     */
    private boolean isPlanChanged() {
        // Only stay values are compared against the record taken in initData; for example 60
        // recorded and 90 now counts as a change. With an empty record the loop never runs and the
        // result is false, which also keeps getJson from reaching a null adapter.
        List<SeaPort> ports = NaviDataEngine.getShipLine().getPlans();
        int size = mStayTimes.size();
        for (int i = 0; i < size; i++) {
            if (mStayTimes.get(i) != ports.get(i).getStay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取json数据大格式
     *
     * @return
     */
    private String getJson() {
        List<SeaPort> tempPorts = NaviDataEngine.getShipLine().getPlans();
        StringBuilder builder = new StringBuilder();
        int size = tempPorts.size();
        SeaPort port;
        // Arrival times come from the adapter by index, so it must hold at least one entry per
        // port in the plan list.
        List<Long> times = mAdapter.getArriveTimes();
        builder.append("[");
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
            // This Time comes from the adapter, unlike ShipPlanActivity's version, which sends the
            // port's own time.
            builder.append("\"Time\":").append(times.get(i)).append(",");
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
            long stay = port.getStay();
            if (stay < 0) {
                builder.append("\"Stay\":").append(0).append(",");
            } else {
                builder.append("\"Stay\":").append(stay).append(",");
            }
            String status = port.getStatus();
            if (status == null) {
                builder.append("\"Status\":").append("null").append("}")
                        .append(",");
            } else {
                builder.append("\"Status\":").append("\"").append(status)
                        .append("\"").append("}").append(",");
            }
        }
        // 删除最后的","
        if (size > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * 更新航行计划
     */
    private void updatePlan() {
        String json = getJson();
        Logger.d("修改后的航行计划:" + json);
        // Kept for the result intent built in mHandler after a successful upload.
        mJsonPlan = json;
        showFullLoading("上传航行计划");

        SeaService.getInstance().updateShipPlan(json,
                new ShipTravelPlanCallback() {

                    @Override
                    public void onSuccess(int code, String msg, String data,
                                          List<SeaPort> list) {
                        if (list != null && !list.isEmpty()) {
                            // The engine's plan list is replaced with the server's answer before
                            // the message is posted, so the caller's getJson and changeData read
                            // the new plans.
                            NaviDataEngine.getShipLine().setPlans(list);
                            sendMsg(MESSAGE_UPDATE_SUCCESS, list);
                        } else {
                            sendMsg(MESSAGE_UPDATE_FAILED, "返回结果为空");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String msg, String data) {
                        msg = StringUtils.isNullOrEmpty(msg) ? "更新航行计划失败" : msg;
                        sendMsg(MESSAGE_UPDATE_FAILED, msg);
                    }
                });
    }


    /**
     * 统一发送消息
     *
     * @param what
     * @param obj
     */
    private void sendMsg(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_UPDATE_SUCCESS:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, "更新航行计划成功");
                    // The launching intent is reused as the result and carries the uploaded JSON
                    // under "json".
                    Intent intent = getIntent();
                    intent.putExtra("json", mJsonPlan);
                    // 结果码与ShipPlanActivity中onActivityResult的判断对应
                    setResult(10010, intent);
                    finish();
                    break;
                case MESSAGE_UPDATE_FAILED:
                    hideFullLoading();
                    // On failure the page stays open, so the user can press save again.
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
            }
        }
    };
}
