/*
 * Holds the route being planned in static fields shared by the whole app: one start, one end and
 * an ordered list of pass points. Each slot holds a real point, the shared NONE_POI placeholder,
 * or the shared LOC_POI for the user's own location. mLocPos records where LOC_POI sits (-1 start,
 * -2 end, a pass index, or -100 for nowhere), and the setters, swap, reorder and remove calls keep
 * it in step with the lists. getPathPoint flattens the slots into start, filled passes and end,
 * and checkPois, getShipDetail and getSeaX/getSeaY all read through it. checkPois resolves my
 * location through LocationEngine and reports a result code to one registered listener, while the
 * voyage part turns a saved CourseLine or the path itself into per-port arrival and leave times.
 */
package com.melrenia.android.engine;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.bean.po.LocPoiItem;
import com.melrenia.android.bean.po.NullPoiItem;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.po.PoiWeather;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.SeaPort;
import com.melrenia.android.bean.vo.ShipDetail;
import com.melrenia.android.bean.vo.ShipStep;
import com.melrenia.android.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 通过一个类实现整个导航功能的数据信息
 */
public class NaviDataEngine {
    /**
     * Created lazily by getInstance; every other member is static, so this instance only exists to
     * run the constructor's setup of LOC_POI.
     */
    private static NaviDataEngine mDataEngine;

    /**
     * Shared placeholder for an unfilled slot; code tests slots with isNull() and puts this same
     * object back whenever a slot is emptied.
     */
    public final static PoiItem NONE_POI = new NullPoiItem();
    /**
     * Single shared object for the user's own location; setters swap any isLoc() item for this
     * one, so indexOf and contains on the pass list can find it by identity.
     */
    public final static PoiItem LOC_POI = new LocPoiItem();

    /**
     * Where LOC_POI currently sits: -1 start, -2 end, 0 or more a pass index, -100 not placed. It
     * starts at -1 to match the start list set up in the static block.
     */
    private static int mLocPos = -1;

    public final static int MAX_SIZE = 4;
    /**
     * Last known fix for my location; getStarts, getEnds and getPasses return it in place of
     * LOC_POI, and getStarts/getEnds return null while it is unset.
     */
    private static NaviLatLng mLocPoint = null;

    /**
     * The start and end lists each hold exactly one entry after any setter, and readers only use
     * get(0); swap exchanges the two list objects themselves.
     */
    private static List<PoiItem> mStarts = new ArrayList<>();
    private static List<PoiItem> mEnds = new ArrayList<>();
    private static List<PoiItem> mPasses = new ArrayList<>();

    private static int mTripMode = -1;
    /**
     * Set by needClear and consumed by clear(), so a reset can be requested now and carried out
     * later.
     */
    private static boolean isClear = false;

    private static List<ShipStep> mShipSteps;
    private static List<ShipDetail> mShipDetails;
    /**
     * 航行吨位
     */
    private static float mTonnage;
    /**
     * 最大抗风浪等级
     */
    private static float mAntiWind;
    /**
     * 航线偏好
     */
    private static int mShipPrefer;
    /**
     * 海里转成千米
     */
    private static final double mRatioMile2Meter = 1.852;
    /**
     * 航行日期
     */
    private static Date mShipStartTime;
    /**
     * 航行速度
     */
    private static int mShipSpeed;

    /**
     * Needed by getSeaShipDetail and changeShipPort; changeShipPort calls into it without a null
     * check, so saveShipLine must come first.
     */
    private static CourseLine mSeaLine;//航线和天气实体类

    private static OnCheckPoiListener mOnCheckPoiListener;

    static {
        // Initial route: start at my location, end empty, which matches mLocPos = -1.
        mStarts.add(LOC_POI);
        mEnds.add(NONE_POI);
        mShipSteps = new ArrayList<>();
        mShipDetails = new ArrayList<>();
        mTonnage = 20.0F;
        mAntiWind = 5.0F;
        mShipPrefer = 1;
    }

    /**
     * Runs once through getInstance and fills the display fields of the shared LOC_POI; the static
     * block has already run, so the lists are ready by then.
     */
    private NaviDataEngine() {

        NaviDataEngine.LOC_POI.setTitle("我的位置");
        NaviDataEngine.LOC_POI.setCityName("");
        NaviDataEngine.LOC_POI.setDetail("我的位置");
    }

