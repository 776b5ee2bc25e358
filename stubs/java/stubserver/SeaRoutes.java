/*
 * Stand-in server: the sea services (course lines, ports, sea areas, weather at sea), the typhoon data
 * service and the ship-tracking (AIS) service. Every answer is computed from the request and the tables
 * (Tables): ports, sea areas and islands, the observation tables, the typhoon track and the ships seen.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class SeaRoutes {

    /** A point of the course is taken for a port within this distance of it or its berth. */
    static final double PORT_KM = 15;

    private static final Set<String> aisTokens = Collections.synchronizedSet(new HashSet<String>());

    /** Whether a typhoon is being tracked now; with none, the newest-typhoon file holds no typhoon. */
    private static volatile boolean typhoonActive = true;

    /** Sets whether a typhoon is being tracked (tests only; the server tracks the one in typhoon.csv). */
    public static void setTyphoonActive(boolean active) {
        typhoonActive = active;
    }

    static void register(StubServer server) {
        server.route("waternavigation/CourseLineCalculation", SeaRoutes::courseLine);
        server.route("waternavigation/isOcean", SeaRoutes::isOcean);
        server.route("waternavigation/GetPortList", r -> r.ok(portsJson(Tables.ports())));
        server.route("waternavigation/PortSearchByLocation", SeaRoutes::portsNear);
        server.route("waternavigation/PortSearchByName", SeaRoutes::portsByName);
        server.route("waternavigation/GetPortWeather", SeaRoutes::portWeather);
        server.route("waternavigation/UpdateTravelPlan", SeaRoutes::travelPlan);
        server.route("waternavigation/GetAheadWeather", SeaRoutes::aheadWeather);
        server.route("waternavigation/GetOceanArea", SeaRoutes::oceanAreas);
        server.route("waternavigation/GetHarborForecast", SeaRoutes::harborForecasts);
        server.route("waternavigation/GetOceanForecast", SeaRoutes::oceanForecast);
        server.route("dataservice.asmx/GetNewestTyphoon", r -> typhoon(r, null));
        server.route("dataservice.asmx/GetTyphoonDetail", r -> typhoon(r, r.param("typhoonNo")));
        server.route("dataservice.asmx/GetForecastPolygon", SeaRoutes::typhoonArea);
        server.route("authapi/rest/auth/apply", SeaRoutes::aisToken);
        server.route("OceanTracking/AISService", SeaRoutes::aisQuery);
    }

    // ------------------------------------------------------------------ weather at sea

    /** The weather at a point and time; waves from the nearest station that measures them. */
    static Map<String, Object> seaWeather(double lat, double lng, Date time) {
        Tables.Obs o = Tables.obs(lat, lng, time);
        Tables.Obs w = waves(lat, lng, time);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Vis", Math.round(o.vis * 1000) + "米");
        m.put("Wv", Tables.trim(o.wind));
        m.put("Wd", o.windDir);
        m.put("WaveHeight", Tables.trim(w.wave) + "米");
        m.put("WaveDirection", w.waveDir);
        m.put("Temperature", Tables.trim(o.temp) + "℃");
        m.put("Precipitation", Tables.trim(o.rain) + "毫米");
        m.put("Status", String.valueOf(Math.max(o.level(), waveLevel(w.wave))));
        return m;
    }

    static Tables.Obs waves(double lat, double lng, Date time) {
        Tables.Obs best = null;
        double bestKm = Double.MAX_VALUE;
        for (Tables.Station s : Tables.stations()) {
            Tables.Obs o = Tables.obs(s, time);
            double km = Tables.distanceKm(lat, lng, s.lat, s.lng);
            if (o.wave >= 0 && km < bestKm) {
                best = o;
                bestKm = km;
            }
        }
        return best;
    }

    /** Level of a wave height, as the weather levels: 1 (calm) .. 5 (very rough). */
    static int waveLevel(double wave) {
        return wave < 1.25 ? 1 : wave < 2.5 ? 2 : wave < 4 ? 3 : wave < 6 ? 4 : 5;
    }

    // ------------------------------------------------------------------ course line

    /**
     * The course through the given points (x longitudes, y latitudes) in straight legs: PASSTHROUGH the
     * points, PATH a point every few nautical miles, TICKS the seconds from departure at each PATH point
     * at the given speed (knots), PLANS each point with its port, arrival time and the weather then.
     */
    private static void courseLine(StubServer.Request r) throws Exception {
        double speed = r.number("speed", 0);
        String x = r.param("x"), y = r.param("y");
        List<double[]> nodes = new ArrayList<double[]>();
        try {
            String[] xs = x.split(","), ys = y.split(",");
            for (int i = 0; i < xs.length && xs.length == ys.length; i++) {
                nodes.add(new double[]{Double.parseDouble(ys[i].trim()), Double.parseDouble(xs[i].trim())});
            }
        } catch (RuntimeException e) {
            nodes.clear();
        }
        if (speed <= 0 || nodes.size() < 2 || r.param("time") == null) {
            r.fail("航线参数错误");
            return;
        }
        long start = DataRoutes.parseTime(r.param("time")).getTime();
        double kmPerSecond = speed * Tables.NM_KM / 3600;
        List<Object> path = new ArrayList<Object>();
        List<Object> ticks = new ArrayList<Object>();
        List<Object> plans = new ArrayList<Object>();
        double km = 0;
        for (int i = 0; i < nodes.size(); i++) {
            double[] a = nodes.get(i);
            plans.add(plan(a[0], a[1], start + Math.round(km / kmPerSecond) * 1000));
            if (i + 1 == nodes.size()) {
                path.add(xy(a[0], a[1]));
                ticks.add((int) Math.round(km / kmPerSecond));
                break;
            }
            double[] b = nodes.get(i + 1);
            double leg = Tables.distanceKm(a[0], a[1], b[0], b[1]);
            int n = Math.max(1, (int) Math.ceil(leg / (5 * Tables.NM_KM)));
            for (int k = 0; k < n; k++) {
                path.add(xy(a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n));
                ticks.add((int) Math.round((km + leg * k / n) / kmPerSecond));
            }
            km += leg;
        }
        List<Object> through = new ArrayList<Object>();
        for (double[] p : nodes) {
            through.add(xy(p[0], p[1]));
        }
        List<Object> result = new ArrayList<Object>();
        result.add(keyValue("PASSTHROUGH", through));
        result.add(keyValue("PATH", path));
        result.add(keyValue("PLANS", plans));
        result.add(keyValue("TICKS", ticks));
        r.ok(result);
    }

    private static Map<String, Object> keyValue(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("key", key);
        m.put("value", StubServer.toJson(value));
        return m;
    }

    private static Map<String, Object> xy(double lat, double lng) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("X", lng);
        m.put("Y", lat);
        return m;
    }

    /** One stop of a voyage plan: its port (when there is one near), arrival time and weather. */
    private static Map<String, Object> plan(double lat, double lng, long time) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        Tables.Port p = Tables.portsByDistance(lat, lng).get(0);
        m.put("PortName", Tables.portKm(p, lat, lng) <= PORT_KM ? p.name : null);
        m.put("Longitude", lng);
        m.put("Latitude", lat);
        m.put("Time", time);
        m.putAll(seaWeather(lat, lng, new Date(time)));
        m.put("Stay", 0);
        return m;
    }

    /** The plan the app sent, with the weather at each port at its time filled in. */
    private static void travelPlan(StubServer.Request r) throws Exception {
        JSONArray ports;
        try {
            ports = JSON.parseArray(r.param("json"));
        } catch (RuntimeException e) {
            ports = null;
        }
        if (ports == null || ports.isEmpty()) {
            r.fail(AccountRoutes.PARAM_ERROR);
            return;
        }
        List<Object> result = new ArrayList<Object>();
        for (int i = 0; i < ports.size(); i++) {
            JSONObject p = ports.getJSONObject(i);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("PortName", p.getString("PortName"));
            m.put("Longitude", p.getDoubleValue("Longitude"));
            m.put("Latitude", p.getDoubleValue("Latitude"));
            m.put("Time", p.getLongValue("Time"));
            m.putAll(seaWeather(p.getDoubleValue("Latitude"), p.getDoubleValue("Longitude"), new Date(p.getLongValue("Time"))));
            m.put("Stay", Math.max(0, p.getLongValue("Stay")));
            result.add(m);
        }
        r.ok(result);
    }

    // ------------------------------------------------------------------ sea, ports

    private static void isOcean(StubServer.Request r) throws Exception {
        double lat = r.number("latitude", 0), lng = r.number("longitude", 0);
        if (lat < 0.1 || lng < 0.1) {
            r.fail(AccountRoutes.PARAM_ERROR);
        } else {
            r.ok(String.valueOf(Tables.isOcean(lat, lng)));
        }
    }

    static List<Object> portsJson(List<Tables.Port> ports) {
        List<Object> list = new ArrayList<Object>();
        for (Tables.Port p : ports) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("PortName", p.name);
            m.put("Description", p.description);
            m.put("Channel", p.channel);
            m.put("Latitude", p.lat);
            m.put("Longitude", p.lng);
            m.put("Rx", p.berthLng);
            m.put("Ry", p.berthLat);
            list.add(m);
        }
        return list;
    }

    /** The five ports nearest the point, nearest first. */
    private static void portsNear(StubServer.Request r) throws Exception {
        double lat = r.number("latitude", 0), lng = r.number("longitude", 0);
        if (lat < 0.1 || lng < 0.1) {
            r.fail(AccountRoutes.PARAM_ERROR);
        } else {
            r.ok(portsJson(Tables.portsByDistance(lat, lng).subList(0, 5)));
        }
    }

    /** Ports whose name (without a trailing 港) or description holds the keyword. */
    private static void portsByName(StubServer.Request r) throws Exception {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
        if (keyword.endsWith("港") && keyword.length() > 1) {
            keyword = keyword.substring(0, keyword.length() - 1);
        }
        List<Tables.Port> found = new ArrayList<Tables.Port>();
        for (Tables.Port p : Tables.ports()) {
            if (!keyword.isEmpty() && (p.name.contains(keyword) || p.description.contains(keyword))) {
                found.add(p);
            }
        }
        r.ok(found.isEmpty() ? null : portsJson(found));
    }

    private static void portWeather(StubServer.Request r) throws Exception {
        double lat = r.number("latitude", 0), lng = r.number("longitude", 0);
        if (lat < 0.1 || lng < 0.1) {
            r.fail(AccountRoutes.PARAM_ERROR);
            return;
        }
        Date now = Tables.now();
        Tables.Station s = Tables.nearestStation(lat, lng);
        Tables.Obs o = Tables.obs(s, now);
        Tables.Obs w = waves(lat, lng, now);
        List<Object> real = new ArrayList<Object>();
        real.add(DataRoutes.item("温度", Tables.trim(o.temp)));
        real.add(DataRoutes.item("天气", o.weather));
        real.add(DataRoutes.item("能见度", o.visText()));
        real.add(DataRoutes.item("风力风向", o.windText()));
        real.add(DataRoutes.item("浪高", Tables.trim(w.wave) + "米"));
        real.add(DataRoutes.item("相对湿度", Tables.trim(o.humidity) + "%"));
        String[] weekdays = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        List<Object> forecasts = new ArrayList<Object>();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        for (int d = 0; d < 5; d++) {
            Tables.Obs day = Tables.obs(s, at(c, 14)), night = Tables.obs(s, at(c, 20));
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int h : Tables.HOURS) {
                double t = Tables.obs(s, at(c, h)).temp;
                min = Math.min(min, t);
                max = Math.max(max, t);
            }
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("DateTime", new SimpleDateFormat("MM月dd日").format(c.getTime()));
            f.put("WeekDay", weekdays[Tables.weekday(c) - 1]);
            f.put("WtString", new String[]{day.weather, night.weather});
            f.put("MinTemp", Tables.trim(min));
            f.put("MaxTemp", Tables.trim(max));
            f.put("WindV", new String[]{day.windForce() + "级", night.windForce() + "级"});
            f.put("WindD", new String[]{day.windDir + "风", night.windDir + "风"});
            forecasts.add(f);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Real", real);
        m.put("Forecasts", forecasts);
        r.ok(m);
    }

    private static Date at(Calendar day, int hour) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        return c.getTime();
    }

    /**
     * The weather length nautical miles ahead along the heading, and what it means for this ship: the
     * wind against its anti-wind level (one less for a ship under 500 t), the waves for one under
     * 1000 t. Empty when the point ahead is not at sea.
     */
    private static void aheadWeather(StubServer.Request r) throws Exception {
        double lat = r.number("latitude", 0), lng = r.number("longitude", 0);
        double length = r.number("length", 10), weight = r.number("weight", 0), windRisk = r.number("windRisk", 0);
        double[] ahead = Tables.destination(lat, lng, r.number("angle", 0), length * Tables.NM_KM);
        if (!Tables.isOcean(ahead[0], ahead[1])) {
            r.ok("");
            return;
        }
        Date now = Tables.now();
        Tables.Obs o = Tables.obs(ahead[0], ahead[1], now);
        Tables.Obs w = waves(ahead[0], ahead[1], now);
        StringBuilder sb = new StringBuilder("前方" + Tables.trim(length) + "海里" + o.weather + "，" + o.windText()
                + "，浪高" + Tables.trim(w.wave) + "米，能见度" + o.visText());
        double limit = windRisk - (weight > 0 && weight < 500 ? 1 : 0);
        if (windRisk > 0 && o.windForce() >= limit) {
            sb.append("，风力已达本船抗风等级，请注意避风");
        }
        if (weight > 0 && weight < 1000 && w.wave >= 2.5) {
            sb.append("，浪高对本船影响较大，请注意航行安全");
        }
        if (o.vis < 1) {
            sb.append("，能见度不良，请减速航行并加强瞭望");
        }
        r.ok(sb.toString());
    }

    private static void oceanAreas(StubServer.Request r) throws Exception {
        List<Object> list = new ArrayList<Object>();
        for (Tables.SeaArea a : Tables.seas()) {
            List<Object> location = new ArrayList<Object>();
            for (double[] p : a.polygon) {
                location.add(latLng(p[0], p[1]));
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("Name", a.name);
            m.put("Center", latLng(a.lat, a.lng));
            m.put("Location", location);
            list.add(m);
        }
        r.ok(list);
    }

    private static Map<String, Object> latLng(double lat, double lng) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("lat", lat);
        m.put("lng", lng);
        return m;
    }

    /** Today's and tomorrow's weather at a place, as a forecast's text. */
    private static String forecastText(double lat, double lng, Date now) {
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        StringBuilder sb = new StringBuilder();
        String[] days = {"今天", "明天"};
        for (String day : days) {
            Tables.Obs o = Tables.obs(lat, lng, at(c, 14));
            Tables.Obs w = waves(lat, lng, at(c, 14));
            sb.append(day).append("：").append(o.weather).append("，").append(o.windText()).append("，浪高")
                    .append(Tables.trim(w.wave)).append("米，能见度").append(o.visText()).append("。");
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return sb.toString();
    }

    private static void harborForecasts(StubServer.Request r) throws Exception {
        Date now = Tables.now();
        String published = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Tables.rowStart(now)));
        List<Object> list = new ArrayList<Object>();
        for (Tables.Port p : Tables.ports()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("HarborName", p.name);
            m.put("Title", p.name + "港口天气预报");
            m.put("PublisTime", published);
            m.put("PublishDepartment", "港口气象服务台");
            m.put("Content", forecastText(p.berthLat, p.berthLng, now));
            list.add(m);
        }
        // The sea areas too: the route screen asks for the forecast of the area whose name was tapped.
        for (Tables.SeaArea a : Tables.seas()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("HarborName", a.name);
            m.put("Title", a.name + "海区天气预报");
            m.put("PublisTime", published);
            m.put("PublishDepartment", "海洋气象服务台");
            m.put("Content", forecastText(a.lat, a.lng, now));
            list.add(m);
        }
        r.ok(list);
    }

    private static void oceanForecast(StubServer.Request r) throws Exception {
        String name = r.param("seaarea");
        for (Tables.SeaArea a : Tables.seas()) {
            if (a.name.equals(name)) {
                Date now = Tables.now();
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("Title", a.name + "海区预报");
                m.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Tables.rowStart(now))));
                m.put("Text", forecastText(a.lat, a.lng, now));
                m.put("PublishUnit", "海洋气象服务台");
                r.ok(m);
                return;
            }
        }
        r.fail("没有该海区的预报");
    }

    // ------------------------------------------------------------------ typhoon

    static class TrackPoint {
        boolean live;
        String publisher;
        int hours, type;
        double lat, lng, wind7, wind10;
    }

    static List<TrackPoint> track() {
        List<TrackPoint> list = new ArrayList<TrackPoint>();
        for (String[] row : Tables.csv("typhoon.csv")) {
            TrackPoint p = new TrackPoint();
            p.live = "live".equals(row[0]);
            p.publisher = row[1];
            p.hours = Integer.parseInt(row[2]);
            p.lat = Double.parseDouble(row[3]);
            p.lng = Double.parseDouble(row[4]);
            p.type = Integer.parseInt(row[5]);
            p.wind7 = Double.parseDouble(row[6]);
            p.wind10 = Double.parseDouble(row[7]);
            list.add(p);
        }
        return list;
    }

    /** The time of the latest live point: the last whole six hours. */
    static long latestLive() {
        Calendar c = Calendar.getInstance();
        c.setTime(Tables.now());
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) / 6 * 6);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String typhoonNo(Properties p, long latest) {
        return new SimpleDateFormat("yy").format(new Date(latest)) + p.getProperty("seq");
    }

    private static void typhoon(StubServer.Request r, String no) throws Exception {
        Properties p = Tables.properties("typhoon.properties");
        long latest = latestLive();
        String number = typhoonNo(p, latest);
        if (no != null && !no.equals(number)) {
            r.notFound();
            return;
        }
        if (!typhoonActive) {
            r.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ClientTyphoon xmlns=\"http://tempuri.org/\" />");
            return;
        }
        StringBuilder live = new StringBuilder(), forecast = new StringBuilder();
        SimpleDateFormat tip = new SimpleDateFormat("MM月dd日HH时");
        for (TrackPoint t : track()) {
            long time = latest + t.hours * 3600000L;
            StringBuilder sb = t.live ? live : forecast;
            sb.append("<ClientTyphoonItem>");
            tag(sb, "Fenglifor7", Tables.trim(t.wind7));
            tag(sb, "Fenglifor10", Tables.trim(t.wind10));
            tag(sb, "Latitude", String.valueOf(t.lat));
            tag(sb, "Longitude", String.valueOf(t.lng));
            // A forecast carries the time it was issued at (the latest live point) and its hours ahead.
            tag(sb, "NowString", String.valueOf((t.live ? time : latest) / 1000));
            tag(sb, "Publisher", t.publisher);
            tag(sb, "TType", String.valueOf(t.type));
            tag(sb, "Interval", String.valueOf(t.live ? 6 : t.hours));
            tag(sb, "TipColor", t.live ? "" : "#333333");
            tag(sb, "ShowTip", t.live ? "" : tip.format(new Date(time)));
            sb.append("</ClientTyphoonItem>");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append("<ClientTyphoon xmlns=\"http://tempuri.org/\">");
        tag(xml, "No", number);
        tag(xml, "NameCn", p.getProperty("nameCn"));
        tag(xml, "NameEn", p.getProperty("nameEn"));
        tag(xml, "Title", number + "号台风“" + p.getProperty("nameCn") + "”");
        tag(xml, "ShowForecastArea", p.getProperty("showForecastArea"));
        tag(xml, "ShowPublisher", p.getProperty("publishers"));
        xml.append("<LivePaths>").append(live).append("</LivePaths>");
        xml.append("<ForecastPaths>").append(forecast).append("</ForecastPaths>");
        xml.append("</ClientTyphoon>");
        r.xml(xml.toString());
    }

    private static void tag(StringBuilder sb, String name, String text) {
        sb.append('<').append(name).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append('>');
    }

    /**
     * The forecast area: the hull of circles round the latest live point and every forecast point,
     * their radius growing with the hours ahead, as the JSON array of {X, Y} in a string element.
     */
    private static void typhoonArea(StubServer.Request r) throws Exception {
        Properties p = Tables.properties("typhoon.properties");
        if (!typhoonNo(p, latestLive()).equals(r.param("typhoonNo"))) {
            r.notFound();
            return;
        }
        List<double[]> pts = new ArrayList<double[]>();
        for (TrackPoint t : track()) {
            if (t.live && t.hours != 0) {
                continue;
            }
            double km = 60 + 40 * t.hours / 24.0;
            for (int a = 0; a < 360; a += 15) {
                pts.add(Tables.destination(t.lat, t.lng, a, km));
            }
        }
        List<Object> hull = new ArrayList<Object>();
        for (double[] q : hull(pts)) {
            hull.add(xy(q[0], q[1]));
        }
        r.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                + StubServer.toJson(hull) + "</string>");
    }

    /** Convex hull (monotone chain) of {lat, lng} points. */
    static List<double[]> hull(List<double[]> pts) {
        List<double[]> s = new ArrayList<double[]>(pts);
        Collections.sort(s, (a, b) -> a[1] != b[1] ? Double.compare(a[1], b[1]) : Double.compare(a[0], b[0]));
        List<double[]> h = new ArrayList<double[]>();
        for (int pass = 0; pass < 2; pass++) {
            int base = h.size();
            for (double[] q : s) {
                while (h.size() >= base + 2 && cross(h.get(h.size() - 2), h.get(h.size() - 1), q) <= 0) {
                    h.remove(h.size() - 1);
                }
                h.add(q);
            }
            h.remove(h.size() - 1);
            Collections.reverse(s);
        }
        return h;
    }

    private static double cross(double[] o, double[] a, double[] b) {
        return (a[1] - o[1]) * (b[0] - o[0]) - (a[0] - o[0]) * (b[1] - o[1]);
    }

    // ------------------------------------------------------------------ ship tracking (AIS)

    private static void aisToken(StubServer.Request r) throws Exception {
        if (r.param("userid") == null || r.param("password") == null || r.param("resource") == null) {
            r.json("{\"token\":null,\"error\":\"缺少账号参数\"}");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        aisTokens.add(token);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("token", token);
        r.json(StubServer.toJson(m));
    }

    /** SearchTypeCode 12: the ship with the MMSI; 11: the ships inside the box Xmin..Xmax, Ymin..Ymax. */
    private static void aisQuery(StubServer.Request r) throws Exception {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        JSONObject sec, biz;
        try {
            sec = JSON.parseObject(r.param("sec"));
            biz = JSON.parseObject(r.param("biz_content"));
        } catch (RuntimeException e) {
            sec = null;
            biz = null;
        }
        if (sec == null || biz == null || !aisTokens.contains(sec.getString("token"))) {
            result.put("status", "false");
            result.put("error", sec == null || biz == null ? "请求参数错误" : "令牌无效");
            r.json(StubServer.toJson(result));
            return;
        }
        String code = biz.getString("SearchTypeCode");
        List<Object> vessels = new ArrayList<Object>();
        for (String[] s : Tables.csv("ships.csv")) {
            double lat = Double.parseDouble(s[7]), lng = Double.parseDouble(s[8]);
            boolean hit = "12".equals(code) ? s[0].equals(biz.getString("MMSINumber"))
                    : lng >= biz.getDoubleValue("Xmin") && lng <= biz.getDoubleValue("Xmax")
                    && lat >= biz.getDoubleValue("Ymin") && lat <= biz.getDoubleValue("Ymax");
            if (hit) {
                vessels.add(vessel(s));
            }
        }
        Map<String, Object> party = new LinkedHashMap<String, Object>();
        party.put("PartyFunctionCode", biz.getString("PartyFunctionCode"));
        party.put("PartyIdentifier", sec.getString("userid"));
        party.put("PartyName", sec.getString("userid"));
        Map<String, Object> bizResult = new LinkedHashMap<String, Object>();
        bizResult.put("SearchTypeCode", code);
        bizResult.put("ResultCode", vessels.isEmpty() ? "0" : "1");
        bizResult.put("PartyInformation", party);
        bizResult.put("VesselInformation", vessels);
        result.put("status", "true");
        result.put("error", "");
        result.put("biz_result", StubServer.toJson(bizResult));
        r.json(StubServer.toJson(result));
    }

    private static Map<String, Object> vessel(String[] s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = Tables.now();
        Map<String, Object> speed = new LinkedHashMap<String, Object>();
        speed.put("MeasurementAttributeTypeCode", "SOG");
        speed.put("MeasurementValue", s[11]);
        speed.put("MeasurementUnitCode", "KNT");
        speed.put("Course", s[9]);
        speed.put("Heading", s[10]);
        speed.put("Speed", s[11]);
        speed.put("Rot", "0");
        Map<String, Object> dyn = new LinkedHashMap<String, Object>();
        dyn.put("Draught", s[14]);
        dyn.put("CountryOfDestination", s[13]);
        dyn.put("EstimatedArrivalDateTime", f.format(new Date(now.getTime() + Long.parseLong(s[15]) * 3600000L)));
        dyn.put("Navistatus", s[12]);
        dyn.put("LatitudeDegree", s[7]);
        dyn.put("LongitudeDegree", s[8]);
        dyn.put("PostTime", f.format(now));
        List<Object> speeds = new ArrayList<Object>();
        speeds.add(speed);
        dyn.put("HeadingAndSpeedInformation", speeds);
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("IMONumber", s[1]);
        v.put("VesselCallNumber", s[2]);
        v.put("MMSINumber", s[0]);
        v.put("VesselEnglishName", s[3]);
        v.put("VesselType", s[4]);
        v.put("VesselLength", s[5]);
        v.put("VesselMouldedBreadth", s[6]);
        v.put("LeftReference", "");
        v.put("TrailReference", "");
        v.put("TimeZoneIdentifier", "8");
        v.put("UpdateDateTime", f.format(now));
        v.put("DynamicInformation", dyn);
        return v;
    }
}
