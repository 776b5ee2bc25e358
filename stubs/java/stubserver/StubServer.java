/*
 * Stand-in for the app's own servers (they can't be had here): one small HTTP server that answers every
 * path the app calls, computing each answer from the request, what it keeps in memory and the small data
 * files in stubs/data/server. Paths are matched case-insensitively; a registered path ending in "/*"
 * answers every path under it. It reads requests itself (HTTP/1.1, one request per connection) rather
 * than through com.sun.net.httpserver, which refuses the unencoded JSON the app puts in some queries.
 * Start: java -cp <app classes and libraries> stubserver.StubServer [port]   (prints the base address)
 * Data files: the directory in system property safenavi.stubs.data (default "stubs/data") + "/server/".
 * Point the app at it with the address setting: -Dsafenavi.server=http://127.0.0.1:PORT
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** The app's address setting (serve/ServeConfig.url). */
    public static final String ADDRESS_PROPERTY = "safenavi.server";

    /** One path's answer. */
    public interface Handler {
        void handle(Request request) throws Exception;
    }

    /** A request's path, its query and form parameters and headers, and the ways to answer it. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        private final OutputStream out;
        private boolean sent;

        Request(String path, Map<String, String> params, Map<String, String> headers, OutputStream out) {
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.out = out;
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
            return "http://" + headers.get("host");
        }

        public void send(int code, String contentType, byte[] body) throws IOException {
            String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : code == 400 ? "Bad Request" : "Error";
            String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                    + "Content-Type: " + contentType + "\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
            sent = true;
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

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final AccountRoutes accounts;

    public StubServer(int port) throws IOException {
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        accounts = AccountRoutes.register(this);
        DataRoutes.register(this);
        SeaRoutes.register(this);
    }

    /** Registers a handler for a path such as "appsetting/Login" (matched case-insensitively). */
    public void route(String path, Handler handler) {
        routes.put(key(path), handler);
    }

    /** Accepts connections on a thread of its own (not a daemon: a standalone server keeps running). */
    public void start() {
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    // a failed accept: wait for the next connection
                }
            }
        }, "stub-server-accept");
        accept.start();
    }

    public int getPort() {
        return socket.getLocalPort();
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
                    port = Math.max(0, uri.getPort());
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

    /** Reads one request (request line, headers, a body of Content-Length bytes), answers it and closes. */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<String, String>();
            String h;
            while (!(h = readLine(in)).isEmpty()) {
                int i = h.indexOf(':');
                if (i > 0) {
                    headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
                }
            }
            if (line.length < 2) {
                return;
            }
            headers.putIfAbsent("host", "127.0.0.1:" + getPort());
            String target = line[1];
            int q = target.indexOf('?');
            String path = key(percentDecode(q < 0 ? target : target.substring(0, q)));
            Map<String, String> params = new LinkedHashMap<String, String>();
            parse(q < 0 ? null : target.substring(q + 1), params);
            String length = headers.get("content-length");
            if (length != null) {
                byte[] body = new byte[Integer.parseInt(length)];
                int n = 0;
                while (n < body.length) {
                    int r = in.read(body, n, body.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                if ("POST".equalsIgnoreCase(line[0])) {
                    parse(new String(body, 0, n, StandardCharsets.UTF_8), params);
                }
            }
            Request request = new Request(path, params, headers, out);
            Handler handler = find(path);
            try {
                if (handler == null) {
                    log("no route for " + target);
                    request.notFound();
                } else {
                    handler.handle(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!request.sent) {
                    request.send(500, "text/plain", new byte[0]);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** One line of the request head, without its CRLF. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String percentDecode(String path) {
        try {
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return path;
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

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        log("data from " + data("").getAbsolutePath());
        System.out.println("stub server at " + s.getBaseUrl() + "   (start the app with -D" + ADDRESS_PROPERTY + "="
                + s.getBaseUrl() + ")");
    }
}