    public static NaviDataEngine getInstance() {
        if (mDataEngine == null) {
            // Double-checked locking on the NONE_POI constant; the second null check stops two
            // threads that both passed the first one from each building an instance.
            synchronized (NaviDataEngine.NONE_POI) {
                if (mDataEngine == null) {
                    mDataEngine = new NaviDataEngine();
                }
            }
        }
        return mDataEngine;
    }

    /**
     * Empties both ends to placeholders without touching the passes or mLocPos.
     */
    public void clearSE() {
        mStarts.clear();
        mEnds.clear();
        mStarts.add(NONE_POI);
        mEnds.add(NONE_POI);
    }


    /**
     * Trip mode 2 begins with an empty start; mode 1 and every other value begin at my location.
     * The end is always emptied and the stored fix dropped.
     */
    public static void init() {
        mStarts.clear();
        mEnds.clear();
        mPasses.clear();

        if (mTripMode == 1) {
            mStarts.add(LOC_POI);
        } else if (mTripMode == 2) {
            mStarts.add(NONE_POI);
        } else {
            mStarts.add(LOC_POI);
        }
        mEnds.add(NONE_POI);

        mLocPos = -1;
        mLocPoint = null;

        Logger.d("初始化数据:" + mTripMode);
    }

    public static void needClear() {
        isClear = true;
    }

    /**
     * Runs init only if needClear was called since the last reset, then lowers the flag so a
     * second call does nothing.
     */
    public static void clear() {
        Logger.d("是否初始化:" + isClear);
        if (isClear) {
            init();
            isClear = false;
        }
    }

    public static boolean isClear() {
        return isClear;
    }


    /**
     * The list is read as start, passes, end, so fewer than two entries is ignored. Example: [A,
     * me, B] gives start A, one pass (LOC_POI) and end B, then mLocPos = 0.
     */
    public static void setData(List<PoiItem> datas) {
        if (datas == null || datas.isEmpty() || datas.size() < 2) {
            return;
        }

        mStarts.clear();
        mEnds.clear();
        mPasses.clear();
        // With mLocPos at -100, neither setEnds nor setStart calls resetMyLoc while the lists are
        // refilled.
        mLocPos = -100;

        PoiItem item;

        item = datas.get(datas.size() - 1);
        setEnds(item);

        item = datas.get(0);
        setStart(item);

        for (int i = 1; i < datas.size() - 1; i++) {
            item = datas.get(i);
            addPass(item);
        }

        // My location is marked where the list put it, or -100.
        if (mStarts.get(0).isLoc()) {
            mLocPos = -1;
        } else if (mEnds.get(0).isLoc()) {
            mLocPos = -2;
        } else if (mPasses.contains(LOC_POI)) {
            mLocPos = mPasses.indexOf(LOC_POI);
        }
    }


    /**
     * Keeps my location on the side it already held: if it was the end, item becomes the start;
     * otherwise my location becomes the start and item the end. Passes are dropped either way.
     */
    public static void setData(PoiItem item) {
        //清除通过点
        mPasses.clear();

        if (mLocPos == -2) {
            NaviDataEngine.setEnds(NaviDataEngine.LOC_POI);
            NaviDataEngine.setStart(item);
        } else {
            NaviDataEngine.setStart(NaviDataEngine.LOC_POI);
            NaviDataEngine.setEnds(item);
        }
    }

    /**
     * Copies city, detail and coordinates into the shared LOC_POI but leaves its title, so every
     * slot holding LOC_POI sees the new values.
     */
    public static void setLoc(PoiItem item) {
        NaviDataEngine.LOC_POI.setCityName(item.getCityName());
        NaviDataEngine.LOC_POI.setDetail(item.getDetail());
        NaviDataEngine.LOC_POI.setLat(item.getLat());
        NaviDataEngine.LOC_POI.setLng(item.getLng());
    }

    /**
     * Builds a new list each call. Empty passes are skipped, but an empty start or end is kept,
     * which is how checkPois detects a missing endpoint.
     */
    public static List<PoiItem> getPathPoint() {
        List<PoiItem> paths = new ArrayList<>();

        //起点
        PoiItem firHMI = mStarts.get(0);
        paths.add(firHMI.isLoc() ? NaviDataEngine.LOC_POI : firHMI);

        //途经点
        if (mPasses != null && !mPasses.isEmpty()) {
            for (PoiItem item : mPasses) {
                if (!item.isNull()) {
                    paths.add(item.isLoc() ? NaviDataEngine.LOC_POI : item);
                }
            }
        }

        //终点
        PoiItem lastHMI = mEnds.get(0);
        paths.add(lastHMI.isLoc() ? NaviDataEngine.LOC_POI : lastHMI);

        return paths;
    }

