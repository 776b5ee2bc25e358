/*
 * Provides one entry point for local storage of map points, saved routes, push messages, consume
 * and recharge history, and feedback. It delegates each call to a DAO from DBFactory. Most methods
 * open a DAO, do one read or write, and close it. The shared state is a static application context
 * and a static tripMode. The context is set only by the first getInstance call, so that call must
 * come before any static method here. tripMode picks the land code (1) or the sea code (any other
 * value) for point and route types: search 3/4, restore 5/6, map-picked 7/8, route type equals
 * tripMode.
 */
package com.melrenia.android.engine;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.melrenia.android.bean.PushMessage;
import com.melrenia.android.bean.ShipSchedule;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.po.PoiWeather;
import com.melrenia.android.dao.DBColumn;
import com.melrenia.android.dao.DBFactory;
import com.melrenia.android.dao.abstr.ConsumeRecordDao;
import com.melrenia.android.dao.abstr.FeedbackDao;
import com.melrenia.android.dao.abstr.FeedbackResponseDao;
import com.melrenia.android.dao.abstr.PathPlanningDao;
import com.melrenia.android.dao.abstr.PoiItemDao;
import com.melrenia.android.dao.abstr.PushMessageDao;
import com.melrenia.android.dao.abstr.RechargeHistoryDao;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.serve.vo.ConsumeHistory;
import com.melrenia.android.serve.vo.RechargeHistory;
import com.melrenia.android.serve.vo.Response;
import com.melrenia.android.serve.vo.Suggest;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton whose static methods need only the context its first construction stored, while its
 * instance methods are reached through getInstance.
 */
public class DaoEngine {
    /**
     * Set once by the constructor and passed to every DBFactory call; it stays null until
     * getInstance has run.
     */
    private static Context context;
    private static DaoEngine engine;
    /**
     * 1 means land; every branch below treats any other value as sea, and route records store it
     * directly as their type.
     */
    private static int tripMode = 1;

    private DaoEngine(Context context) {
        // Storing the application context instead of the given one keeps this static field from
        // holding a shorter-lived component such as an Activity.
        DaoEngine.context = context.getApplicationContext();
    }

    /**
     * Lazily creates the instance on the first call; later calls ignore their argument and return
     * that first instance.
     */
    public static DaoEngine getInstance(Context context) {
        if (null == engine) {
            engine = new DaoEngine(context);
        }
        return engine;
    }



    /**
     * Changes the type codes used by every later read, save and delete that checks tripMode, until
     * it is set again.
     */
    public static void setTripMode(int mode) {
        tripMode = mode;
    }

    /**
     * 按poi拼接id选取指定poi
     *
     * @param ids Poi id以":"相连的字符串
     * @return
     */
    public static List<PoiItem> getRoutePois(String ids) {
        PoiItemDao pDao = DBFactory.getPoiDao(context);
        List<PoiItem> pins = new ArrayList<>();
        // For example "12:7:30" splits into three ids, which are looked up in that order, so the
        // result keeps the order and count of the ids in the string.
        String[] tmp = ids.split(":");
        // The transaction wraps all the lookups so they run as one batch on the same DAO.
        pDao.beginTransaction();
        for (int i = 0; i < tmp.length; i++) {
            PoiItem p = pDao.findById(tmp[i]);
            pins.add(p);
        }
        pDao.endTransaction();
        pDao.close();
        return pins;
    }




    /**
     * 取搜索记录
     *
     * @return
     */
    public static List<PoiItem> getSearch() {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        List<PoiItem> pois = null;
        // Search history is stored as type 3 on land and 4 at sea, matching saveSearchPoi and
        // deleteSearchPois.
        if (tripMode == 1) {
            pois = dao.findByType(3);
        } else {
            pois = dao.findByType(4);
            // The sea branch also logs each record it found; the returned list is the same either
            // way.
            if (pois != null && !pois.isEmpty()) {
                for (PoiItem p : pois) {
                    Logger.d("海路搜索港口记录:" + p);
                }
            }
        }
        dao.close();
        return pois;
    }

