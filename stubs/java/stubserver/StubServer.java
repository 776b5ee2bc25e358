/*
 * Stand-in for the app's own servers (they can't be had here): one small HTTP server on the JDK's
 * com.sun.net.httpserver that answers every path the app calls, computing each answer from the request,
 * what it keeps in memory and the small data files in stubs/data/server. Paths are matched
 * case-insensitively; a registered path ending in "/*" answers every path under it.
 * Start: java -cp <app classes and libraries> stubserver.StubServer [port]   (prints the base address)
 * Data files: the directory in system property safenavi.stubs.data (default "stubs/data") + "/server/".
 * Point the app at it with the address setting: -Dsafenavi.server=http://127.0.0.1:PORT
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** The app's address setting (serve/ServeConfig.url). */
    public static final String ADDRESS_PROPERTY = "safenavi.server";

    /** One path's answer. */
    public interface Handler {
        void handle(Request request) throws Exception;
    }

    /** A request's path, its query and form parameters, and the ways to answer it. */
    public static class Request {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params;

        Request(HttpExchange exchange, String path, Map<String, String> params) {
            this.exchange = exchange;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The parameter as a number, or def when it is missing or not a number. */
        public double number(String name, double def) {
            try {
                return Double.parseDouble(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** This server's own address as the client reached it, e.g. http://127.0.0.1:8086 */
        public String base() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                InetSocketAddress a = exchange.getLocalAddress();
                host = a.getHostString() + ":" + a.getPort();
            }
            return "http://" + host;
        }

        public void send(int code, String contentType, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        public void text(String body) throws IOException {
            send(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public void json(String body) throws IOException {
            send(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public void xml(String body) throws IOException {
            send(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public void png(byte[] body) throws IOException {
            send(200, "image/png", body);
        }

        /** The app's envelope with status true; a String result goes as a JSON string. */
        public void ok(Object result) throws IOException {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("status", true);
            m.put("result", result);
            m.put("errorInfo", "");
            json(toJson(m));
        }

        /** The app's envelope with status false and the error text the app shows. */
        public void fail(String errorInfo) throws IOException {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("status", false);
            m.put("result", null);
            m.put("errorInfo", errorInfo);
            json(toJson(m));
        }

        public void notFound() throws IOException {
            send(404, "text/plain", new byte[0]);
        }
    }

    private static StubServer shared;

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final AccountRoutes accounts;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        accounts = AccountRoutes.register(this);
        DataRoutes.register(this);
        SeaRoutes.register(this);
    }

    /** Registers a handler for a path such as "appsetting/Login" (matched case-insensitively). */
    public void route(String path, Handler handler) {
        routes.put(key(path), handler);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's address setting: -Dsafenavi.server=... */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The accounts this server keeps (users, codes sent, the payment service it asks). */
    public AccountRoutes accounts() {
        return accounts;
    }

    /**
     * The server of this process, for tests: started once, on the port the address setting already
     * names (when it names one on this machine) or on a free port, and the setting pointed at it.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            int port = 0;
            String set = System.getProperty(ADDRESS_PROPERTY);
            if (set != null && !set.isEmpty()) {
                URI uri = URI.create(set);
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                    port = uri.getPort();
                }
            }
            StubServer s;
            try {
                s = new StubServer(port);
            } catch (BindException e) {
                s = new StubServer(0);
            }
            s.start();
            System.setProperty(ADDRESS_PROPERTY, s.getBaseUrl());
            log("started at " + s.getBaseUrl());
            shared = s;
        }
        return shared;
    }

    /** JSON text of maps and lists, a value shared by two of them written out twice (no "$ref"). */
    public static String toJson(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A data file: safenavi.stubs.data (default "stubs/data") + "/server/" + name. */
    public static File data(String name) {
        return new File(System.getProperty("safenavi.stubs.data", "stubs/data"), "server" + File.separator + name);
    }

    /** The server's log (standard output), where it also writes what it would send as SMS. */
    public static void log(String message) {
        System.out.println("[stub server] " + message);
    }

    private static String key(String path) {
        String p = path.toLowerCase();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        // The longest registered suffix of the path answers, or the longest "dir/*" it lies under.
        String best = null;
        for (String k : routes.keySet()) {
            boolean match = k.endsWith("/*")
                    ? path.startsWith(k.substring(0, k.length() - 1))
                    : path.endsWith("/" + k);
            if (match && (best == null || k.length() > best.length())) {
                best = k;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = key(exchange.getRequestURI().getPath());
            Handler h = find(path);
            Map<String, String> params = new LinkedHashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            if (h == null) {
                log("no route for " + exchange.getRequestURI());
                new Request(exchange, path, params).notFound();
                return;
            }
            h.handle(new Request(exchange, path, params));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                // The app appends some GET values unencoded; keep them as they came.
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        log("data from " + data("").getAbsolutePath());
        System.out.println("stub server at " + s.getBaseUrl() + "   (start the app with -D" + ADDRESS_PROPERTY + "="
                + s.getBaseUrl() + ")");
    }
}