    /**
     * 获取出行方式
     */
    public static int getTripMode() {
        return mTripMode;
    }

    /**
     * 设置出行方式
     */
    public static void setTripMode(int tripMode) {
        NaviDataEngine.mTripMode = tripMode;
    }


    /**
     * Finds the first slot still to be filled, using the same codes as mLocPos: the index of the
     * first empty pass, else -1 for an empty start, -2 for an empty end, or 100 when every slot is
     * set.
     */
    public static int getSearchType() {
        if (mPasses != null && !mPasses.isEmpty()) {
            for (PoiItem item : mPasses) {
                if (item.isNull()) {
                    // indexOf returns the first match by equals, which is the first empty pass
                    // found by the loop as long as PoiItem does not override equals.
                    return mPasses.indexOf(item);
                }
            }
        }

        if (mStarts == null || mStarts.isEmpty() || mStarts.get(0).isNull()) {
            return -1;
        }

        if (mEnds == null || mEnds.isEmpty() || mEnds.get(0).isNull()) {
            return -2;
        }

        return 100;
    }


    /**
     * 起点与终点的交换
     */
    public static void swap() {
        List<PoiItem> temp;
        temp = mStarts;
        mStarts = mEnds;
        mEnds = temp;

        if (mPasses != null && mPasses.size() >= 2) {
            Collections.reverse(mPasses);
            if (mLocPos >= 0) {
                // Mirrors the index in the reversed list: with 3 passes and my location at 0, it
                // moves to 3 - 1 - 0 = 2.
                mLocPos = mPasses.size() - 1 - mLocPos;
            }
        }

        // Recomputed after the exchange: if my location was the end it is now the start, and the
        // reverse.
        if (mStarts.get(0).isLoc()) {
            mLocPos = -1;
        } else if (mEnds.get(0).isLoc()) {
            mLocPos = -2;
        }
    }


    /**
     * 重新排序
     */
    public static void changePosition(int fromPosition, int toPosition) {
        PoiItem item = mPasses.remove(fromPosition);
        mPasses.add(toPosition, item);
        if (mLocPos >= 0) {
            // Looked up again only when my location is a pass, because any pass index may have
            // shifted.
            mLocPos = mPasses.indexOf(LOC_POI);
        }
    }


    /**
     * Stores only the fix used by the NaviLatLng getters; it does not touch LOC_POI or the slots.
     */
    public static void setLoc(NaviLatLng loc) {
        mLocPoint = loc;
    }

    /**
     * Empties the slot my location held before, then places it: -1 start, -2 end, -100 nowhere,
     * any other value a pass index that must already exist in the list.
     */
    public static void setLoc(int position) {
        clearLoc();

        if (position == -1) {
            mLocPos = -1; // 起点
            setLocStarts();
        } else if (position == -2) {
            mLocPos = -2; // 终点
            setLocEnds();
        } else if (position == -100) {
            mLocPos = -100;
        } else {
            mLocPos = position;
            setLocPass(position);
        }
    }

    /**
     * Turns my location's current slot back into a placeholder. For passes, every isLoc() entry is
     * emptied, not just the one at mLocPos.
     */
    public static void clearLoc() {
        if (mLocPos == -1) {
            setNoneStarts();
        } else if (mLocPos == -2) {
            setNoneEnds();
        } else if (mLocPos != -100 && mPasses != null && !mPasses.isEmpty()) {
            for (int i = 0; i < mPasses.size(); i++) {
                PoiItem item = mPasses.get(i);
                if (item.isLoc()) {
                    mPasses.set(i, NONE_POI);
                }
            }
        }
    }

    public static int getLoc() {
        return mLocPos;
    }

    /**
     * Called before the slot holding my location is overwritten. Example: start is me and the end
     * is empty, then setStart(A) moves me to the end (mLocPos = -2) before A takes the start.
     */
    public static void resetMyLoc() {
        // 我的位置优先放到空的起点，其次放到空的终点
        if (mStarts.isEmpty() || mStarts.get(0).isNull()) {
            mLocPos = -1;
            mStarts.clear();
            mStarts.add(NaviDataEngine.LOC_POI);
        } else if (mEnds.isEmpty() || mEnds.get(0).isNull()) {
            mLocPos = -2;
            mEnds.clear();
            mEnds.add(NaviDataEngine.LOC_POI);
        } else {
            // Both ends are filled, so my location has nowhere to go and is marked as not placed.
            mLocPos = -100;
        }
    }


