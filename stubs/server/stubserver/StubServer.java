/*
 * Stand-in for the app's backend server (which can't be had): a small working replacement with
 * in-memory state. It answers every path of ApiService and every URL that the presenters and
 * services call, checks the request signature the way BasePresenter makes it, serves placeholder
 * images, a font (a copy of one this machine has) and uploads, and, as a billing stand-in, leaves
 * every payment unpaid.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test -Dexec.args=8080
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    /** The text that BasePresenter.buildSignature puts between the timestamp and the nonce. */
    static final String SIGN_SALT = "d3d3LmZlbnR1YXBwLnRvcA==";
    static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static final String[] CARD_KEYS = {"company", "user_name", "mobile", "tel", "qq", "weixin", "email", "address",
            "weibo", "homepage", "taobao", "vdian"};
    /**
     * The template counts by class that the server starts with: 1 posters, 2 red pocket posters,
     * 3 goods (none yet), 4 business cards.
     */
    static final int[] TEMPLATES_PER_CLASS = {0, 25, 3, 0, 2};

    public static class User {
        public String token;
        public String name;
        public BigDecimal balance = new BigDecimal("50.00");
        public final Map<String, String> card = new LinkedHashMap<>();
        public final List<Map<String, Object>> received = new ArrayList<>();
        public final List<Map<String, Object>> created = new ArrayList<>();
        /** Withdrawals (type 1 in index/User/dr) and recharges (type 2). */
        public final List<Map<String, Object>> withdrawals = new ArrayList<>();
        public final List<Map<String, Object>> recharges = new ArrayList<>();
    }

    /** A template as the server holds it: the thumbnail its list shows and the detail its editor lays out. */
    public static class Template {
        public final String breviaryImg;
        public final Map<String, Object> detail;

        public Template(String breviaryImg, Map<String, Object> detail) {
            this.breviaryImg = breviaryImg;
            this.detail = detail;
        }
    }

    public final Map<String, User> users = new HashMap<>();
    /** The ads of the home screen, in their order. */
    public final List<Map<String, Object>> ads = new ArrayList<>();
    /** The templates by class, each id with its template, in list order. */
    public final Map<Integer, Map<String, Template>> templates = new HashMap<>();
    /** The clock that dates a new red pocket. */
    public Clock clock = Clock.systemDefaultZone();
    public final Set<String> usedCodes = new HashSet<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** The newest version the server announces, and whether updating to it is forced. */
    public int latestVersion = 3;
    public int forceUpdate = 0;
    private final HttpServer server;
    private final String base;
    private final Gson gson = new Gson();
    private int nextId = 1;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ads.add(map("id", 1, "ad_img", base + "img/ad_1.png?w=300&h=240", "ad_url", base + "page/ad_1.html",
                "is_use", 1, "add_time", 1700000000));
        ads.add(map("id", -2, "ad_img", base + "img/ad_store.png?w=300&h=240", "ad_url", "",
                "is_use", 1, "add_time", 1700000000));
        for (int tClass = 1; tClass < TEMPLATES_PER_CLASS.length; tClass++) {
            Map<String, Template> byId = new LinkedHashMap<>();
            for (int i = 1; i <= TEMPLATES_PER_CLASS[tClass]; i++) {
                String id = tClass + "_" + i;
                byId.put(id, new Template(base + "img/thumb_" + id + ".png?w=75&h=133", layout(id)));
            }
            templates.put(tClass, byId);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The URL the app takes as its server setting (xigua.server). */
    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + stub.url() + " (run the app with -Dxigua.server=" + stub.url() + ")");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (body.length > 0) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("img/")) {
                send(exchange, 200, "image/png", placeholder(path, params));
            } else if (path.startsWith("font/")) {
                if (!Files.exists(Paths.get(FONT_FILE))) {
                    send(exchange, 404, "text/plain", "no font".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "font/ttf", Files.readAllBytes(Paths.get(FONT_FILE)));
                }
            } else if (path.startsWith("uploads/")) {
                send(exchange, uploads.containsKey(path) ? 200 : 404, "image/png", uploads.getOrDefault(path, new byte[0]));
            } else if (path.startsWith("page/")) {
                send(exchange, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (signedPaths.contains(path) && !signatureValid(exchange)) {
                json(exchange, reply(10001, "签名错误", null));
            } else {
                json(exchange, api(path, params, files));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(exchange, reply(500, "服务器错误: " + e.getMessage(), null));
        }
    }

    private final Set<String> signedPaths = new HashSet<>(Arrays.asList("index/Template/ad_list",
            "index/Redpacket/get_list", "index/Redpacket/redpacket_list", "index/Redpacket/create",
            "index/Payment/weChatPay", "index/Payment/alipay", "index/Payment/test", "index/Payment/notice",
            "index/Payment/transfer", "index/Payment/weixinTransfer", "index/File/file"));

    /**
     * sign = MD5 hex of upper(t + salt + s), with t the time in seconds and s the nonce. A header
     * sent twice is read by its first value.
     */
    private boolean signatureValid(HttpExchange exchange) {
        String sign = exchange.getRequestHeaders().getFirst("sign");
        String t = exchange.getRequestHeaders().getFirst("t");
        String s = exchange.getRequestHeaders().getFirst("s");
        return sign != null && t != null && s != null && md5((t + SIGN_SALT + s).toUpperCase()).equals(sign);
    }

    private Map<String, Object> api(String path, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            case "index/Login/wechatLogin":
                return login(p.get("code"));
            case "index/Login/loginOut":
                return reply(0, "ok", null);
            case "index/Template/ad_list":
                return reply(0, "ok", ads);
            case "index/Template/template":
                return templates(intOf(p.get("id"), 1), intOf(p.get("page"), 1));
            case "index/Template/template_details":
                return templateDetail(p.get("template_id"));
            case "index/Other/index":
                return intOf(p.get("varsion"), 0) < latestVersion
                        ? reply(0, "ok", map("url", base + "page/download.html", "update", forceUpdate))
                        : reply(0, "已是最新版本", null);
            case "index/File/file":
                return upload(files.get("file"));
            default:
                return userApi(path, p);
        }
    }

    /** The paths that act for a signed-in user, found by token (weixinTransfer: by code). */
    private Map<String, Object> userApi(String path, Map<String, String> p) {
        User user = users.get(path.equals("index/Payment/weixinTransfer") ? p.get("code") : p.get("token"));
        if (user == null) {
            return reply(40001, "请先登录", null);
        }
        switch (path) {
            case "index/User/user_info":
                return reply(0, "ok", map("balance", user.balance, "user_name", user.name));
            case "index/User/business_card":
                return reply(0, "ok", user.card);
            case "index/User/upd":
                for (String key : CARD_KEYS) {
                    if (p.containsKey(key)) {
                        user.card.put(key, p.get(key));
                    }
                }
                return reply(0, "ok", null);
            case "index/User/dr":
                return reply(0, "ok", page("1".equals(p.get("type")) ? user.withdrawals : user.recharges,
                        intOf(p.get("page"), 1), intOf(p.get("number"), 20)));
            case "index/Redpacket/get_list":
                return reply(0, "ok", page(user.received, intOf(p.get("page"), 1), intOf(p.get("num"), 20)));
            case "index/Redpacket/redpacket_list":
                return reply(0, "ok", page(user.created, intOf(p.get("page"), 1), 20));
            case "index/Redpacket/create":
                return createRedPocket(user, p);
            case "index/Payment/weChatPay":
            case "index/Payment/alipay":
                return order(user, path.endsWith("alipay") ? 2 : 1, p.get("amount"));
            case "index/Payment/notice":
                // The billing stand-in: no order is ever paid here.
                return reply(20001, "订单未支付", null);
            case "index/Payment/test":
                return reply(0, "ok", null);
            case "index/Payment/transfer":
            case "index/Payment/weixinTransfer":
                return withdraw(user, path.equals("index/Payment/transfer") ? 2 : 1, p);
            default:
                return reply(404, "no such path: " + path, null);
        }
    }

    private Map<String, Object> login(String code) {
        if (code == null || code.isEmpty()) {
            return reply(41008, "缺少code", null);
        }
        if (!usedCodes.add(code)) {
            return reply(40163, "code已被使用", null);
        }
        // Any non-empty code not seen before signs in here, with no call to WeChat, and each one
        // makes a new user with a new token and its own 50.00 balance. WeChat's sign-in flow
        // instead trades the code with WeChat's servers for the user's identity, so the same
        // person would get back the same account.
        User user = new User();
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.name = "微信用户" + users.size();
        for (String key : CARD_KEYS) {
            user.card.put(key, "");
        }
        user.card.put("user_name", user.name);
        for (int i = 0; i < 25; i++) {
            user.received.add(map("intro", "领取红包 #" + (i + 1), "add_time", 1700000000L + i * 3600, "amount", "0.5" + (i % 10)));
        }
        users.put(user.token, user);
        return reply(0, "ok", map("token", user.token, "user_name", user.name, "avatar", base + "img/avatar.png?w=96&h=96"));
    }

    private Map<String, Object> templates(int tClass, int page) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map.Entry<String, Template> template : templates.getOrDefault(tClass, new HashMap<>()).entrySet()) {
            all.add(map("template_id", template.getKey(), "breviary_img", template.getValue().breviaryImg));
        }
        return reply(0, "ok", page(all, page, 20));
    }

    private Map<String, Object> templateDetail(String id) {
        for (Map<String, Template> byId : templates.values()) {
            if (byId.containsKey(id)) {
                return reply(0, "ok", byId.get(id).detail);
            }
        }
        return reply(30001, "模版不存在", null);
    }

    /**
     * The detail the server starts with for a template id. A 750 by 1334 template: two photos, a QR
     * code, two texts with a font; red pocket templates (class 2) a red pocket slot, business card
     * templates (class 4) three card rows.
     */
    private Map<String, Object> layout(String id) {
        Map<String, Object> d = map("backimg", base + "img/bg_" + id + ".png?w=750&h=1334", "width", "750", "height", "1334");
        d.put("font", Arrays.asList(map("font", "xigua_font", "url", base + "font/xigua_font.ttf")));
        d.put("img", Arrays.asList(box(50, 100, 300, 300, "img/photo_a.png"), box(400, 100, 300, 300, "img/photo_b.png")));
        d.put("qr_code", Arrays.asList(box(550, 1100, 150, 150, "img/qr.png")));
        d.put("text", Arrays.asList(text(50, 500, 650, 48, 1, 1, "#323232", "xigua_font", "西瓜海报"),
                text(50, 600, 650, 32, 2, 0, "#fc5164", "xigua_font", "点击文字即可编辑")));
        if (id.startsWith("2_")) {
            d.put("redpacket", Arrays.asList(box(300, 800, 150, 150, "img/redpacket.png")));
        }
        if (id.startsWith("4_")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                Map<String, Object> row = text(50, 800 + i * 60, 400, 28, 1, 0, "#323232", "", CARD_KEYS[i]);
                row.put("height", 48);
                row.put("type", i);
                rows.add(row);
            }
            d.put("vcard", rows);
        }
        return d;
    }

    /** Charges the amount plus the service fee, max(x * 1.02, x + 0.1), to the balance. */
    private Map<String, Object> createRedPocket(User user, Map<String, String> p) {
        BigDecimal amount = decimal(p.get("amount"));
        int count = intOf(p.get("count"), 0);
        if (amount == null || amount.signum() <= 0 || count <= 0) {
            return reply(41001, "缺少必要参数amount或count", null);
        }
        BigDecimal total = amount.multiply(new BigDecimal("1.02")).max(amount.add(new BigDecimal("0.1")))
                .setScale(2, RoundingMode.HALF_UP);
        if (user.balance.compareTo(total) < 0) {
            return reply(42001, "余额不足，请先充值", null);
        }
        user.balance = user.balance.subtract(total);
        String id = String.valueOf(nextId++);
        String url = base + "page/redpacket_" + id + ".html";
        user.created.add(0, map("redpacket_id", id, "redpacket_url", url, "count", count, "residue", count,
                "add_time", LocalDate.now(clock).format(DateTimeFormatter.ofPattern("MM-dd")), "amount", amount,
                "intro", p.get("intro"), "ad_img", p.get("ad_img"), "ad_img_url", p.get("ad_img_url")));
        return reply(0, "ok", map("redpacket_url", url, "redpacket_id", id));
    }

    /** A recharge order; it stays unpaid (state 1, waiting). */
    private Map<String, Object> order(User user, int type, String amountText) {
        BigDecimal amount = decimal(amountText);
        if (amount == null || amount.signum() <= 0) {
            return reply(41001, "缺少必要参数amount", null);
        }
        String orderId = "R" + (nextId++);
        user.recharges.add(0, map("order_id", orderId, "amount", amount.toPlainString(), "price", amount.toPlainString(),
                "add_time", System.currentTimeMillis() / 1000, "state", 1, "type", type));
        if (type == 2) {
            // Alipay's order string, as payV2 takes it, names the app and carries a signature.
            // This one holds only out_trade_no and total_amount, and the PayTask stub never reads
            // it.
            return reply(0, "ok", map("order_id", orderId, "order_info", "out_trade_no=" + orderId + "&total_amount=" + amount));
        }
        // WeChat Pay signs these fields with an MD5 over the sorted request fields and the
        // merchant's key. Here the sign is only the upper-case MD5 of the order id, and the appid
        // and partnerid are fixed text.
        return reply(0, "ok", map("appid", "wx5d7a1c0e3b9f2468", "partnerid", "1900000109", "prepayid", "wx" + orderId,
                "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().substring(0, 16),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", md5(orderId).toUpperCase()));
    }

    private Map<String, Object> withdraw(User user, int type, Map<String, String> p) {
        BigDecimal amount = decimal(p.get("amount"));
        if (amount == null || amount.signum() <= 0 || isEmpty(p.get("real_name"))
                || isEmpty(type == 2 ? p.get("account") : p.get("mobile"))) {
            return reply(41001, "缺少必要参数", null);
        }
        if (user.balance.compareTo(amount) < 0) {
            return reply(42001, "余额不足，无法提现", null);
        }
        user.balance = user.balance.subtract(amount);
        user.withdrawals.add(0, map("price", amount.toPlainString(), "amount", amount.toPlainString(),
                "add_time", System.currentTimeMillis() / 1000, "state", 1, "type", type));
        return reply(0, "ok", map("balance", user.balance));
    }

    /** Takes PNG and JPEG images only. */
    private Map<String, Object> upload(byte[] file) {
        boolean png = file != null && file.length > 8 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        boolean jpeg = file != null && file.length > 3 && (file[0] & 0xff) == 0xFF && (file[1] & 0xff) == 0xD8;
        if (!png && !jpeg) {
            return reply(50001, "只能上传图片", null);
        }
        String key = "uploads/" + (nextId++) + (png ? ".png" : ".jpg");
        uploads.put(key, file);
        return reply(0, "ok", map("key", base + key));
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private Map<String, Object> box(int x, int y, int w, int h, String img) {
        return map("x", x, "y", y, "width", w, "height", h, "url", base + img + "?w=" + w + "&h=" + h);
    }

    private static Map<String, Object> text(int x, int y, int w, int size, int line, int align, String color, String font, String text) {
        return map("x", x, "y", y, "width", w, "size", size, "line", line, "align", align, "color", color, "font", font, "text", text);
    }

    /** A solid PNG of the asked size (w, h), its colour taken from the name. */
    private static byte[] placeholder(String path, Map<String, String> params) throws IOException {
        int w = Math.max(1, Math.min(2000, intOf(params.get("w"), 64)));
        int h = Math.max(1, Math.min(2000, intOf(params.get("h"), 64)));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> reply(int errcode, String errstr, Object data) {
        Map<String, Object> reply = map("errcode", errcode, "errstr", errstr);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private void json(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return params;
    }

    /** Form fields go to params, file parts (those with a filename) to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            java.util.regex.Matcher field = java.util.regex.Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            String name = field.find() ? field.group(1) : "";
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int intOf(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
