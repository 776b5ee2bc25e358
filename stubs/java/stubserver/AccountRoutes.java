/*
 * Stand-in server: accounts, payments, feedback, version and offline images (the app's own server).
 * Users live in memory. SMS codes are written to the server's log in place of an SMS gateway. Passwords
 * are kept as the app sends them (MD5); tokens come back DES-encrypted (util/DesCSharp with the key of
 * jni/EDecrypt) and signed requests carry tick and sign (DesCSharp.getVerify). Payments are settled only
 * when the payment service says an order is paid; its stand-in here answers unpaid.
 */
package stubserver;

import com.melrenia.android.jni.EDecrypt;
import com.melrenia.android.util.DesCSharp;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountRoutes {

    /** The texts the app shows or compares (texts with Latin letters would reach it blank). */
    static final String TOKEN_INVALID = "Token无效";
    static final String PARAM_ERROR = "请求参数错误";

    /** How long an SMS code and a signed request's tick stay good. */
    static final long CODE_MS = 30 * 60000L;
    static final long TICK_MS = 10 * 60000L;

    /** VIP months and their price in the app's coins (VipActivity shows the same prices). */
    static final Map<Integer, Float> PRICES = new LinkedHashMap<Integer, Float>();

    static {
        PRICES.put(1, 25f);
        PRICES.put(3, 68f);
        PRICES.put(6, 128f);
        PRICES.put(12, 228f);
    }

    /** What the server asks about an order before it credits the balance. */
    public interface PaymentService {
        boolean isPaid(String method, String orderNum, float amount);
    }

    /** The payment service can't be had: its stand-in answers unpaid. */
    static final PaymentService UNPAID = (method, orderNum, amount) -> false;

    static class Code {
        String code;
        long time;
    }

    static class Recharge {
        int id;
        String orderNum, method;
        float amount;
        long time;
        boolean paid;
    }

    static class Cost {
        int id;
        String item;
        float amount;
        long time;
    }

    static class Suggest {
        int id;
        String content, reply;
        long time, replyTime;
    }

    static class User {
        int memberId;
        String userName, name, mobilePhone, password, token;
        float balance;
        long overTime;
        double latitude, longitude;
        long locationTime;
        final List<Recharge> recharges = new ArrayList<Recharge>();
        final List<Cost> costs = new ArrayList<Cost>();
        final List<Suggest> suggests = new ArrayList<Suggest>();
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final SecureRandom random = new SecureRandom();
    private volatile PaymentService payments = UNPAID;
    private int nextId = 1;

    static AccountRoutes register(StubServer server) {
        AccountRoutes a = new AccountRoutes();
        server.route("appsetting/GetIdentifying", a::sendCode);
        server.route("appsetting/GetIdentifyingForModifyPwd", a::sendPasswordCode);
        server.route("appsetting/SignIn", a::signIn);
        server.route("appsetting/Login", a::login);
        server.route("appsetting/CancelUser", a::cancel);
        server.route("appsetting/Refresh", a::refresh);
        server.route("appsetting/FindPassword", a::findPassword);
        server.route("appsetting/ModifyPassword", a::modifyPassword);
        server.route("appsetting/MessagePush", a::messagePush);
        server.route("payment/Recharge", a::recharge);
        server.route("payment/getReChargeList", a::rechargeList);
        server.route("payment/GetCostList", a::costList);
        server.route("payment/Cost", a::cost);
        server.route("appsetting/PostSuggest", a::postSuggest);
        server.route("appsetting/GetSuggestList", a::suggestList);
        server.route("appsetting/GetFeedBack", a::feedback);
        server.route("AppSetting/QueryVersionInfo", a::version);
        server.route("APKupdate/*", a::apk);
        server.route("waternavigation/GetShwwImage", r -> a.offlineList(r, "shww"));
        server.route("waternavigation/GetRainImage", r -> a.offlineList(r, "rain"));
        server.route("waternavigation/GetWindImage", r -> a.offlineList(r, "wind"));
        server.route("offline/*", a::offlineImage);
        return a;
    }

    /** Sets the payment service the server asks (tests only; the stand-in answers unpaid). */
    public void setPaymentService(PaymentService service) {
        payments = service == null ? UNPAID : service;
    }

    /** The last SMS code sent to the phone or user name, as written to the log. */
    public synchronized String lastCode(String phoneOrUser) {
        Code c = codes.get(phoneOrUser);
        return c == null ? null : c.code;
    }

    /** The last location the user reported (appsetting/MessagePush): {lat, lng}, or null if none. */
    public synchronized double[] lastLocation(String userName) {
        User u = users.get(userName);
        return u == null || u.locationTime == 0 ? null : new double[] { u.latitude, u.longitude };
    }

    // ------------------------------------------------------------------ accounts

    private synchronized void sendCode(StubServer.Request r) throws Exception {
        String phone = r.param("mobileNum");
        if (isEmpty(phone) || !phone.matches("^1\\d{10}$")) {
            r.fail("手机号码格式错误");
            return;
        }
        if (byPhone(phone) != null) {
            r.fail("该手机号已注册");
            return;
        }
        newCode(phone);
        r.ok("");
    }

    private synchronized void sendPasswordCode(StubServer.Request r) throws Exception {
        User u = find(r.param("userName"));
        if (u == null) {
            r.fail("用户不存在");
            return;
        }
        newCode(u.mobilePhone);
        codes.put(u.userName, codes.get(u.mobilePhone));
        r.ok("");
    }

    /** A fresh six-digit code, logged in place of the SMS; the answer carries nothing of it. */
    private void newCode(String phone) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.time = now();
        codes.put(phone, c);
        StubServer.log("SMS to " + phone + ": 验证码 " + c.code);
    }

    private boolean codeOk(String key, String code) {
        Code c = codes.get(key);
        return c != null && c.code.equals(code) && now() - c.time < CODE_MS;
    }

    private synchronized void signIn(StubServer.Request r) throws Exception {
        String phone = r.param("mobileNum"), userName = r.param("userName"), name = r.param("name");
        String password = r.param("password"), code = r.param("identifying");
        if (isEmpty(phone) || isEmpty(userName) || isEmpty(name) || isEmpty(password) || isEmpty(code)) {
            r.fail(PARAM_ERROR);
        } else if (!codeOk(phone, code)) {
            r.fail("验证码错误");
        } else if (find(userName) != null) {
            r.fail("用户名已存在");
        } else if (byPhone(phone) != null) {
            r.fail("该手机号已注册");
        } else {
            User u = new User();
            u.memberId = nextId++;
            u.userName = userName;
            u.name = name;
            u.mobilePhone = phone;
            u.password = password;
            u.latitude = r.number("latitude", 0);
            u.longitude = r.number("longitude", 0);
            users.put(userName, u);
            codes.remove(phone);
            StubServer.log("registered " + userName);
            r.ok("");
        }
    }

    private synchronized void login(StubServer.Request r) throws Exception {
        User u = find(r.param("userName"));
        if (u == null || !u.password.equalsIgnoreCase(nz(r.param("psd")))) {
            r.fail("用户名或密码错误");
            return;
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        r.ok(userJson(u));
    }

    private synchronized void cancel(StubServer.Request r) throws Exception {
        User u = byToken(r);
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        u.token = null;
        r.ok("");
    }

    private synchronized void refresh(StubServer.Request r) throws Exception {
        User u = byToken(r);
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        settle(u);
        r.ok(userJson(u));
    }

    private synchronized void findPassword(StubServer.Request r) throws Exception {
        User u = find(r.param("userName"));
        String p1 = r.param("newPassword1"), p2 = r.param("newPassword2");
        if (u == null) {
            r.fail("用户不存在");
        } else if (!codeOk(u.userName, r.param("identifying"))) {
            r.fail("验证码错误");
        } else if (isEmpty(p1) || !p1.equals(p2)) {
            r.fail("两次输入的密码不一致");
        } else {
            u.password = p1;
            u.token = null;
            codes.remove(u.userName);
            r.ok("");
        }
    }

    private synchronized void modifyPassword(StubServer.Request r) throws Exception {
        if (!signed(r)) {
            return;
        }
        User u = byToken(r);
        String p1 = r.param("newPassword1"), p2 = r.param("newPassword2");
        if (u == null) {
            r.fail(TOKEN_INVALID);
        } else if (!u.password.equalsIgnoreCase(nz(r.param("password")))) {
            r.fail("原密码错误");
        } else if (isEmpty(p1) || !p1.equals(p2)) {
            r.fail("两次输入的密码不一致");
        } else {
            u.password = p1;
            u.token = null;
            r.ok("");
        }
    }

    private synchronized void messagePush(StubServer.Request r) throws Exception {
        User u = byToken(r);
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        u.latitude = r.number("latitude", u.latitude);
        u.longitude = r.number("longitude", u.longitude);
        u.locationTime = now();
        r.ok("");
    }

    // ------------------------------------------------------------------ payments

    private synchronized void recharge(StubServer.Request r) throws Exception {
        if (!signed(r)) {
            return;
        }
        User u = byToken(r);
        double amount = r.number("acount", -1);
        String method = r.param("method");
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        if (amount <= 0 || !("ALIPAY".equals(method) || "WCPAY".equals(method))) {
            r.fail(PARAM_ERROR);
            return;
        }
        Recharge o = new Recharge();
        o.id = nextId++;
        o.time = now();
        o.orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time)) + u.memberId + o.id;
        o.method = method;
        o.amount = Math.round(amount * 100) / 100f;
        u.recharges.add(0, o);
        String amountText = String.format("%.2f", o.amount);
        if ("ALIPAY".equals(method)) {
            // The order string the Alipay client takes: url-encoded key=value pairs, signed last.
            Map<String, Object> biz = new LinkedHashMap<String, Object>();
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("total_amount", amountText);
            biz.put("subject", "气象币充值");
            biz.put("body", "气象币充值" + amountText + "元");
            biz.put("out_trade_no", o.orderNum);
            Map<String, String> order = new LinkedHashMap<String, String>();
            order.put("app_id", "2000000000000000");
            order.put("biz_content", StubServer.toJson(biz));
            order.put("charset", "utf-8");
            order.put("method", "alipay.trade.app.pay");
            order.put("sign_type", "RSA2");
            order.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.time)));
            order.put("version", "1.0");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : order.entrySet()) {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            // Alipay's RSA2 sign is a SHA256withRSA signature made with the merchant's private key
            // and then Base64-encoded. Here the sign is only the lowercase hex SHA-256 digest of
            // the pairs built above. That digest input includes the trailing '&' and the
            // URL-encoded values.
            sb.append("sign=").append(sha256(sb.toString()));
            r.ok(sb.toString());
        } else {
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            order.put("appid", "wx0000000000000000");
            order.put("partnerid", "1000000000");
            order.put("prepayid", "wx" + o.orderNum);
            order.put("packageValue", "Sign=WXPay");
            order.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            order.put("timestamp", String.valueOf(o.time / 1000));
            // WeChat Pay signs an app payment with the merchant key, over the request fields
            // sorted by name, using MD5 or HMAC-SHA256. This sign is instead the first 32 hex
            // characters of the SHA-256 digest of the order number followed by the amount text,
            // upper-cased. No other field goes into it. For example, an order of 25 hashes the
            // order number with "25.00" appended.
            order.put("sign", sha256(o.orderNum + amountText).substring(0, 32).toUpperCase());
            r.ok(order);
        }
    }

    /** Asks the payment service about each open order and credits the paid ones. */
    private void settle(User u) {
        for (Recharge o : u.recharges) {
            if (!o.paid && payments.isPaid(o.method, o.orderNum, o.amount)) {
                o.paid = true;
                u.balance += o.amount;
                StubServer.log("order " + o.orderNum + " paid: " + u.userName + " +" + o.amount);
            }
        }
    }

    private synchronized void rechargeList(StubServer.Request r) throws Exception {
        User u = byToken(r);
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        settle(u);
        List<Object> list = new ArrayList<Object>();
        for (Recharge o : u.recharges) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", o.id);
            m.put("orderNum", o.orderNum);
            m.put("number", o.amount);
            m.put("payMethod", o.method);
            m.put("payName", "ALIPAY".equals(o.method) ? "支付宝" : "微信支付");
            m.put("payTime", time(o.time));
            m.put("status", o.paid);
            list.add(m);
        }
        r.ok(list);
    }

    private synchronized void cost(StubServer.Request r) throws Exception {
        if (!signed(r)) {
            return;
        }
        User u = byToken(r);
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        int months = (int) r.number("acount", 0);
        Float price = PRICES.get(months);
        if (price == null) {
            r.fail(PARAM_ERROR);
            return;
        }
        settle(u);
        if (u.balance < price) {
            r.fail("余额不足，请充值");
            return;
        }
        u.balance -= price;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(now(), u.overTime));
        c.add(Calendar.MONTH, months);
        u.overTime = c.getTimeInMillis();
        Cost k = new Cost();
        k.id = nextId++;
        k.item = "VIP会员" + months + "个月";
        k.amount = price;
        k.time = now();
        u.costs.add(0, k);
        r.ok("");
    }

    private synchronized void costList(StubServer.Request r) throws Exception {
        User u = byToken(r);
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        List<Object> list = new ArrayList<Object>();
        for (Cost k : u.costs) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", k.id);
            m.put("costItem", k.item);
            m.put("costNumber", k.amount);
            m.put("costTime", time(k.time));
            list.add(m);
        }
        r.ok(list);
    }

    // ------------------------------------------------------------------ feedback

    private synchronized void postSuggest(StubServer.Request r) throws Exception {
        User u = byToken(r);
        String content = r.param("content");
        if (u == null) {
            r.fail(TOKEN_INVALID);
        } else if (isEmpty(content) || content.trim().isEmpty()) {
            r.fail(PARAM_ERROR);
        } else {
            Suggest s = new Suggest();
            s.id = nextId++;
            s.content = content;
            s.time = now();
            // The service desk answers each suggestion, quoting its beginning.
            String quote = content.length() > 20 ? content.substring(0, 20) + "…" : content;
            s.reply = u.name + "您好，您的反馈“" + quote + "”已收到，我们会尽快处理，感谢您的支持。";
            s.replyTime = s.time;
            u.suggests.add(0, s);
            r.ok("");
        }
    }

    private synchronized void suggestList(StubServer.Request r) throws Exception {
        User u = byToken(r);
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        List<Object> list = new ArrayList<Object>();
        for (Suggest s : u.suggests) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("suggestId", s.id);
            m.put("content", s.content);
            m.put("updateTime", time(s.time));
            m.put("isReport", s.reply != null);
            list.add(m);
        }
        r.ok(list);
    }

    private synchronized void feedback(StubServer.Request r) throws Exception {
        User u = byToken(r);
        if (u == null) {
            r.fail(TOKEN_INVALID);
            return;
        }
        int id = (int) r.number("suggestId", -1);
        for (Suggest s : u.suggests) {
            if (s.id == id && s.reply != null) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("name", "客服");
                m.put("content", s.reply);
                m.put("time", time(s.replyTime));
                r.ok(m);
                return;
            }
        }
        r.fail("没有该反馈的回复");
    }

    // ------------------------------------------------------------------ version, offline images

    private void version(StubServer.Request r) throws Exception {
        Properties p = Tables.properties("version.properties");
        String current = System.getProperty("safenavi.stubs.version", p.getProperty("current"));
        String minimum = System.getProperty("safenavi.stubs.version.minimum", p.getProperty("minimum"));
        String asked = r.param("version");
        if (isEmpty(asked)) {
            r.fail(PARAM_ERROR);
            return;
        }
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("version", current);
        v.put("isUpdate", compareVersions(asked, current) < 0);
        v.put("forceUpdate", compareVersions(asked, minimum) < 0);
        v.put("downloadUrl", r.base() + "/APKupdate/SafeNavi_" + current + ".apk");
        v.put("notes", p.getProperty("notes"));
        r.ok(v);
    }

    /** Compares "V1.2.3"-style versions by their numbers; text that holds none counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** The package offered for download: a zip naming the version asked for in its path. */
    private void apk(StubServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(name.getBytes("UTF-8"));
            zip.closeEntry();
        }
        r.send(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** The chart images of the next day, one every three hours, as paths under the server's root. */
    private void offlineList(StubServer.Request r, String type) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(Tables.now());
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) / 3 * 3);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHH");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            list.add("offline/" + type + "/" + type + "_" + f.format(c.getTime()) + ".png");
            c.add(Calendar.HOUR_OF_DAY, 3);
        }
        r.ok(list);
    }

    private void offlineImage(StubServer.Request r) throws Exception {
        String[] parts = r.path.split("/");
        if (parts.length != 3 || !parts[2].endsWith(".png")) {
            r.notFound();
            return;
        }
        int color;
        switch (parts[1]) {
            case "shww":
                color = 0xFF1E64C8;
                break;
            case "rain":
                color = 0xFF32A050;
                break;
            case "wind":
                color = 0xFFE6A01E;
                break;
            default:
                r.notFound();
                return;
        }
        r.png(Images.solid(480, 360, color));
    }

    // ------------------------------------------------------------------ helpers

    private User find(String userNameOrPhone) {
        if (isEmpty(userNameOrPhone)) {
            return null;
        }
        User u = users.get(userNameOrPhone);
        return u != null ? u : byPhone(userNameOrPhone);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.mobilePhone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose token the request's "token" parameter carries, DES-encrypted. */
    private User byToken(StubServer.Request r) {
        String token;
        try {
            token = DesCSharp.decrypt(nz(r.param("token")), EDecrypt.getInstance().key());
        } catch (Exception e) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** Checks tick and sign of a signed request; answers the failure itself. */
    private boolean signed(StubServer.Request r) throws Exception {
        Map<String, String> params = new HashMap<String, String>(r.params);
        String sign = params.remove("sign");
        long tick;
        try {
            tick = Long.parseLong(params.get("tick"));
        } catch (RuntimeException e) {
            tick = -1;
        }
        if (sign == null || !sign.equals(DesCSharp.getVerify(params))) {
            r.fail("签名错误");
            return false;
        }
        if (Math.abs(now() - tick) > TICK_MS) {
            r.fail("请求已过期，请重试");
            return false;
        }
        return true;
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("memberId", u.memberId);
        m.put("userName", u.userName);
        m.put("name", u.name);
        m.put("mobilePhone", u.mobilePhone);
        m.put("isVip", u.overTime > now());
        m.put("overTime", u.overTime);
        m.put("balance", u.balance);
        m.put("token", u.token);
        return m;
    }

    /** Times in the lists, in the .NET JSON form "/Date(ms)/". */
    static String time(long ms) {
        return "/Date(" + ms + ")/";
    }

    private static String sha256(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static long now() {
        return Tables.now().getTime();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