    // ////////////---常规地图数据---//////////////
    public static void setOnCheckPoiListener(OnCheckPoiListener listener) {
        mOnCheckPoiListener = listener;
    }

    public static void removeOnCheckPoiListener() {
        mOnCheckPoiListener = null;
    }

    /**
     * Events are dropped when no listener is registered.
     */
    private static void dispatchCheckEvent(int code, List<PoiItem> items) {
        if (mOnCheckPoiListener != null) {
            mOnCheckPoiListener.onCheck(code, items);
        }
    }

    /**
     * Result codes: 2 some start or end is empty, 1 locating failed, 5 my location matches another
     * chosen point, 0 success with the point list. Without my location in the path, 0 is sent at
     * once; otherwise it is sent from the LocationEngine callback.
     */
    public static void checkPois() {
        final List<PoiItem> pois = getPathPoint();

        for (PoiItem item : pois) {
            if (item.isNull()) {
                dispatchCheckEvent(2, null); // 存在空点
                return;
            }
        }

        // Only the first my-location entry is resolved; pos stays -1 when there is none.
        int pos = -1;
        for (int i = 0; i < pois.size(); i++) {
            if (pois.get(i).isLoc()) {
                pos = i;
                break;
            }
        }


        if (pos != -1) {
            final int ppos = pos;
            LocationEngine.getLocPoiItem(new LocationEngine.OnLocChangedListener() {
                @Override
                public void onChanged(PoiItem item) {
                    // Trip mode 1 gives type 9 and every other mode type 10, set on both the fresh
                    // point and the shared LOC_POI.
                    if (mTripMode == 1) {
                        item.setType(9);
                        LOC_POI.setType(9);
                    } else {
                        item.setType(10);
                        LOC_POI.setType(10);
                    }

                    // Puts the located point into the local list only; the stored start, end and
                    // pass slots keep LOC_POI.
                    pois.set(ppos, item);
                    NaviDataEngine.LOC_POI.setCityName(item.getCityName());
                    NaviDataEngine.LOC_POI.setDetail(item.getDetail());
                    NaviDataEngine.LOC_POI.setLat(item.getLat());
                    NaviDataEngine.LOC_POI.setLng(item.getLng());
                    NaviDataEngine.LOC_POI.setTitle("我的位置");
                    NaviDataEngine.LOC_POI.setNickname(item.getTitle());
                    NaviDataEngine.LOC_POI.setProvinceName(item.getProvinceName());

                    // 判断我的位置是否与已选的点重复
                    if (isContainLoc(item)) {
                        dispatchCheckEvent(5, null); // 重复
                    } else {
                        setLoc(new NaviLatLng(item.getLat(), item.getLng()));
                        dispatchCheckEvent(0, pois); // 成功
                    }

                }

                @Override
                public void onFail(String e) {
                    dispatchCheckEvent(1, null); // 失败
                    return;
                }

            });
        } else {
            dispatchCheckEvent(0, pois);
        }

    }

    /**
     * Tells which slot already holds the point: 0 start, 1 end, 2 some pass, -1 none, checked in
     * that order.
     */
    public static int contains(PoiItem item) {
        if (mStarts != null && !mStarts.isEmpty() && contains(item, mStarts.get(0))) {
            return 0;
        } else if (mEnds != null && !mEnds.isEmpty() && contains(item, mEnds.get(0))) {
            return 1;
        }

        if (mPasses != null && !mPasses.isEmpty()) {
            for (PoiItem pass : mPasses) {
                if (contains(item, pass)) {
                    return 2;
                }
            }
        }

        return -1;
    }

    /**
     * Two points match if their city and detail text joined together are equal, or if their
     * latitude and longitude are exactly equal.
     */
    private static boolean contains(PoiItem item, PoiItem other) {
        //比较地址
        String address0 = item.getCityName() + item.getDetail();
        double Lat0 = item.getLat();
        double Lng0 = item.getLng();

        String address1 = other.getCityName() + other.getDetail();
        double Lat1 = other.getLat();
        double Lng1 = other.getLng();

        if (((address0 != null && address1 != null && address0.equals(address1))) || (Lat0 == Lat1 && Lng0 == Lng1)) {
            return true;
        }

        return false;
    }

