/*
 * Lets the user pick saved points or saved routes from a list and delete them. initData reads the
 * type extra, sets the title and calls fillData. fillData loads the car and ship groups from
 * DaoEngine into one list, puts a header item before each non-empty group, and resets mChecks to
 * one false per row. Tapping a row flips its flag and redraws the adapter. The delete button
 * checks that something is selected and shows a confirm dialog. On confirm, the ids at checked
 * rows are deleted and fillData reloads the list.
 */
package com.melrenia.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.adapter.RestoreLineAdapter;
import com.melrenia.android.adapter.RestorePoiAdapter;
import com.melrenia.android.bean.po.NullPathPlanning;
import com.melrenia.android.bean.po.NullPoiItem;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏点、路线管理
 */
public class RestoreDeleteActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = RestoreDeleteActivity.class.getSimpleName();

    private TextView tvTitle;
    private ListView lvList;
    private LinearLayout llDelete;   //删除收藏点或者路线的LinearLayout
    private TextView tvFinish;   //至收藏管理Activity的TextView
    /**
     * Selection flags that match mPois or mPlans by position, header rows included; the same list
     * instance is handed to the adapter, so it has to be rebuilt whenever the item list is.
     */
    private List<Boolean> mChecks = new ArrayList<>();

    /**
     * Rows shown when mType is 1: for the car group and then the ship group, a header item
     * followed by that group's saved points.
     */
    private List<PoiItem> mPois = new ArrayList<>();
    private List<PathPlanning> mPlans = new ArrayList<>();

    private RestorePoiAdapter mPoiAdapter;    //收藏点的适配器
    private RestoreLineAdapter mLineAdapter;   //收藏路线的适配器

    private int mType;  //1:收藏点管理  2：收藏路线管理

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
        return R.layout.restore_delete_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.restore_delete_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = findView(R.id.tv_restore_title);
        lvList = findView(R.id.lv_restore_delete);
        llDelete = findView(R.id.ll_restore_delete);
        tvFinish = findView(R.id.tv_restore_finish);
    }

    @Override
    protected void initEvent() {
        tvFinish.setOnClickListener(this);
        llDelete.setOnClickListener(this);
        lvList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        mContext = this;
        // Defaults to point management when the extra is absent; any value other than 1 or 2 gets
        // a generic title, and fillData then loads nothing.
        mType = getIntent().getIntExtra("restore_manager_type", 1);
        if (mType == 1) {
            tvTitle.setText("收藏点管理");
        } else if (mType == 2) {
            tvTitle.setText("收藏路线管理");
        } else {
            tvTitle.setText("管理");
        }
        fillData();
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
            case R.id.tv_restore_finish:   //退回至收藏管理Activity
                backToRestoreManagerActivity();
                break;
            case R.id.ll_restore_delete:      //显示删除收藏点或路线的dialog提示框
                // The empty-data checks cover only types 1 and 2; for any other type the mChecks
                // checks below still block the dialog, because fillData leaves mChecks empty.
                if (mType == 1) {
                    if (mPois == null || mPois.isEmpty()) {
                        ToastUtil.showShort(this, "无收藏的点");
                        return;
                    }
                } else if (mType == 2) {
                    if (mPlans == null || mPlans.isEmpty()) {
                        ToastUtil.showShort(this, "无收藏的路线");
                        return;
                    }
                }
                if (mChecks == null || mChecks.isEmpty()) {
                    ToastUtil.showShort(this, "请选择");
                    return;
                }
                // Counts the true flags, so an all-false list (for example five rows, none tapped)
                // is treated the same as no selection.
                int count = 0;
                for (Boolean b : mChecks) {
                    if (b) {
                        count++;
                    }
                }
                if (count == 0) {
                    ToastUtil.showShort(this, "请选择");
                    return;
                }
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as the mChecks index, which holds because fillData adds
        // exactly one flag per row the adapter shows.
        mChecks.set(position, !mChecks.get(position));
        switch (mType) {
            case 1:
                updatePois();
                break;
            case 2:
                updateLines();
                break;
        }
    }

    private void updatePois() {
        mPoiAdapter.setChecks(mChecks);
        mPoiAdapter.notifyDataSetChanged();
    }

    private void updateLines() {
        mLineAdapter.setChecks(mChecks);
        mLineAdapter.notifyDataSetChanged();
    }

    private void backToRestoreManagerActivity() {
        mApp.back();
    }

    private void showDeleteDialog() {
        String info = "";
        switch (mType) {
            case 1:  //点
                info = "确定要删除选中的收藏点";
                break;
            case 2:   //线路
                info = "确定要删除选中的收藏路线";
                break;
        }
        // On confirm, the delete matching mType runs and then fillData reloads from DaoEngine,
        // which also clears every selection; cancel leaves all state as it was.
        showInfo(info, new AbstractBaseActivity.OnDialogClicked() {
            @Override
            public void onConfirm() {
                switch (mType) {
                    case 1:
                        deletePoiData();
                        break;
                    case 2:
                        deleteLineData();
                        break;
                }
                fillData();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void fillData() {
        // Flags are cleared first so that they end up the same length as the rebuilt item list.
        mChecks.clear();
        if (mType == 1) {
            mPois.clear();
            List<PoiItem> carList = DaoEngine.getCarRestore();
            if (carList != null && !carList.isEmpty()) {
                // A NullPoiItem header goes before each non-empty group, so two car points and one
                // ship point give five rows: header, 2 points, header, 1 point.
                NullPoiItem item = new NullPoiItem();
                item.setTitle("驾车");
                mPois.add(item);
                mPois.addAll(carList);
            }
            List<PoiItem> shipList = DaoEngine.getShipRestore();
            if (shipList != null && !shipList.isEmpty()) {
                NullPoiItem item = new NullPoiItem();
                item.setTitle("乘船");
                mPois.add(item);
                mPois.addAll(shipList);
            }
            if (!mPois.isEmpty()) {
                // The loop direction has no effect; it just adds one false flag per row.
                for (int i = mPois.size() - 1; i >= 0; i--) {
                    mChecks.add(false);
                }
                // The adapter is created and attached on the first non-empty load and is updated
                // in place after that.
                if (mPoiAdapter == null) {
                    mPoiAdapter = new RestorePoiAdapter(mContext, mPois);
                    mPoiAdapter.setChecks(mChecks);
                    lvList.setAdapter(mPoiAdapter);
                } else {
                    mPoiAdapter.setChecks(mChecks);
                    mPoiAdapter.setItems(mPois);
                    mPoiAdapter.notifyDataSetChanged();
                }
            } else {
                // When nothing is left, an existing adapter is emptied; if no adapter was ever
                // created, the list stays without one.
                if (mPoiAdapter != null) {
                    mPoiAdapter.setChecks(mChecks);
                    mPoiAdapter.setItems(mPois);
                    mPoiAdapter.notifyDataSetChanged();
                }
            }
        } else if (mType == 2) {
            // Same structure as the points branch, with NullPathPlanning headers titled through
            // setName.
            mPlans.clear();
            List<PathPlanning> carList = DaoEngine.getCarPaths();
            if (carList != null && !carList.isEmpty()) {
                NullPathPlanning item = new NullPathPlanning();
                item.setName("驾车");
                mPlans.add(item);
                mPlans.addAll(carList);
            }
            List<PathPlanning> shipList = DaoEngine.getShipPaths();
            if (shipList != null && !shipList.isEmpty()) {
                NullPathPlanning item = new NullPathPlanning();
                item.setName("乘船");
                mPlans.add(item);
                mPlans.addAll(shipList);
            }
            if (!mPlans.isEmpty()) {
                for (int i = mPlans.size() - 1; i >= 0; i--) {
                    mChecks.add(false);
                }
                if (mLineAdapter == null) {
                    mLineAdapter = new RestoreLineAdapter(mContext, mPlans);
                    mLineAdapter.setChecks(mChecks);
                    lvList.setAdapter(mLineAdapter);
                } else {
                    mLineAdapter.setChecks(mChecks);
                    mLineAdapter.setItems(mPlans);
                    mLineAdapter.notifyDataSetChanged();
                }
            } else {
                if (mLineAdapter != null) {
                    mLineAdapter.setItems(mPlans);
                    mLineAdapter.setChecks(mChecks);
                    mLineAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void deletePoiData() {
        // Collects the ids of the rows whose flag is true; flags [false, true, false, false, true]
        // give the ids of rows 1 and 4.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mChecks.size(); i++) {
            if (mChecks.get(i)) {
                ids.add(mPois.get(i).getId());
            }
        }
        DaoEngine.deletePoiByIds(ids);
    }

    private void deleteLineData() {
        // Uses the same index pairing as deletePoiData, applied to mPlans.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mChecks.size(); i++) {
            if (mChecks.get(i)) {
                ids.add(mPlans.get(i).getId());
            }
        }
        DaoEngine.deleteLineByIds(ids);
    }
}