    /**
     * 按内存点类型查询相应的内存
     *
     * @return
     */
    public static List<PoiItem> getRestore() {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        List<PoiItem> pois = null;
        // Restore points use type 5 on land and 6 at sea, the same codes saveRestorePoi writes.
        if (tripMode == 1) {
            pois = dao.findByType(5);
        } else {
            pois = dao.findByType(6);
        }
        dao.close();
        return pois;
    }

    /**
     * 陆路内存点记录
     *
     * @return
     */
    public static List<PoiItem> getCarRestore() {
        // Always reads land restore points (type 5), whatever tripMode is.
        PoiItemDao dao = DBFactory.getPoiDao(context);
        List<PoiItem> pois = dao.findByType(5);
        dao.close();
        return pois;
    }


    /**
     * 海路内存点记录
     *
     * @return
     */
    public static List<PoiItem> getShipRestore() {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        // Always reads sea restore points (type 6), whatever tripMode is.
        List<PoiItem> pois = dao.findByType(6);
        dao.close();
        return pois;
    }

    /**
     * 内存点标记记录
     *
     * @param poi
     */
    public static int saveRestorePoi(PoiItem poi) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        // The type is set before the duplicate check, so a point counts as a duplicate only
        // against points of the same mode.
        if (tripMode == 1) {
            poi.setType(5);
        } else {
            poi.setType(6);
        }
        // findIdByLatLng gives -1 when no row matches; a match returns DBColumn.POI_EXISTS instead
        // of a row id, and the point is not added again.
        if (dao.findIdByLatLng(poi.getLat(), poi.getLng(), poi.getType()) > -1) {
            dao.close();
            return DBColumn.POI_EXISTS;
        }
        int i = dao.add(poi);
        dao.close();
        return i;
    }

    /**
     * 搜索点标记记录
     *
     * @param poi
     */
    public static int saveSearchPoi(PoiItem poi) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        // Unlike restore points, search points are added without a duplicate check, so repeating a
        // search stores another row.
        if (tripMode == 1) {
            poi.setType(3);
        } else {
            poi.setType(4);
        }
        int i = dao.add(poi);
        dao.close();
        return i;
    }



    /**
     * 地图选点点标记记录
     *
     * @param poi
     */
    public static int saveMapPoi(PoiItem poi) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        if (tripMode == 1) {
            // Map-picked points use type 7 on land and 8 at sea.
            poi.setType(7);
        } else {
            poi.setType(8);
        }
        int i = dao.add(poi);
        dao.close();
        return i;
    }

    /**
     * 删除搜索类型的记录
     */
    public static void deleteSearchPois() {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        // Only the search history of the current mode is removed; the other mode's history stays.
        if (tripMode == 1) {
            dao.deleteByType(3);
        } else {
            dao.deleteByType(4);
        }
        dao.close();
    }


    /**
     * 按ID集合批量删除Poi记录
     *
     * @param ids
     */
    public static void deletePoiByIds(List<Integer> ids) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        // All deletions run inside one transaction on the same DAO.
        dao.beginTransaction();
        for (Integer id : ids) {
            dao.deleteById(id);
        }
        dao.endTransaction();
        dao.close();
    }

    public static List<PathPlanning> getTripModePaths() {
        PathPlanningDao dao = DBFactory.getPathDao(context);
        // Returns only the routes saved while the current mode was active, since savePath stores
        // tripMode as the route type.
        List<PathPlanning> p = dao.findByType(tripMode);
        dao.close();
        return p;
    }

    public static List<PathPlanning> getPaths() {
        PathPlanningDao dao = DBFactory.getPathDao(context);
        List<PathPlanning> p = dao.findAll();
        dao.close();
        return p;
    }

    /**
     * 陆路线路
     *
     * @return
     */
    public static List<PathPlanning> getCarPaths() {
        PathPlanningDao dao = DBFactory.getPathDao(context);
        List<PathPlanning> p = dao.findByType(1);
        dao.close();
        return p;
    }

    /**
     * 海路线路
     *
     * @return
     */
    public static List<PathPlanning> getShipPaths() {
        PathPlanningDao dao = DBFactory.getPathDao(context);
        List<PathPlanning> p = dao.findByType(2);
        dao.close();
        return p;
    }

    /**
     * Instance variant that reads type 3, the land search history, regardless of tripMode.
     */
    public List<PoiItem> getCarSearchPoi() {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        List<PoiItem> p = dao.findByType(3);
        dao.close();
        return p;
    }

    /**
     * The type is passed through unchanged, so any point type code can be read here.
     */
    public static List<PoiItem> getCarPoiByType(int type) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        List<PoiItem> p = dao.findByType(type);
        dao.close();
        return p;
    }

    public List<PoiItem> getShipSearchPoi() {
        return null;
    }

    public List<PoiItem> getPlanPoi(int planID) {
        return null;
    }

    public PoiWeather getPoiWeather(int poiWeatherID) {
        return null;
    }


    public List<ShipSchedule> getShipSchedule(int shipId, List<LatLng> line) {
        return null;
    }

    /**
     * Saves the given points as one route. Each point is reused by id when one with the same
     * coordinates already exists, otherwise it is added. Example: A already stored as id 4 and B
     * new as id 9 gives pois "4:9" and name "<A city><A detail>→<B city><B detail>". ps must not
     * be empty, because deleteCharAt(-1) on an empty builder throws
     * StringIndexOutOfBoundsException.
     */
    public static void savePath(List<PoiItem> ps) {
        PathPlanningDao dao = DBFactory.getPathDao(context);
        PoiItemDao pDao = DBFactory.getPoiDao(context);
        PathPlanning planning = new PathPlanning();
        planning.setLabel("");
        planning.setDesc("");
        planning.setRemark("");
        planning.setType(tripMode);//1为陆路，2为海路
        StringBuilder name = new StringBuilder();
        StringBuilder pois = new StringBuilder();
        dao.beginTransaction();
        for (int i = 0; i < ps.size(); i++) {
            PoiItem p = ps.get(i);
            name.append(p.getCityName()).append(p.getDetail()).append("→");
            // The type argument of this lookup comes from NaviDataEngine.getTripMode(), not from
            // this class's tripMode or the point's own type.
            int poiID = pDao.findIdByLatLng(p.getLat(), p.getLng(), NaviDataEngine.getTripMode());
            //只保存未保存过得
            int id = poiID == -1 ? pDao.add(p) : poiID;
            //path中存放poi的id集合
            pois.append(id).append(":");
        }
        // Both builders end with one separator from the last iteration, which is removed here.
        name.deleteCharAt(name.length() - 1);
        pois.deleteCharAt(pois.length() - 1);
        planning.setName(name.toString());
        planning.setPois(pois.toString());
        // The route row is added after all its point ids are known, so its pois string refers to
        // rows that already exist.
        dao.add(planning);
        dao.endTransaction();
        dao.close();
        pDao.close();
    }

    /**
     * The given type overwrites whatever type the point already had before it is added.
     */
    public static int savePoi(int type, PoiItem poi) {

        PoiItemDao dao = DBFactory.getPoiDao(context);
        poi.setType(type);
        int i = dao.add(poi);
        dao.close();
        return i;
    }

    /**
     * Takes the map SDK's PoiItem and leaves the conversion to a stored row, with the given type,
     * to the DAO.
     */
    public static int savePoi(int type, com.amap.api.services.core.PoiItem poi) {

        PoiItemDao dao = DBFactory.getPoiDao(context);
        int i = dao.add(type, poi);
        dao.close();
        return i;
    }


    public void saveWeather(PoiWeather weather) {

    }

    public void updatePath(PathPlanning planning) {

    }

    public void updatePoi(PoiItem poi) {

    }

    public void updateWeather(PoiWeather weather) {

    }

    public void deletePath(int pathID) {

    }

    public static void deleteLineByIds(List<Integer> ids) {
        PathPlanningDao dao = DBFactory.getPathDao(context);
        // All route deletions run in one transaction; the points the routes refer to are not
        // deleted.
        dao.beginTransaction();
        for (Integer id : ids) {
            dao.deleteById(id);
        }
        dao.endTransaction();
        dao.close();

    }

    public static void deletePoi(int poiID) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        dao.deleteById(poiID);
        dao.close();
    }

    public static void deletePoi(PoiItem poi) {
        // Deletes by the point's id, so the object must carry the id of its stored row.
        deletePoi(poi.getId());
    }

    public static void deletePois(int type) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        // Removes every point of the given type, whatever the current mode.
        dao.deleteByType(type);
        dao.close();
    }

    public void deleteWeather(int weatherID) {

    }

    /**
     * 清除记录
     */
    public void clear() {
        // Point rows are cleared first; routes are cleared only when that returns a non-negative
        // flag. Any Exception is caught and ignored, so the caller gets no sign of failure.
        try {
            PoiItemDao poiDao = DBFactory.getPoiDao(context);
            int flag = poiDao.clear();
            if (flag >= 0) {
                PathPlanningDao pathDao = DBFactory.getPathDao(context);
                flag = pathDao.clear();
                if (flag >= 0) {
                    poiDao.close();
                    pathDao.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * poi备注
     */
    public void poiRemark(int poiId, String remark) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        dao.remark(poiId, remark);
        dao.close();
    }

    /**
     * poi置顶
     */
    public void poiStick(int poiId) {
        PoiItemDao dao = DBFactory.getPoiDao(context);
        dao.stick(poiId);
        dao.close();
    }

    /**
     * path备注
     */
    public void pathRemark(int pathId, String remark) {
        PathPlanningDao dao = DBFactory.getPathDao(context);
        dao.remark(pathId, remark);
        dao.close();
    }

    /**
     * path置顶
     */
    public void pathStick(int pathId) {
        PathPlanningDao dao = DBFactory.getPathDao(context);
        dao.stick(pathId);
        dao.close();
    }

    /**
     * 获取未读消息
     *
     * @param userId
     */
    public List<PushMessage> getUnRead(int userId) {
        PushMessageDao dao = DBFactory.getPushMessageDao(context);
        List<PushMessage> pms = dao.getUnRead(userId);
        dao.close();
        return pms;
    }


    public void updateRead(int messageId) {
        PushMessageDao dao = DBFactory.getPushMessageDao(context);
        // Takes the message id and hands it to the DAO's updateUnRead.
        dao.updateUnRead(messageId);
        dao.close();
    }

    public void saveMessage(PushMessage msg) {
        // With no logged-in user the message is stored under user id -1, so it is later found only
        // by asking for user -1.
        if (UserManager.getInstance().getUser() == null) {
            msg.setUserId(-1);
        } else {
            msg.setUserId(UserManager.getInstance().getUser().getMemberId());
        }
        PushMessageDao dao = DBFactory.getPushMessageDao(context);
        dao.add(msg);
        dao.close();
    }

    public List<ConsumeHistory> getLatestConsumeHistory(int userId) {
        ConsumeRecordDao dao = DBFactory.getConsumeRecordDao(context);
        // The DAO's getLatestTen supplies the recent subset; getConsumeHistory below returns every
        // record for the user.
        List<ConsumeHistory> records = dao.getLatestTen(userId);
        dao.close();
        return records;
    }

    public List<ConsumeHistory> getConsumeHistory(int userId) {
        ConsumeRecordDao dao = DBFactory.getConsumeRecordDao(context);
        List<ConsumeHistory> records = dao.findAll(userId);
        dao.close();
        return records;
    }

    public void saveConsumeHistory(List<ConsumeHistory> consumes) {
        // Every record in the batch gets the same user id, -1 when nobody is logged in, and the id
        // overwrites any value already set.
        int userId = -1;
        if (UserManager.getInstance().getUser() != null) {
            userId = UserManager.getInstance().getUser().getMemberId();
        }
        for (ConsumeHistory con : consumes) {
            con.setUserId(userId);
        }
        ConsumeRecordDao dao = DBFactory.getConsumeRecordDao(context);
        dao.add(consumes);
        dao.close();
    }

    public List<RechargeHistory> getLatestRechargeHistory(int userId) {
        RechargeHistoryDao dao = DBFactory.getRechargeHistoryDao(context);
        List<RechargeHistory> records = dao.getLatestTen(userId);
        dao.close();
        return records;
    }

    public List<RechargeHistory> getRechargeHistory(int userId) {
        RechargeHistoryDao dao = DBFactory.getRechargeHistoryDao(context);
        List<RechargeHistory> records = dao.findAll(userId);
        dao.close();
        return records;
    }

    public void saveRechargeHistory(List<RechargeHistory> recharges) {
        // Same owner rule as consume history: the current member id, or -1 with no user.
        int userId = -1;
        if (UserManager.getInstance().getUser() != null) {
            userId = UserManager.getInstance().getUser().getMemberId();
        }
        for (RechargeHistory re : recharges) {
            re.setUserId(userId);
        }
        RechargeHistoryDao dao = DBFactory.getRechargeHistoryDao(context);
        dao.add(recharges);
        dao.close();
    }

    public List<Suggest> getSuggest(int userId) {
        FeedbackDao fDao = DBFactory.getFeedbackDao(context);
        List<Suggest> suggest = fDao.findAll(userId);
        // Responses are attached only when at least one suggestion exists, using one response DAO
        // for the whole list.
        if (suggest != null && !suggest.isEmpty()) {
            FeedbackResponseDao rDao = DBFactory.getFeedbackResponseDao(context);
            for (Suggest s : suggest) {
                // The check is on the suggestion id, but the lookup uses the response id stored on
                // that suggestion.
                if (s.getSuggestId() > 0) {
                    Response response = rDao.findById(s.getResponseId());
                    s.setResponse(response);
                }
            }
            fDao.close();
            rDao.close();
        }
        return suggest;
    }

    public void saveSuggest(List<Suggest> suggests) {
        int userId = -1;
        // All suggestions are assigned to the current member, or to -1 with no user, before they
        // are saved as one batch.
        if (UserManager.getInstance().getUser() != null) {
            userId = UserManager.getInstance().getUser().getMemberId();
        }
        for (Suggest s : suggests) {
            s.setUserId(userId);
        }
        FeedbackDao dao = DBFactory.getFeedbackDao(context);
        dao.saveSuggests(suggests);
        dao.close();
    }

    /**
     * 保存服务器返回的反馈消息并修改本地数据
     *
     * @param suggestId 反馈信息Id
     * @param response  返回的信息
     * @return 小于0为保存失败
     */
    public int saveResponse(int suggestId, Response response) {
        FeedbackDao fDao = DBFactory.getFeedbackDao(context);
        // Looks up the suggestion by the suggest_id column, with the id passed as a string.
        Suggest suggest = fDao.findByAttr("suggest_id", "" + suggestId);
        // -2 means no local suggestion has that id; nothing is written in that case.
        if (suggest == null) {
            return -2;
        }
        FeedbackResponseDao rDao = DBFactory.getFeedbackResponseDao(context);
        // A positive response id means a response row already exists: its name, content and time
        // are overwritten in place. Otherwise a new row is added, and its id is written back to
        // the suggestion.
        if (suggest.getResponseId() > 0) {
            Response oRes = rDao.findById(suggest.getResponseId());
            oRes.setName(response.getName());
            oRes.setContent(response.getContent());
            // The response's time is turned into its string form by concatenation before it is
            // stored.
            oRes.setTime(response.getTime() + "");
            rDao.update(oRes);
        } else {
            int resId = rDao.add(response);
            fDao.updateResponse(suggestId, resId);
        }
        fDao.close();
        rDao.close();
        // 1 is returned on both the update path and the insert path.
        return 1;
    }
}