    /************************************************
     * -----------华丽分割线------------
     ************************************************/
    // 起点
    public static void setStart(PoiItem start) {
        if (mLocPos == -1) {
            resetMyLoc();
        }

        mStarts.clear();

        if (start == null) {
            start = NaviDataEngine.NONE_POI;
        } else if (start.isLoc()) {
            start = NaviDataEngine.LOC_POI;
        }

        mStarts.add(start);
    }

    /**
     * Returns a one-element list, or null when the start is empty or is my location without a
     * stored fix.
     */
    public static List<NaviLatLng> getStarts() {
        if (mStarts == null || mStarts.isEmpty()) {
            return null;
        }

        PoiItem start = mStarts.get(0);
        if (start.isNull()) {
            return null;
        }

        List<NaviLatLng> starts = new ArrayList<>();

        if (start.isLoc() && mLocPoint == null) {
            return null;
        } else if (start.isLoc() && mLocPoint != null) {
            starts.add(mLocPoint);
        } else {
            starts.add(new NaviLatLng(start.getLat(), start.getLng()));
        }

        return starts;
    }

    /**
     * Returns null for an empty start, the fixed label for my location, or city and detail joined.
     */
    public static String getStartAddr() {
        if (mStarts == null || mStarts.isEmpty()) {
            return null;
        }

        PoiItem start = mStarts.get(0);
        String addr = null;
        if (start.isNull()) {
            addr = null;
        } else if (start.isLoc()) {
            addr = "我的位置";
        } else {
            addr = start.getCityName() + start.getDetail();
        }

        return addr;
    }

    /**
     * Both replace the start outright and leave mLocPos unchanged; setLoc(int) sets mLocPos itself
     * around these calls.
     */
    public static void setNoneStarts() {
        mStarts.clear();
        mStarts.add(NONE_POI);
    }

    public static void setLocStarts() {
        mStarts.clear();
        mStarts.add(LOC_POI);
    }

    /**
     * Only acts if the list holds something, so an emptied list stays empty.
     */
    public static void clearStarts() {
        if (mStarts != null && !mStarts.isEmpty()) {
            mStarts.clear();
            mStarts.add(NaviDataEngine.NONE_POI);
        }
    }


