/* Stand-in server: the data tables (stubs/data/server) and the geography and weather computed from them. */
package stubserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class Tables {

    static final double EARTH_KM = 6371.0;
    static final double NM_KM = 1.852;
    /** The hours of day the observation table holds; a row holds until the next one. */
    static final int[] HOURS = {2, 8, 14, 20};

    static class Station {
        String id, name;
        double lat, lng;
    }

    /** One observation row: the weather at a station at one time. */
    static class Obs {
        String weather, windDir, waveDir;
        double temp, vis, wind, humidity, rain, wave;

        /** Beaufort force of the wind speed (m/s). */
        int windForce() {
            double[] limits = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
            int f = 0;
            while (f < limits.length && wind >= limits[f]) {
                f++;
            }
            return f;
        }

        /** Weather level for traffic and sailing, 1 (good) .. 5 (severe), the levels of the road file. */
        int level() {
            int l = 1;
            if (rain > 0 || weather.contains("雨") || weather.contains("雪") || weather.contains("雾") || weather.contains("霾")) {
                l = 2;
            }
            if (vis < 3 || rain >= 8 || windForce() >= 6) {
                l = 3;
            }
            if (vis < 1 || rain >= 20 || windForce() >= 7 || weather.contains("雪")) {
                l = 4;
            }
            if (vis < 0.2 || rain >= 30 || windForce() >= 8) {
                l = 5;
            }
            return l;
        }

        String windText() {
            return windDir + "风" + windForce() + "级";
        }

        String visText() {
            return vis < 1 ? Math.round(vis * 1000) + "米" : trim(vis) + "公里";
        }
    }

    static class Port {
        String name, description, channel;
        double lat, lng, berthLat, berthLng;
    }

    static class SeaArea {
        String name;
        double lat, lng;
        double[][] polygon;
    }

    static class Road {
        String name, code, province, city, county;
        double[][] points;
    }

    private static List<Station> stations;
    private static Map<String, Obs> observations;
    private static List<Port> ports;
    private static List<SeaArea> seas;
    private static List<double[][]> islands;
    private static List<Road> roads;

    static synchronized List<Station> stations() {
        if (stations == null) {
            List<Station> list = new ArrayList<Station>();
            for (String[] r : csv("stations.csv")) {
                Station s = new Station();
                s.id = r[0];
                s.name = r[1];
                s.lat = Double.parseDouble(r[2]);
                s.lng = Double.parseDouble(r[3]);
                list.add(s);
            }
            stations = list;
        }
        return stations;
    }

    private static synchronized Map<String, Obs> observations() {
        if (observations == null) {
            Map<String, Obs> map = new HashMap<String, Obs>();
            for (String[] r : csv("observations.csv")) {
                Obs o = new Obs();
                o.weather = r[3];
                o.temp = Double.parseDouble(r[4]);
                o.vis = Double.parseDouble(r[5]);
                o.windDir = r[6];
                o.wind = Double.parseDouble(r[7]);
                o.humidity = Double.parseDouble(r[8]);
                o.rain = Double.parseDouble(r[9]);
                o.wave = r[10].isEmpty() ? -1 : Double.parseDouble(r[10]);
                o.waveDir = r[11];
                map.put(r[0] + "/" + r[1] + "/" + r[2], o);
            }
            observations = map;
        }
        return observations;
    }

    static synchronized List<Port> ports() {
        if (ports == null) {
            List<Port> list = new ArrayList<Port>();
            for (String[] r : csv("ports.csv")) {
                Port p = new Port();
                p.name = r[0];
                p.description = r[1];
                p.channel = r[2];
                p.lat = Double.parseDouble(r[3]);
                p.lng = Double.parseDouble(r[4]);
                p.berthLat = Double.parseDouble(r[5]);
                p.berthLng = Double.parseDouble(r[6]);
                list.add(p);
            }
            ports = list;
        }
        return ports;
    }

    static synchronized List<SeaArea> seas() {
        if (seas == null) {
            List<SeaArea> list = new ArrayList<SeaArea>();
            for (String[] r : csv("seas.csv")) {
                SeaArea a = new SeaArea();
                a.name = r[0];
                a.lat = Double.parseDouble(r[1]);
                a.lng = Double.parseDouble(r[2]);
                a.polygon = points(r[3]);
                list.add(a);
            }
            seas = list;
        }
        return seas;
    }

    private static synchronized List<double[][]> islands() {
        if (islands == null) {
            List<double[][]> list = new ArrayList<double[][]>();
            for (String[] r : csv("islands.csv")) {
                list.add(points(r[1]));
            }
            islands = list;
        }
        return islands;
    }

    static synchronized List<Road> roads() {
        if (roads == null) {
            List<Road> list = new ArrayList<Road>();
            for (String[] r : csv("roads.csv")) {
                Road road = new Road();
                road.name = r[0];
                road.code = r[1];
                road.province = r[2];
                road.city = r[3];
                road.county = r[4];
                road.points = points(r[5]);
                list.add(road);
            }
            roads = list;
        }
        return roads;
    }

    /** The rows of a data file (comments and blank lines skipped), each split on commas. */
    static List<String[]> csv(String name) {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(StubServer.data(name)), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    static Properties properties(String name) {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(StubServer.data(name)), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    /** "lat lng;lat lng;..." as {lat, lng} pairs. */
    static double[][] points(String text) {
        String[] parts = text.split(";");
        double[][] pts = new double[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            String[] ll = parts[i].trim().split("\\s+");
            pts[i] = new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
        }
        return pts;
    }

    // ------------------------------------------------------------------ geography

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Bearing in degrees from north (0..360) from the first point to the second. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The point km away from lat/lng along the bearing (degrees from north): {lat, lng}. */
    static double[] destination(double lat, double lng, double bearing, double km) {
        double d = km / EARTH_KM, b = Math.toRadians(bearing), p1 = Math.toRadians(lat), l1 = Math.toRadians(lng);
        double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b));
        double l2 = l1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
        return new double[]{Math.toDegrees(p2), Math.toDegrees(l2)};
    }

    /** Ray casting over {lat, lng} vertices. */
    static boolean inside(double[][] polygon, double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            double yi = polygon[i][0], xi = polygon[i][1], yj = polygon[j][0], xj = polygon[j][1];
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    /** The sea area holding the point, or null on land (also on the islands). */
    static SeaArea seaAt(double lat, double lng) {
        for (double[][] island : islands()) {
            if (inside(island, lat, lng)) {
                return null;
            }
        }
        for (SeaArea a : seas()) {
            if (inside(a.polygon, lat, lng)) {
                return a;
            }
        }
        return null;
    }

    static boolean isOcean(double lat, double lng) {
        return seaAt(lat, lng) != null;
    }

    static Station nearestStation(double lat, double lng) {
        Station best = null;
        double bestKm = Double.MAX_VALUE;
        for (Station s : stations()) {
            double km = distanceKm(lat, lng, s.lat, s.lng);
            if (km < bestKm) {
                bestKm = km;
                best = s;
            }
        }
        return best;
    }

    /** Ports by distance from the point (to the port or its berth, whichever is nearer), nearest first. */
    static List<Port> portsByDistance(final double lat, final double lng) {
        List<Port> list = new ArrayList<Port>(ports());
        Collections.sort(list, (a, b) -> Double.compare(portKm(a, lat, lng), portKm(b, lat, lng)));
        return list;
    }

    static double portKm(Port p, double lat, double lng) {
        return Math.min(distanceKm(lat, lng, p.lat, p.lng), distanceKm(lat, lng, p.berthLat, p.berthLng));
    }

    // ------------------------------------------------------------------ weather

    /** The observation at the station for the time: the row of the latest table hour at or before it. */
    static Obs obs(Station s, Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int slot = -1;
        for (int i = 0; i < HOURS.length; i++) {
            if (HOURS[i] <= hour) {
                slot = i;
            }
        }
        if (slot < 0) {
            // Before the first hour of the day: the last row of the day before.
            c.add(Calendar.DAY_OF_MONTH, -1);
            slot = HOURS.length - 1;
        }
        return observations().get(s.id + "/" + weekday(c) + "/" + HOURS[slot]);
    }

    /** The observation at the nearest station. */
    static Obs obs(double lat, double lng, Date time) {
        return obs(nearestStation(lat, lng), time);
    }

    /** 1 = Monday .. 7 = Sunday. */
    static int weekday(Calendar c) {
        int d = c.get(Calendar.DAY_OF_WEEK) - 1;
        return d == 0 ? 7 : d;
    }

    /** The start of the table row that holds at the time, in ms. */
    static long rowStart(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int start = -1;
        for (int h : HOURS) {
            if (h <= hour) {
                start = h;
            }
        }
        if (start < 0) {
            c.add(Calendar.DAY_OF_MONTH, -1);
            start = HOURS[HOURS.length - 1];
        }
        c.set(Calendar.HOUR_OF_DAY, start);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The colour of a weather level, as the app's road-level colours: "#RRGGBB". */
    static String levelColor(int level) {
        switch (level) {
            case 3:
                return "#FFFF73";
            case 4:
                return "#FF00F0";
            case 5:
                return "#FF0000";
            default:
                return "#55FF00";
        }
    }

    static String trim(double v) {
        double r = Math.round(v * 10) / 10.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    static Date now() {
        // Date, not System.currentTimeMillis(): under Robolectric the latter is the test's fake clock.
        return new Date();
    }
}
