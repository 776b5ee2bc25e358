/*
 * Stand-in server: the weather services on land and the map layers (the app's data services): weather
 * at a point, the road-level file and its legend, road closures, weather along a route, reminders and
 * disasters ahead, radar / satellite / weather slices with their legends and tiles. Every answer is
 * computed from the request and the observation tables (Tables).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataRoutes {

    /** The password the app unzips the road-level file with (serve/WeatherService). */
    static final String ZIP_PASSWORD = "ZIP_PASSWORD";

    static void register(StubServer server) {
        server.route("Remind/GetWeatherLocation", DataRoutes::weatherAt);
        server.route("Realdata/GetTraffic", DataRoutes::traffic);
        server.route("Files/Traffic/*", DataRoutes::trafficFile);
        server.route("Remind/GetRoadCloseInfo", DataRoutes::roadClosures);
        server.route("LandNavigation/GetOnthewayWeather", DataRoutes::onTheWay);
        server.route("LandNavigation/GetTrafficIndex", DataRoutes::trafficIndex);
        server.route("Remind/GetRemind", DataRoutes::remind);
        server.route("remind/GetNearbyDisaster", DataRoutes::disasters);
        server.route("images/disaster/*", DataRoutes::disasterIcon);
        server.route("RealData/GetRadarSatData", DataRoutes::slices);
        server.route("RealData/GetRainbowUrl", DataRoutes::rainbowUrl);
        server.route("rainbows/*", DataRoutes::rainbow);
        server.route("GetTiledImage/GetTiledImage.ashx", DataRoutes::tile);
        server.route("tile-service/img", DataRoutes::tile);
        server.route("Gszs-Api/webapi/wmts/ht02", DataRoutes::seaChartTile);
    }

    // ------------------------------------------------------------------ weather at a point

    private static void weatherAt(StubServer.Request r) throws Exception {
        double lat = r.number("latitude", 0), lng = r.number("longitude", 0);
        if (lat < 0.1 || lng < 0.1) {
            r.fail(AccountRoutes.PARAM_ERROR);
            return;
        }
        Tables.Obs o = Tables.obs(lat, lng, Tables.now());
        List<Object> items = new ArrayList<Object>();
        items.add(item("温度", Tables.trim(o.temp) + "℃"));
        items.add(item("能见度", o.visText()));
        items.add(item("风力风向", o.windText()));
        items.add(item("天气", o.weather));
        items.add(item("相对湿度", Tables.trim(o.humidity) + "%"));
        r.ok(items);
    }

    static Map<String, Object> item(String title, String value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("title", title);
        m.put("value", value);
        return m;
    }

    // ------------------------------------------------------------------ roads

    private static void traffic(StubServer.Request r) throws Exception {
        if (!"SynthesisNew/Traffic".equals(r.param("type"))) {
            r.fail("无此类型数据");
            return;
        }
        String stamp = new SimpleDateFormat("yyyyMMddHH").format(new Date(Tables.rowStart(Tables.now())));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("binUrl", "Files\\Traffic\\traffic_" + stamp + ".zip");
        m.put("rainbowUrl", "rainbows\\traffic.txt");
        r.ok(m);
    }

    /** The road-level file for the time in its name, zipped with the app's password. */
    private static void trafficFile(StubServer.Request r) throws Exception {
        Matcher m = Pattern.compile("traffic_(\\d{10})\\.zip$").matcher(r.path);
        if (!m.find()) {
            r.notFound();
            return;
        }
        Date time = new SimpleDateFormat("yyyyMMddHH").parse(m.group(1));
        r.send(200, "application/zip", Images.zip("traffic_" + m.group(1) + ".bin", roadFile(time), ZIP_PASSWORD));
    }

    /** A road's points every few kilometres along its route. */
    static List<double[]> dense(Tables.Road road) {
        List<double[]> pts = new ArrayList<double[]>();
        for (int i = 0; i + 1 < road.points.length; i++) {
            double[] a = road.points[i], b = road.points[i + 1];
            int n = Math.max(1, (int) Math.ceil(Tables.distanceKm(a[0], a[1], b[0], b[1]) / 5));
            for (int k = 0; k < n; k++) {
                pts.add(new double[]{a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n});
            }
        }
        pts.add(road.points[road.points.length - 1]);
        return pts;
    }

    /**
     * The binary road-level file serve/WeatherTrafficHelper reads (little-endian): title; the road
     * section (its length, then per road its length, name, code, province, city, county and its
     * symbol units: runs of points of one level, each point lon/lat in hundredths of a degree, two
     * spare ints, the index, the level and the weather); the cover section (its length, no covers).
     */
    static byte[] roadFile(Date time) {
        Out file = new Out();
        file.string("交通气象等级 " + new SimpleDateFormat("yyyy-MM-dd HH时").format(time));
        Out roads = new Out();
        for (Tables.Road road : Tables.roads()) {
            Out units = new Out();
            int forelen = 0;
            List<double[]> pts = dense(road);
            int i = 0;
            while (i < pts.size()) {
                int level = Tables.obs(pts.get(i)[0], pts.get(i)[1], time).level();
                int j = i;
                Out points = new Out();
                while (j < pts.size()) {
                    Tables.Obs o = Tables.obs(pts.get(j)[0], pts.get(j)[1], time);
                    if (o.level() != level) {
                        break;
                    }
                    points.int32((int) Math.round(pts.get(j)[1] * 100));
                    points.int32((int) Math.round(pts.get(j)[0] * 100));
                    points.int32(0);
                    points.int32(0);
                    points.int32(level * 20);
                    points.bytes(new byte[]{(byte) level});
                    points.string(o.weather);
                    j++;
                }
                int unitlen = 4 + points.size();
                units.int32(unitlen);
                units.int32(j - i);
                units.bytes(points.toByteArray());
                forelen += unitlen + 8;
                i = j;
            }
            Out rec = new Out();
            rec.string(road.name);
            rec.string(road.code);
            rec.string(road.province);
            rec.string(road.city);
            rec.string(road.county);
            rec.int32(forelen);
            rec.bytes(units.toByteArray());
            roads.int32(rec.size());
            roads.bytes(rec.toByteArray());
        }
        file.int32(roads.size());
        file.bytes(roads.toByteArray());
        file.int32(0);
        return file.toByteArray();
    }

    /** Little-endian writer of the road file's fields. */
    static class Out extends ByteArrayOutputStream {
        void int32(int v) {
            write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array(), 0, 4);
        }

        void string(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) b.length).array(), 0, 2);
            bytes(b);
        }

        void bytes(byte[] b) {
            write(b, 0, b.length);
        }
    }

    /** Closures where the weather on a road is level 4 or worse: one per stretch. */
    private static void roadClosures(StubServer.Request r) throws Exception {
        Date now = Tables.now();
        List<Object> incidents = new ArrayList<Object>();
        for (Tables.Road road : Tables.roads()) {
            List<double[]> pts = dense(road);
            double[] end = pts.get(pts.size() - 1);
            String toward = Tables.nearestStation(end[0], end[1]).name;
            double km = 0;
            boolean open = true;
            for (int i = 0; i < pts.size(); i++) {
                double[] p = pts.get(i);
                if (i > 0) {
                    km += Tables.distanceKm(pts.get(i - 1)[0], pts.get(i - 1)[1], p[0], p[1]);
                }
                Tables.Obs o = Tables.obs(p[0], p[1], now);
                if (o.level() >= 4 && open) {
                    String milestone = "K" + Math.round(km);
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("lat", p[0]);
                    m.put("lon", p[1]);
                    m.put("road", road.code + road.name);
                    m.put("direction", toward + "方向");
                    // the app shows the milestone in metres (view/BlockRoadView: "桩号：" + milestone + "米")
                    m.put("milestone", String.valueOf(Math.round(km * 1000)));
                    m.put("des", "受" + o.weather + "影响（能见度" + o.visText() + "，" + o.windText() + "），"
                            + road.code + road.name + toward + "方向" + milestone + "附近路段临时封闭");
                    m.put("beginTime", Tables.rowStart(now));
                    incidents.add(m);
                }
                open = o.level() < 4;
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("incidents", incidents);
        r.ok(result);
    }

    // ------------------------------------------------------------------ along a route

    /** "lat,lng;lat,lng;..." as {lat, lng} pairs, or null when malformed. */
    static List<double[]> pointList(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        List<double[]> list = new ArrayList<double[]>();
        try {
            for (String p : text.split(";")) {
                String[] ll = p.split(",");
                list.add(new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            }
        } catch (RuntimeException e) {
            return null;
        }
        return list;
    }

    /** The town weather at each point at its time (seconds from now): one entry per town, in order. */
    private static void onTheWay(StubServer.Request r) throws Exception {
        List<double[]> pts = pointList(r.param("pointstr"));
        String[] times = r.param("timeList") == null ? new String[0] : r.param("timeList").split(",");
        if (pts == null || times.length != pts.size()) {
            r.fail(AccountRoutes.PARAM_ERROR);
            return;
        }
        long now = Tables.now().getTime();
        Set<String> seen = new LinkedHashSet<String>();
        List<Object> datas = new ArrayList<Object>();
        for (int i = 0; i < pts.size(); i++) {
            Tables.Station s = Tables.nearestStation(pts.get(i)[0], pts.get(i)[1]);
            if (!seen.add(s.name)) {
                continue;
            }
            long t = now + (long) (Double.parseDouble(times[i].trim()) * 1000);
            Tables.Obs o = Tables.obs(s, new Date(t));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("name", s.name);
            m.put("weather", o.weather);
            m.put("vis", o.visText());
            m.put("temp", Tables.trim(o.temp) + "℃");
            datas.add(m);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Datas", datas);
        r.ok(result);
    }

    /** The route cut where the weather level changes: one coloured line per stretch. */
    private static void trafficIndex(StubServer.Request r) throws Exception {
        List<double[]> pts = pointList(r.param("pointstr"));
        if (pts == null) {
            r.fail(AccountRoutes.PARAM_ERROR);
            return;
        }
        Date now = Tables.now();
        List<Object> lines = new ArrayList<Object>();
        List<Object> current = null;
        int currentLevel = 0;
        for (double[] p : pts) {
            int level = Tables.obs(p[0], p[1], now).level();
            Map<String, Object> xy = new LinkedHashMap<String, Object>();
            xy.put("x", p[1]);
            xy.put("y", p[0]);
            if (current == null || level != currentLevel) {
                List<Object> next = new ArrayList<Object>();
                if (current != null) {
                    // The new stretch starts where the last one ends, so the lines join.
                    next.add(current.get(current.size() - 1));
                }
                current = next;
                currentLevel = level;
                Map<String, Object> line = new LinkedHashMap<String, Object>();
                line.put("color", Tables.levelColor(level));
                line.put("points", current);
                lines.add(line);
            }
            current.add(xy);
        }
        r.ok(lines);
    }

    // ------------------------------------------------------------------ ahead of a car

    /** The weather length km (5 or 50) ahead along the heading, as the text spoken. */
    private static void remind(StubServer.Request r) throws Exception {
        double lat = r.number("latitude", 0), lng = r.number("longitude", 0);
        if (lat <= 0.1 || lng <= 0.1) {
            r.fail(AccountRoutes.PARAM_ERROR);
            return;
        }
        double length = r.number("length", 5);
        double[] ahead = Tables.destination(lat, lng, r.number("angle", 0), length);
        Tables.Station s = Tables.nearestStation(ahead[0], ahead[1]);
        Tables.Obs o = Tables.obs(s, Tables.now());
        String[] advice = {"", "", "", "，请谨慎驾驶", "，请减速慢行", "，请就近驶离或停车等候"};
        Map<String, Object> remind = new LinkedHashMap<String, Object>();
        remind.put("Real", "前方" + Tables.trim(length) + "公里" + s.name + "附近" + o.weather + "，气温"
                + Tables.trim(o.temp) + "度，能见度" + o.visText() + "，" + o.windText() + advice[o.level()]);
        r.ok(remind);
    }

    /** Stations within 30 km ahead (within 60 degrees of the heading) with level 3 or worse. */
    private static void disasters(StubServer.Request r) throws Exception {
        double lat = r.number("latitude", 0), lng = r.number("longitude", 0), angle = r.number("angle", 0);
        if (lat <= 0.1 || lng <= 0.1) {
            r.fail(AccountRoutes.PARAM_ERROR);
            return;
        }
        Date now = Tables.now();
        List<Object> list = new ArrayList<Object>();
        Set<String> kinds = new LinkedHashSet<String>();
        Set<String> names = new LinkedHashSet<String>();
        for (Tables.Station s : Tables.stations()) {
            double km = Tables.distanceKm(lat, lng, s.lat, s.lng);
            double off = Math.abs(((Tables.bearing(lat, lng, s.lat, s.lng) - angle) % 360 + 540) % 360 - 180);
            Tables.Obs o = Tables.obs(s, now);
            if (km <= 30 && (off <= 60 || km <= 5) && o.level() >= 3) {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("Longitude", s.lng);
                d.put("Latitude", s.lat);
                d.put("Icon", "images/disaster/" + kind(o) + ".png");
                list.add(d);
                kinds.add(o.weather);
                names.add(s.name);
            }
        }
        Map<String, Object> remind = new LinkedHashMap<String, Object>();
        remind.put("Forecast", list.isEmpty() ? "前方30公里内无灾害性天气"
                : "前方30公里内" + String.join("、", names) + "附近有" + String.join("、", kinds) + "，请注意行车安全");
        remind.put("Disasters", list);
        r.ok(remind);
    }

    /** The icon kind of bad weather. */
    static String kind(Tables.Obs o) {
        if (o.weather.contains("雾")) {
            return "fog";
        } else if (o.weather.contains("霾")) {
            return "haze";
        } else if (o.weather.contains("雪")) {
            return "snow";
        } else if (o.weather.contains("雷")) {
            return "thunder";
        } else if (o.weather.contains("雨")) {
            return "rain";
        }
        return "wind";
    }

    private static void disasterIcon(StubServer.Request r) throws Exception {
        Map<String, Integer> colors = new LinkedHashMap<String, Integer>();
        colors.put("fog.png", 0xFFC8C8A0);
        colors.put("haze.png", 0xFFB4783C);
        colors.put("snow.png", 0xFFDCF0FF);
        colors.put("thunder.png", 0xFFFF0000);
        colors.put("rain.png", 0xFF0064FF);
        colors.put("wind.png", 0xFFFF9000);
        Integer c = colors.get(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (c == null) {
            r.notFound();
        } else {
            r.png(Images.solid(48, 48, c));
        }
    }

    // ------------------------------------------------------------------ slices, legends, tiles

    /** Slice steps (minutes), counts before and after the current one, names and titles by type. */
    private static void slices(StubServer.Request r) throws Exception {
        String type = r.param("type");
        int step, before, after;
        String prefix, title;
        if ("lonlat/href".equals(type)) {
            step = 6;
            before = 9;
            after = 0;
            prefix = "RADAR_";
            title = "雷达回波";
        } else if ("fy2/ir2".equals(type)) {
            step = 30;
            before = 7;
            after = 0;
            prefix = "FY2_IR2_";
            title = "红外云图";
        } else if ("3012/wt".equals(type)) {
            step = 60;
            before = 3;
            after = 8;
            prefix = "WT_";
            title = "天气";
        } else {
            r.fail("无此类型数据");
            return;
        }
        Date at = parseTime(r.param("datetime"));
        Calendar c = Calendar.getInstance();
        c.setTime(at);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / step * step);
        c.add(Calendar.MINUTE, -step * before);
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat label = new SimpleDateFormat("MM月dd日HH:mm");
        List<Object> list = new ArrayList<Object>();
        for (int i = -before; i <= after; i++) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("fileName", prefix + name.format(c.getTime()) + ("3012/wt".equals(type) ? ".bin" : "_latlon.zip"));
            m.put("title", title + (i > 0 ? "预报 " : " ") + label.format(c.getTime()));
            m.put("isNow", i == 0);
            list.add(m);
            c.add(Calendar.MINUTE, step);
        }
        r.ok(list);
    }

    /** "yyyyMMddHHmm" (also with seconds, or hours only); now when missing or malformed. */
    static Date parseTime(String text) {
        String[] patterns = {"yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMMddHH"};
        if (text != null) {
            for (String p : patterns) {
                if (text.trim().length() == p.length()) {
                    try {
                        SimpleDateFormat f = new SimpleDateFormat(p);
                        f.setLenient(false);
                        return f.parse(text.trim());
                    } catch (ParseException ignored) {
                    }
                }
            }
        }
        return Tables.now();
    }

    private static void rainbowUrl(StubServer.Request r) throws Exception {
        String type = r.param("type");
        String file = "lonlat/href".equals(type) ? "radar" : "3012/wt".equals(type) ? "wt" : null;
        if (file == null) {
            r.fail("无此类型色标");
        } else {
            r.ok(r.base() + "/rainbows/" + file + ".txt");
        }
    }

    private static void rainbow(StubServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        java.io.File f = StubServer.data("rainbows" + java.io.File.separator + name);
        if (!name.matches("[a-z0-9_]+\\.txt") || !f.isFile()) {
            r.notFound();
        } else {
            r.send(200, "text/plain; charset=utf-8", Files.readAllBytes(f.toPath()));
        }
    }

    /** The centre of an XYZ (Web-Mercator) tile: {lat, lng}. */
    static double[] tileCentre(double x, double y, int z) {
        double n = Math.pow(2, z);
        double lng = (x + 0.5) / n * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 0.5) / n))));
        return new double[]{lat, lng};
    }

    /** A radar, satellite or weather tile: one colour from the weather at the tile's centre. */
    private static void tile(StubServer.Request r) throws Exception {
        String type = r.param("Type");
        int z = (int) r.number("z", -1);
        if (type == null || z < 0 || z > 19) {
            r.notFound();
            return;
        }
        double[] c = tileCentre(r.number("x", 0), r.number("y", 0), z);
        Matcher m = Pattern.compile("(\\d{12})").matcher(r.param("File") == null ? "" : r.param("File"));
        Date time = m.find() ? parseTime(m.group(1)) : Tables.now();
        Tables.Station s = Tables.nearestStation(c[0], c[1]);
        String color = null;
        if (Tables.distanceKm(c[0], c[1], s.lat, s.lng) <= 150) {
            Tables.Obs o = Tables.obs(s, time);
            if ("Radar".equals(type)) {
                color = o.rain <= 0 ? null : o.rain < 3 ? "#00ECEC" : o.rain < 10 ? "#00C800"
                        : o.rain < 25 ? "#FFFF00" : o.rain < 50 ? "#FF9000" : "#FF0000";
            } else if ("fy2-ir2".equals(type)) {
                color = o.weather.equals("晴") ? null : o.weather.equals("多云") ? "#C8C8C8"
                        : o.weather.contains("雾") || o.weather.contains("霾") ? "#B4B4B4" : "#F0F0F0";
            } else {
                color = weatherColor(o.weather);
            }
        }
        r.png(Images.solid(256, 256, color == null ? 0 : Images.argb(color, r.number("opacity", 0.7))));
    }

    /** The colours of the weather legend (rainbows/wt.txt). */
    static String weatherColor(String weather) {
        if (weather.contains("雷")) {
            return "#FF0000";
        } else if (weather.contains("雪")) {
            return "#DCF0FF";
        } else if (weather.contains("雨")) {
            return "#00C800";
        } else if (weather.contains("雾")) {
            return "#FFFF00";
        } else if (weather.contains("霾")) {
            return "#B4783C";
        } else if (weather.equals("阴")) {
            return "#969696";
        } else if (weather.equals("多云")) {
            return "#C8C8C8";
        }
        return "#FFFFFF";
    }

    /** A sea chart tile: sea blue where the tile's centre is at sea, transparent on land. */
    private static void seaChartTile(StubServer.Request r) throws Exception {
        int z = (int) r.number("TileMatrix", -1);
        if (z < 0 || z > 19) {
            r.notFound();
            return;
        }
        double[] c = tileCentre(r.number("TileCol", 0), r.number("TileRow", 0), z);
        r.png(Images.solid(256, 256, Tables.isOcean(c[0], c[1]) ? 0x99AAD3DF : 0));
    }
}
