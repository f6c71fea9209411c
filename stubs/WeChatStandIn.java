/*
 * Stand-in for WeChat's servers (api.weixin.qq.com and WeChat Pay's api.mch.weixin.qq.com), which can't be reached
 * here. It serves HTTPS on 127.0.0.1:443 for both hosts and answers only what this service calls, from the world in
 * its data file (world.json): access tokens, template messages, followers, mini program codes, web sign-in and
 * WeChat Pay v3 orders. It is a billing stand-in: no order is ever reported paid (trade_state stays NOTPAY).
 * Run: java -cp <the service's dependency classpath> stubs/WeChatStandIn.java stubs/world.json <keystore.p12> <password>
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChatStandIn {
    static JSONObject world;
    /** access token -> [appid, openid or null, expiry millis] */
    static final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    /** web refresh token -> [appid, openid] */
    static final Map<String, String[]> refreshTokens = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    static final AtomicLong msgIds = new AtomicLong(1000);

    public static void main(String[] args) throws Exception {
        world = JSON.parseObject(Files.readString(Path.of(args[0])));
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(args[1]), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", WeChatStandIn::handle);
        server.start();
        System.out.println("WeChat stand-in on https://127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) {
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            Object answer;
            if (path.startsWith("/v3/pay/")) {
                answer = pay(exchange, path, q, body);
            } else if (path.startsWith("/sns/")) {
                answer = sns(path, q);
            } else {
                answer = cgi(path, q, body);
            }
            int status = answer instanceof JSONObject && ((JSONObject) answer).containsKey("status")
                    ? (Integer) ((JSONObject) answer).remove("status") : 200;
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Object cgi(String path, Map<String, String> q, String body) throws Exception {
        if (path.equals("/cgi-bin/token")) {
            String appid = q.get("appid");
            if (!world.getJSONObject("apps").containsKey(appid)) {
                return error(40013, "invalid appid");
            }
            if (!world.getJSONObject("apps").getString(appid).equals(q.get("secret"))) {
                return error(40125, "invalid appsecret");
            }
            return issue(appid, null);
        }
        String appid = appOf(q.get("access_token"));
        if (appid == null) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        boolean official = appid.equals(world.getString("official"));
        switch (path) {
            case "/cgi-bin/message/template/send": {
                JSONObject message = JSON.parseObject(body);
                if (!official) {
                    return error(48001, "api unauthorized");
                }
                if (message.getString("template_id") == null || message.getString("template_id").isEmpty()) {
                    return error(40037, "invalid template_id");
                }
                if (follower(message.getString("touser")) == null) {
                    return error(43004, "require subscribe");
                }
                long msgid = msgIds.incrementAndGet();
                System.out.println("template message " + msgid + ": " + body);
                return new JSONObject().fluentPut("errcode", 0).fluentPut("errmsg", "ok").fluentPut("msgid", msgid);
            }
            case "/cgi-bin/user/get": {
                if (!official) {
                    return error(48001, "api unauthorized");
                }
                JSONObject data = new JSONObject().fluentPut("openid",
                        world.getJSONArray("followers").stream().map(f -> ((JSONObject) f).getString("openid")).toArray());
                int total = world.getJSONArray("followers").size();
                return new JSONObject().fluentPut("total", total).fluentPut("count", total).fluentPut("data", data);
            }
            case "/cgi-bin/user/info": {
                JSONObject follower = follower(q.get("openid"));
                if (!official || follower == null) {
                    return error(40003, "invalid openid");
                }
                return follower;
            }
            case "/wxa/getwxacodeunlimit": {
                JSONObject param = JSON.parseObject(body);
                String scene = param.getString("scene");
                if (scene == null || scene.isEmpty()) {
                    return error(40169, "invalid length for scene");
                }
                String page = param.getString("page") == null ? "pages/index/index" : param.getString("page");
                // Answers a plain QR code of the page and scene text, unlike WeChat, which returns
                // a mini program code image for them.
                return png(page + "?scene=" + scene);
            }
            default:
                return error(40066, "invalid url");
        }
    }

    /** web sign-in */
    static Object sns(String path, Map<String, String> q) {
        switch (path) {
            case "/sns/oauth2/access_token": {
                String appid = q.get("appid");
                if (!String.valueOf(q.get("secret")).equals(world.getJSONObject("apps").getString(appid))) {
                    return error(40125, "invalid appsecret");
                }
                JSONObject user = world.getJSONObject("codes").getJSONObject(q.get("code"));
                if (user == null || user.containsKey("used")) {
                    return error(40029, "invalid code");
                }
                user.put("used", true);
                String refreshToken = UUID.randomUUID().toString();
                refreshTokens.put(refreshToken, new String[] {appid, user.getString("openid")});
                return issue(appid, user.getString("openid")).fluentPut("refresh_token", refreshToken)
                        .fluentPut("openid", user.getString("openid")).fluentPut("scope", "snsapi_userinfo")
                        .fluentPut("unionid", user.getString("unionid"));
            }
            case "/sns/oauth2/refresh_token": {
                String[] owner = refreshTokens.get(q.get("refresh_token"));
                if (owner == null || !owner[0].equals(q.get("appid"))) {
                    return error(40030, "invalid refresh_token");
                }
                return issue(owner[0], owner[1]).fluentPut("refresh_token", q.get("refresh_token"))
                        .fluentPut("openid", owner[1]).fluentPut("scope", "snsapi_userinfo");
            }
            case "/sns/auth":
            case "/sns/userinfo": {
                Object[] token = tokens.get(String.valueOf(q.get("access_token")));
                if (token == null || (Long) token[2] < System.currentTimeMillis() || !String.valueOf(q.get("openid")).equals(token[1])) {
                    return error(40001, "invalid credential, access_token is invalid or not latest");
                }
                if (path.equals("/sns/auth")) {
                    return error(0, "ok");
                }
                for (Object code : world.getJSONObject("codes").values()) {
                    if (((JSONObject) code).getString("openid").equals(token[1])) {
                        return ((JSONObject) code).clone().fluentRemove("used");
                    }
                }
                return error(40003, "invalid openid");
            }
            default:
                return error(40066, "invalid url");
        }
    }

    /** WeChat Pay v3 */
    static JSONObject pay(HttpExchange exchange, String path, Map<String, String> q, String body) {
        String mchid = world.getString("mchid");
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        // Only the scheme prefix and the mchid inside the header are checked, and the signature is
        // never verified, unlike WeChat Pay, which rejects a request whose signature does not
        // verify.
        if (!authorization.startsWith("WECHATPAY2-SHA256-RSA2048 ") || !authorization.contains("mchid=\"" + mchid + "\"")) {
            return payError(401, "SIGN_ERROR", "签名错误");
        }
        if (path.equals("/v3/pay/transactions/jsapi")) {
            JSONObject order = JSON.parseObject(body);
            if (!mchid.equals(order.getString("mchid")) || !world.getJSONObject("apps").containsKey(order.getString("appid"))) {
                return payError(400, "PARAM_ERROR", "appid和mch_id不匹配");
            }
            JSONObject amount = order.getJSONObject("amount");
            JSONObject payer = order.getJSONObject("payer");
            if (amount == null || amount.getIntValue("total") <= 0 || payer == null || payer.getString("openid") == null
                    || order.getString("notify_url") == null || order.getString("notify_url").isEmpty()) {
                return payError(400, "PARAM_ERROR", "参数错误");
            }
            orders.put(order.getString("out_trade_no"), order);
            return new JSONObject().fluentPut("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
        }
        String orderNo = path.substring(path.lastIndexOf('/') + 1);
        JSONObject order = orders.get(orderNo);
        if (!path.startsWith("/v3/pay/transactions/out-trade-no/") || order == null || !mchid.equals(q.get("mchid"))) {
            return payError(404, "ORDER_NOT_EXIST", "订单不存在");
        }
        JSONObject amount = order.getJSONObject("amount");
        return new JSONObject().fluentPut("appid", order.getString("appid")).fluentPut("mchid", mchid)
                .fluentPut("out_trade_no", orderNo).fluentPut("trade_state", "NOTPAY").fluentPut("trade_state_desc", "订单未支付")
                .fluentPut("amount", new JSONObject().fluentPut("total", amount.getIntValue("total"))
                        .fluentPut("currency", amount.getString("currency")).fluentPut("payer_total", 0)
                        .fluentPut("payer_currency", amount.getString("currency")))
                .fluentPut("payer", order.getJSONObject("payer"));
    }

    static JSONObject issue(String appid, String openid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Object[] {appid, openid, System.currentTimeMillis() + 7200_000L});
        return new JSONObject().fluentPut("access_token", token).fluentPut("expires_in", 7200);
    }

    static String appOf(String token) {
        Object[] entry = token == null ? null : tokens.get(token);
        return entry == null || (Long) entry[2] < System.currentTimeMillis() ? null : (String) entry[0];
    }

    static JSONObject follower(String openid) {
        for (Object follower : world.getJSONArray("followers")) {
            if (((JSONObject) follower).getString("openid").equals(openid)) {
                return (JSONObject) follower;
            }
        }
        return null;
    }

    static byte[] png(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 430, 430);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static JSONObject error(int errcode, String errmsg) {
        return new JSONObject().fluentPut("errcode", errcode).fluentPut("errmsg", errmsg);
    }

    static JSONObject payError(int status, String code, String message) {
        return new JSONObject().fluentPut("status", status).fluentPut("code", code).fluentPut("message", message);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }
}