    /************************************************
     * -----------华丽分割线------------
     ************************************************/
    public static boolean isContains(PoiItem poi) {
        if (poi == null) {
            Logger.d("该点信息为空");
            return false;
        }

        if (mStarts != null && !mStarts.isEmpty()) {
            PoiItem start = mStarts.get(0);
            if (start != null && !start.isNull()) {
                double latD = Math.abs(start.getLat() - poi.getLat());
                double lngD = Math.abs(start.getLng() - poi.getLng());
                if (latD <= 0.000001 && lngD <= 0.000001) {
                    Logger.d("pass", "该点与起点重复");
                    return true;
                }
            }
        }

        if (mEnds != null && !mEnds.isEmpty()) {
            PoiItem end = mEnds.get(0);
            if (end != null && !end.isNull()) {
                double latD = Math.abs(end.getLat() - poi.getLat());
                double lngD = Math.abs(end.getLng() - poi.getLng());
                if (latD <= 0.000001 && lngD <= 0.000001) {
                    Logger.d("pass", "该点与终点重复");
                    return true;
                }
            }

        }

        if (mPasses != null && !mPasses.isEmpty()) {
            for (int i = 0; i < mPasses.size(); i++) {
                PoiItem pass = mPasses.get(i);

                if (pass != null && !pass.isNull()) {
                    double latD = Math.abs(pass.getLat() - poi.getLat());
                    double lngD = Math.abs(pass.getLng() - poi.getLng());

                    Logger.d("pass", "途径点信息:" + pass.getLat() + "," + pass.getLng());
                    if (latD <= 0.000001 && lngD <= 0.000001) {
                        Logger.d("pass", "该点与途径点重复");
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /************************************************
     * -----------华丽分割线------------
     ************************************************/
    public static boolean isRepeat() {
        getPathPoint();

        return false;
    }

    /**
     * Same tolerance as isContains, but it skips slots holding my location instead of
     * placeholders, so a placeholder is compared using its own coordinates.
     */
    public static boolean isContainLoc(PoiItem poi) {
        if (poi == null) {
            return false;
        }

        if (mStarts != null && !mStarts.isEmpty()) {
            PoiItem start = mStarts.get(0);
            if (start != null && !start.isLoc()) {
                double latD = Math.abs(start.getLat() - poi.getLat());
                double lngD = Math.abs(start.getLng() - poi.getLng());

                if (latD <= 0.000001 && lngD <= 0.000001) {
                    return true;
                }
            }
        }

        if (mEnds != null && !mEnds.isEmpty()) {
            PoiItem end = mEnds.get(0);
            if (end != null && !end.isLoc()) {
                double latD = Math.abs(end.getLat() - poi.getLat());
                double lngD = Math.abs(end.getLng() - poi.getLng());

                if (latD <= 0.000001 && lngD <= 0.000001) {
                    return true;
                }
            }
        }

        if (mPasses != null && !mPasses.isEmpty()) {
            for (int i = 0; i < mPasses.size(); i++) {
                PoiItem pass = mPasses.get(i);

                if (pass != null && !pass.isLoc()) {
                    double latD = Math.abs(pass.getLat() - poi.getLat());
                    double lngD = Math.abs(pass.getLng() - poi.getLng());

                    if (latD <= 0.000001 && lngD <= 0.000001) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /************************************************
     * -----------华丽分割线------------
     ************************************************/
    public static void setEnds(PoiItem end) {
        if (mLocPos == -2) {
            resetMyLoc();
        }

        mEnds.clear();

        if (end == null) {
            end = NaviDataEngine.NONE_POI;
        } else if (end.isLoc()) {
            end = NaviDataEngine.LOC_POI;
        }

        mEnds.add(end);
    }

    /**
     * Returns a one-element list, or null when the end is empty or is my location without a stored
     * fix.
     */
    public static List<NaviLatLng> getEnds() {
        if (mEnds == null || mEnds.isEmpty()) {
            return null;
        }

        PoiItem end = mEnds.get(0);

        if (end.isNull()) {
            return null;
        }

        List<NaviLatLng> ends = new ArrayList<>();
        if (end.isLoc() && mLocPoint == null) {
            return null;
        } else if (end.isLoc() && mLocPoint != null) {
            ends.add(mLocPoint);
        } else {
            ends.add(new NaviLatLng(end.getLat(), end.getLng()));
        }

        return ends;
    }

    /**
     * Unlike getStartAddr, an empty end yields the text "null" rather than a null reference.
     */
    public static String getEndAddr() {
        if (mEnds == null || mEnds.isEmpty()) {
            return "null";
        }
        String addr = null;
        PoiItem end = mEnds.get(0);
        if (end.isNull()) {
            addr = "null";
        } else if (end.isLoc()) {
            addr = "我的位置";
        } else {
            addr = end.getCityName() + end.getDetail();
        }

        return addr;
    }

    public static void setNoneEnds() {
        mEnds.clear();
        mEnds.add(NONE_POI);
    }

    public static void setLocEnds() {
        mEnds.clear();
        mEnds.add(LOC_POI);
    }

    public void clearEnds() {
        if (mEnds != null && !mEnds.isEmpty()) {
            mEnds.clear();
            mEnds.add(NaviDataEngine.NONE_POI);
        }
    }

    /************************************************
     * -----------华丽分割线------------
     ************************************************/
    public static void addPass(PoiItem pass) {
        if (pass == null) {
            mPasses.add(NONE_POI);
        } else if (pass.isLoc()) {
            mPasses.add(LOC_POI);
        } else {
            mPasses.add(pass);
        }
    }

    /**
     * One entry per pass in order: null for an empty pass and the stored fix, possibly null, for
     * my location.
     */
    public static List<NaviLatLng> getPasses() {
        if (mPasses == null || mPasses.isEmpty()) {
            return null;
        }
        List<NaviLatLng> points = new ArrayList<>();
        for (PoiItem item : mPasses) {
            if (item.isNull()) {
                points.add(null);
            } else if (item.isLoc()) {
                points.add(mLocPoint);
            } else {
                points.add(new NaviLatLng(item.getLat(), item.getLng()));
            }
        }

        return points;
    }

    /**
     * Example: my location at pass 3 and pass 1 removed gives index 2; removing my location's own
     * pass marks it not placed.
     */
    public static void removePass(int position) {
        mPasses.remove(position);
        // my location's pass index follows the passes after it
        if (mLocPos == position) {
            mLocPos = -100;
        } else if (mLocPos > position) {
            mLocPos--;
        }
    }

    /**
     * position must be an existing index. If it holds my location, that is first moved to an empty
     * start or end, or marked not placed.
     */
    public static void setPass(PoiItem pass, int position) {
        if (mLocPos == position) {
            resetMyLoc();
        }

        if (pass == null) {
            mPasses.set(position, NONE_POI);
        } else if (pass.isLoc()) {
            mPasses.set(position, LOC_POI);
        } else {
            mPasses.set(position, pass);
        }
    }

    /**
     * Same labels as getEndAddr: the text "null" for a placeholder, the fixed label for my
     * location, otherwise city and detail joined.
     */
    public static String getPassAddr(int position) {
        PoiItem pass = mPasses.get(position);

        String addr = null;
        if (pass.isNull()) {
            addr = "null";
        } else if (pass.isLoc()) {
            addr = "我的位置";
        } else {
            addr = pass.getCityName() + pass.getDetail();
        }

        return addr;
    }

    public static List<String> getPassAddrs() {
        List<String> addrs = new ArrayList<>();
        if (mPasses != null && !mPasses.isEmpty()) {
            for (PoiItem pass : mPasses) {
                // Checked before the placeholder test, so my location always gets its label.
                if (pass.isLoc()) {
                    addrs.add("我的位置");
                } else if (pass.isNull()) {
                    addrs.add("null");
                } else {
                    addrs.add(pass.getCityName() + pass.getDetail());
                }
            }
        }

        return addrs;
    }

    /**
     * Both overwrite an existing index and leave mLocPos unchanged; setLoc(int) keeps the index in
     * step.
     */
    public static void setLocPass(int position) {
        mPasses.set(position, LOC_POI);
    }

    public static void setNonePass(int position) {
        mPasses.set(position, NONE_POI);
    }

    public static void clearPasses() {
        if (mPasses != null && !mPasses.isEmpty()) {
            mPasses.clear();
        }
    }


    /**
     * Any value of zero or below is replaced by 20 and stored, so later calls return 20 too.
     */
    public static int getShipSpeed() {
        if (mShipSpeed <= 0) {
            mShipSpeed = 20; //默认航速
        }
        return mShipSpeed;
    }

    public static void setShipSpeed(int speed) {
        mShipSpeed = speed;
    }


    /**
     * The first call stores the current time, so later calls return that same moment until
     * setShipStartTime changes it.
     */
    public static Date getShipStartTime() {
        if (mShipStartTime == null) {
            mShipStartTime = new Date();
        }
        return mShipStartTime;
    }

    public static void setShipTonnage(float tonnage) {
        mTonnage = tonnage;
    }

    public static float getShipTonnage() {
        return mTonnage;
    }

    public static void setShipAntiWind(float antiWind) {
        mAntiWind = antiWind;
    }

    public static float getShipAntiWind() {
        return mAntiWind;
    }

    public static void setShipStartTime(Date date) {
        mShipStartTime = date;
    }

    public static void setShipPrefer(int value) {
        mShipPrefer = value;
    }

    public static int getShipPrefer() {
        return mShipPrefer;
    }

//航海

    /**
     * 保存路径点的详细
     */
    public static void saveShipStep(List<ShipStep> shipSteps) {
        mShipSteps = shipSteps;
    }

    public static List<ShipStep> getShipStep() {
        return mShipSteps;
    }

    /**
     * 清楚路径选点数据
     */
    public static void clearShipStep() {
        if (mShipSteps != null && !mShipSteps.isEmpty()) {
            mShipSteps.clear();
        }
    }

    /**
     * 获取海轮详细信息
     */
    public static List<ShipDetail> getSeaShipDetail() {
        mShipDetails.clear();

        if (mSeaLine != null && mSeaLine.getPlans() != null) {
            for (SeaPort port : mSeaLine.getPlans()) {
                ShipDetail detail = new ShipDetail();
                detail.setName(port.getPortName());
                detail.setLat(port.getLatitude());
                detail.setLng(port.getLongitude());
                detail.setState(1);
                // The port time is turned into text and parsed twice: once for arrival and once
                // for leave, which is two hours later.
                detail.setArrival(getArrival("" + port.getTime()));
                detail.setLeave(getLeave("" + port.getTime()));
                PoiWeather weather = new PoiWeather();
                weather.setVis(port.getVis());
                weather.setTemp(port.getTemperature());
                weather.setWind(port.getWd() + "风" + port.getWv() + "米/秒");
                detail.setWeather(weather);
                mShipDetails.add(detail);
            }
        }

        return mShipDetails;
    }

    /**
     * 计算海轮到达时间
     */
    private static Date getArrival(String time) {
        Date d = null;
        try {
            if (time.matches("^\\d+$")) {
                SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
                d = sd.parse(time);
            } else {
                SimpleDateFormat sd = new SimpleDateFormat("MM月dd日HH时mm分");
                d = sd.parse(time);
            }

        } catch (ParseException e) {
            Logger.d("解析错误");
        }
        if (d == null) d = new Date();
        return d;
    }

    /**
     * 获取海轮出发时间（到达后两小时）
     */
    private static Date getLeave(String time) {
        Date d = new Date();
        try {
            if (time.matches("^\\d+$")) {
                SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
                d = sd.parse(time);
            } else {
                SimpleDateFormat sd = new SimpleDateFormat("MM月dd日HH时mm分");
                d = sd.parse(time);
            }

        } catch (ParseException e) {
            Logger.d("解析错误");
        }
        if (d == null) d = new Date();
        // Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
        return new Date(d.getTime() + 2 * 60 * 60 * 1000);
    }

    /**
     * 获取航船详细信息
     */
    public static List<ShipDetail> getShipDetail() {
        return getShipDetail(getShipSpeed(), getShipStartTime());
    }

    /**
     * The first path point gets only a leave time, equal to startTime; each later point arrives
     * after the sailing hours from the one before and leaves two hours later. The path always has
     * at least a start and an end, so the last entry exists.
     */
    public static List<ShipDetail> getShipDetail(int speed, Date startTime) {
        mShipDetails.clear();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);

        List<PoiItem> pathPois = getPathPoint();
        for (PoiItem poi : pathPois) {
            ShipDetail detail = new ShipDetail();
            detail.setName(poi.getTitle());
            detail.setLat(poi.getLat());
            detail.setLng(poi.getLng());

            if (mShipDetails.isEmpty()) { //起点
                detail.setArrival(null);
                detail.setLeave(calendar.getTime());
            } else {//非起点，需要计算航行距离 和 时间
                ShipDetail pre = mShipDetails.get(mShipDetails.size() - 1);
                float distance = AMapUtils.calculateLineDistance(new LatLng(poi.getLat(), poi.getLng()), new
                        LatLng(pre.getLat(), pre.getLng()));
                double km = distance / 1000.0;
                // Straight-line metres to kilometres to nautical miles: 38,000 m is 38 km, and 38
                // / 1.852 is about 20.52 miles.
                double mile = km / mRatioMile2Meter;

                // 航行小时数向上取整
                calendar.add(Calendar.HOUR_OF_DAY, (int) Math.ceil(mile / speed));
                detail.setArrival(calendar.getTime());

                calendar.add(Calendar.HOUR_OF_DAY, 2);
                detail.setLeave(calendar.getTime());
            }
            mShipDetails.add(detail);
        }

        mShipDetails.get(mShipDetails.size() - 1).setLeave(null);//终点无离开时间

        return mShipDetails;
    }

    /**
     * Latitudes of the path points in order, joined by commas, e.g. "30.1,31.2". The path always
     * has at least two points, so removing the trailing comma is safe.
     */
    public static String getSeaY() {
        StringBuilder builder = new StringBuilder();

        List<PoiItem> poiItems = getPathPoint();
        for (PoiItem item : poiItems) {
            if (item.isLoc()) {
                builder.append(LOC_POI.getLat() + ",");
            } else {
                builder.append(item.getLat() + ",");
            }
        }
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    /**
     * Same as getSeaY but with longitudes, in the same point order, so the two strings line up
     * index by index.
     */
    public static String getSeaX() {
        StringBuilder builder = new StringBuilder();

        List<PoiItem> poiItems = getPathPoint();
        for (PoiItem item : poiItems) {
            if (item.isLoc()) {
                builder.append(LOC_POI.getLng() + ",");
            } else {
                builder.append(item.getLng() + ",");
            }
        }
        builder.deleteCharAt(builder.length() - 1);


        return builder.toString();
    }


    /**
     * Receives the codes sent by checkPois; pois is non-null only with code 0.
     */
    public interface OnCheckPoiListener {
        void onCheck(int code, List<PoiItem> pois);
    }

    public static void saveShipLine(CourseLine data) {
        mSeaLine = data;
    }

    public static CourseLine getShipLine() {
        return mSeaLine;
    }

    /**
     * Replaces the port plans of the line saved by saveShipLine; getSeaShipDetail reads the new
     * plans on its next call.
     */
    public static void changeShipPort(List<SeaPort> datas) {
        mSeaLine.setPlans(datas);
    }
}
