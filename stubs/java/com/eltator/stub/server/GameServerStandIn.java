package com.eltator.stub.server;

import com.eltator.stub.server.StandInState.Account;
import com.eltator.stub.server.StandInState.Gift;
import com.eltator.stub.server.StandInState.Notice;
import com.eltator.stub.server.StandInState.Order;
import com.eltator.stub.server.StandInState.Session;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server (the SDK's backend is not rebuilt; this stands for it in tests and
 * in the example). An HttpServer on 127.0.0.1 answers the legacy do= calls on /api/sdk.php and
 * /api/datas.php, the v2 calls on /v2022/&lt;method&gt; (incl. initBefore and init), the reports on
 * /api/report.php and the ad reports on /api/sdk_up_data.php. Each answer is worked out from the
 * request and the state held in memory (StandInState): accounts exist only once registered or added
 * with addAccount, passwords are checked, sessions are issued and required, codes "sent" to a phone
 * are printed to stdout (no SMS is sent), orders stay unpaid until a test marks one paid.
 * The configurations (initBeforeData, initData, gameCss, personalCenter, announcements, vipRights,
 * vipThresholds, marqueeTitle) are public and mutable for tests.
 * Every report is answered with the anti-addiction verdict (antiOauth) of the player it names.
 * Test hooks: POST /test/markPaid (orderId), GET /test/lastCode?phone=, GET /test/requests, /test/reset.
 */
public final class GameServerStandIn {

    static final int E_PARAM = 30010001;
    static final int E_SESSION = 30010002;
    static final int E_SIGN = 30010003;
    static final int E_ACCOUNT = 30020001;
    static final int E_EXISTS = 30020002;
    static final int E_FORMAT = 30020003;
    static final int E_PHONE = 30020004;
    static final int E_NO_CODE = 30030003;
    static final int E_CODE = 30030004;
    static final int E_REALNAME = 30040001;
    static final int E_ORDER = 30050001;
    static final int E_STATE = 30060001;
    static final int E_UNKNOWN = 30090001;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String ALNUM = "abcdefghijkmnpqrstuvwxyz23456789";

    /** data of /v2022/initBefore: userOnceDetail, permissions, logoutDetail. */
    public final Map<String, Object> initBeforeData = new LinkedHashMap<>();
    /** data of /v2022/init: uiConfig, customer, voucherConfig. */
    public final Map<String, Object> initData = new LinkedHashMap<>();
    /** data of getGameCss: onkf, kfq, pyq, gzh, kft, download_url, game_url, onkf_unread, scanSwitch. */
    public final Map<String, Object> gameCss = new LinkedHashMap<>();
    /** data of loadPersonalCenterConfig: hdConfig (may be absent), uiConfigList. */
    public final Map<String, Object> personalCenter = new LinkedHashMap<>();
    /** Announcements, newest first: title, pushTime, url, content. */
    public final List<Map<String, Object>> announcements = new ArrayList<>();
    /** VIP rights: title, text, icon, desc, level (the VIP level that has it). */
    public final List<Map<String, Object>> vipRights = new ArrayList<>();
    /** Growth needed for VIP0, VIP1, ...; growth = paid yuan. */
    public final List<Integer> vipThresholds = new ArrayList<>();
    /** Text of the pay-page marquee; empty = none. */
    public String marqueeTitle;
    /** While true, /api/report.php answers 500 (the report store is down). */
    public volatile boolean refuseReports;

    private final HttpServer http;
    private StandInState state = new StandInState();
    private final List<String> requests = new ArrayList<>();

    private GameServerStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        defaults();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = any free port). */
    public static GameServerStandIn start(int port) {
        try {
            GameServerStandIn server = new GameServerStandIn(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- Java-side test hooks ----

    /** Marks an order paid, as the pay channel's notice would; false if no such order. */
    public synchronized boolean markPaid(String orderId) {
        Order o = state.orders.get(orderId);
        if (o == null) {
            return false;
        }
        if (!o.paid) {
            o.paid = true;
            o.payTime = System.currentTimeMillis();
        }
        return true;
    }

    /** Last code "sent" to the phone, null if none is pending. */
    public synchronized String lastCode(String phone) {
        return state.lastCodes.get(phone);
    }

    /** The parameters of each report received on /api/report.php. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(state.reports);
    }

    /** Received requests, one per line: "path do=..." (do= only on legacy calls). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Adds an account (phone may be null); returns its uid. */
    public synchronized long addAccount(String uname, String pwd, String phone) {
        return state.create(uname, pwd, phone, null).uid;
    }

    /** Adds a notice for one user (uname) or all users (null); returns its notice_id. */
    public synchronized String addNotice(String uname, String title, String url) {
        return state.addNotice(uname, "1", title, url).id;
    }

    /** Gives the user a code of the gift (the gift is created on first use); returns the code. */
    public synchronized String addGiftCode(String uname, String name, String content, String eDate) {
        Gift gift = null;
        for (Gift g : state.gifts) {
            if (g.name.equals(name)) {
                gift = g;
            }
        }
        if (gift == null) {
            gift = new Gift();
            gift.name = name;
            gift.content = content;
            gift.eDate = eDate;
            state.gifts.add(gift);
        }
        String code = state.randomText(ALNUM, 12).toUpperCase();
        gift.codes.put(uname, code);
        return code;
    }

    /** "realName idCard" recorded for the account, null if it is not verified (or unknown). */
    public synchronized String realNameOf(String uname) {
        Account acc = state.find(uname);
        return acc == null || acc.idCard == null ? null : acc.realName + " " + acc.idCard;
    }

    /** Forgets all accounts, sessions, codes, orders, notices, requests, and restores the configurations. */
    public synchronized void reset() {
        state = new StandInState();
        requests.clear();
        defaults();
    }

    private void defaults() {
        String base = url();
        initBeforeData.clear();
        initBeforeData.put("userOnceDetail", map("updateDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                "winSwitch", 1, "gameTitle", "用户协议与隐私政策",
                "gameText", "欢迎使用本游戏！请阅读并同意《用户服务协议》和《隐私政策》后开始游戏。",
                "gameText2", "您需同意《用户服务协议》和《隐私政策》才能继续使用。",
                "keyword", list(map("name", "《用户服务协议》", "url", base + "/xieyi.html"),
                        map("name", "《隐私政策》", "url", base + "/privacy.html"))));
        initBeforeData.put("permissions", list(
                map("dialog", map("title", "电话权限", "text", "用于识别设备，保障账号安全", "winSwitch", 1),
                        "permission", list("android.permission.READ_PHONE_STATE"), "winSwitch", 0),
                map("dialog", map("title", "存储权限", "text", "用于保存账号信息", "winSwitch", 1),
                        "permission", list("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), "winSwitch", 0)));
        initBeforeData.put("logoutDetail", map("winSwitch", 1, "gameTitle", "注销账号",
                "gameText", "注销后账号数据将被清除；注销期间再次登录即撤销注销。", "commitText", "注销申请已提交", "type", 0));
        initData.clear();
        initData.put("uiConfig", map("regHidden", 0, "onceLoginData", map("onceLoginStatus", 0),
                "passportCheck", 0, "passportCheckStr", "", "showBuoy", 1, "prepaidUrl", "", "scanSwitch", 0,
                "useMixSdk", 0, "mixSdkUrl", "", "checkUp", 0));
        initData.put("customer", map("onkf", base + "/kf.html", "kft", "", "pyqn", ""));
        initData.put("voucherConfig", map("use_voucher", 1));
        gameCss.clear();
        gameCss.putAll(map("onkf", base + "/kf.html", "kfq", "0", "pyq", "0", "gzh", "0", "kft", "0",
                "download_url", "", "game_url", "", "onkf_unread", 0, "scanSwitch", 0));
        personalCenter.clear();
        personalCenter.put("uiConfigList", list(map("label", "礼包", "icon", "", "url", base + "/page/gift.html?from=sdk"),
                map("label", "攻略", "icon", "", "url", base + "/page/guide.html?from=sdk")));
        announcements.clear();
        vipRights.clear();
        vipRights.add(map("title", "专属客服", "text", "VIP1及以上", "icon", "", "desc", "一对一客服服务", "level", 1));
        vipRights.add(map("title", "生日礼包", "text", "VIP2及以上", "icon", "", "desc", "生日当天领取礼包", "level", 2));
        vipRights.add(map("title", "充值返利", "text", "VIP3及以上", "icon", "", "desc", "每笔充值返还积分", "level", 3));
        vipThresholds.clear();
        vipThresholds.addAll(Arrays.asList(0, 100, 500, 2000, 10000));
        marqueeTitle = "";
    }

    // ---- transport ----

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();

        String get(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return null;
        }

        String need(String... names) {
            String v = get(names);
            if (v == null) {
                throw new Fail(E_PARAM, "缺少参数：" + names[0]);
            }
            return v;
        }
    }

    /** The picture a QR pay order's qrCode URL answers (a 2x2 PNG standing for the QR code). */
    private static final String QR_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAAAAABX3VL4AAAADElEQVR4nGNg+A+EAAYAAf+T0eSJAAAAAElFTkSuQmCC";

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/pay/") && path.endsWith("Qr")) {
            byte[] png = Base64.getDecoder().decode(QR_PNG);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        int status = 200;
        String answer;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            try {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.p);
                if (path.startsWith("/test/")) {
                    type = "text/plain; charset=utf-8";
                    answer = testHook(path, r);
                } else {
                    Object a = dispatch(path, r);
                    if (a == null) {
                        status = 404;
                        answer = "{\"ret\":0,\"msg\":\"no such api\",\"errorCode\":" + E_UNKNOWN + ",\"errorMessage\":\"no such api\"}";
                    } else {
                        answer = GSON.toJson(a);
                    }
                }
            } catch (Exception e) {
                status = 500;
                answer = "{\"ret\":0,\"msg\":\"" + e + "\"}";
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String testHook(String path, Req r) {
        switch (path) {
            case "/test/markPaid":
                return markPaid(r.get("orderId")) ? "ok" : "no such order";
            case "/test/lastCode":
                String code = lastCode(r.get("phone"));
                return code == null ? "" : code;
            case "/test/requests":
                return String.join("\n", requests);
            case "/test/reset":
                reset();
                return "ok";
            default:
                return null;
        }
    }

    /** One dispatcher: legacy do= calls, ad reports, reports, v2 calls. */
    private Object dispatch(String path, Req r) {
        boolean v2 = path.startsWith("/v2022/");
        try {
            try {
                decodeData(r);
            } finally {
                requests.add(path + (r.get("do") == null ? "" : " do=" + r.get("do")));
            }
            if (v2) {
                return v2(path.substring("/v2022/".length()), r);
            }
            switch (path) {
                case "/api/sdk.php":
                case "/api/datas.php":
                    return legacy(r.need("do"), r);
                case "/api/sdk_up_data.php":
                    return adReport(r.need("do"), r);
                case "/api/report.php":
                    if (refuseReports) {
                        throw new IllegalStateException("report store unavailable");
                    }
                    state.reports.add(new LinkedHashMap<>(r.p));
                    Map<String, Object> a = legacyOk("上报成功");
                    a.put("errorCode", 0);
                    a.put("data", map("received", state.reports.size(), "antiOauth", antiOauth(state.find(r.get("uname")))));
                    return a;
                default:
                    return null;
            }
        } catch (Fail f) {
            if (v2) {
                return map("errorCode", f.code, "errorMessage", f.getMessage());
            }
            return map("ret", 0, "msg", f.getMessage(), "errorCode", f.code, "errorMessage", f.getMessage());
        }
    }

    /** Encrypted requests carry data = Base64(JSON of the params) and sign = MD5(data). */
    private void decodeData(Req r) {
        String data = r.p.get("data");
        String sign = r.p.get("sign");
        if (data == null || sign == null) {
            return;
        }
        if (!sign.equalsIgnoreCase(md5(data))) {
            throw new Fail(E_SIGN, "签名错误");
        }
        JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonNull()) {
                r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
    }

    // ---- legacy API (answers {"ret":1,"msg":...,fields}) ----

    private Object legacy(String name, Req r) {
        String appid = r.get("appid");
        switch (name) {
            case "get_login_phone_code": {
                String phone = phone(r.need("phone"));
                state.sendCode(phone);
                Session s = state.newSession(null);
                s.phone = phone;
                Map<String, Object> a = legacyOk("验证码已发送");
                a.put("sessionid", s.id);
                return a;
            }
            case "check_login_phone_code": {
                Session s = state.sessions.get(r.need("phpsessid", "sessionid"));
                if (s == null || s.phone == null) {
                    throw new Fail(E_NO_CODE, "请先获取验证码");
                }
                Object[] login = phoneLogin(s, r.need("code"), appid);
                Account acc = s.account;
                Map<String, Object> a = legacyOk("登录成功");
                a.putAll(map("uname", acc.uname, "pwd", acc.pwd, "uid", String.valueOf(acc.uid), "sessionid", s.id,
                        "reg", login[0], "cancel_reset_login", login[1], "cancel_reset_msg", login[2],
                        "fcm", acc.realName == null ? "0" : "1", "age", age(acc),
                        "bindPhone", acc.phone == null ? 0 : 1, "phone", acc.phone == null ? "" : acc.phone));
                return a;
            }
            case "unlogin": {
                Session s = state.sessions.get(r.get("phpsessid", "sessionid"));
                if (s != null) {
                    state.sessions.remove(s.id);
                }
                return legacyOk("已退出登录");
            }
            case "fastreg": {
                // only proposes a free account: the quick-register view fills it in and "reg" creates it
                Map<String, Object> a = legacyOk("ok");
                a.put("data", map("uname", freeName(), "pwd", state.randomText(ALNUM, 8)));
                return a;
            }
            case "reg": {
                Account acc = register(r.need("uname"), r.need("pwd"), appid);
                Session s = state.newSession(acc);
                Map<String, Object> a = legacyOk("注册成功");
                a.putAll(map("errorCode", 0, "errorMessage", "注册成功", "sessionId", s.id,
                        "data", map("uname", acc.uname, "pwd", acc.pwd, "uid", String.valueOf(acc.uid))));
                return a;
            }
            case "getuuid": {
                List<Object> list = new ArrayList<>();
                for (Account acc : state.accounts) {
                    if (appid == null || acc.appids.isEmpty() || acc.appids.contains(appid)) {
                        list.add(map("u", acc.uname, "p", acc.pwd, "is_yyb", 0));
                    }
                }
                Map<String, Object> a = legacyOk("ok");
                a.put("data", list);
                return a;
            }
            case "searchUserByGame": {
                Map<String, Object> a = legacyOk("ok");
                List<Object> list = new ArrayList<>();
                for (Account acc : gameAccounts(r.need("userList"), appid)) {
                    list.add(map("uname", acc.uname));
                }
                a.put("data", list);
                return a;
            }
            case "checkBindPhones": {
                Account acc = owner(r, session(r));
                Map<String, Object> a = legacyOk(acc.phone == null ? "请先绑定手机" : "已绑定手机");
                a.put("code", acc.phone == null ? -16 : 1);
                return a;
            }
            case "getGameCss": {
                Map<String, Object> a = legacyOk("ok");
                a.put("data", copy(gameCss));
                return a;
            }
            case "setFcm": {
                Account acc = owner(r, session(r));
                realName(acc, r.need("idcard"), r.need("truename"));
                int age = age(acc);
                Map<String, Object> a = legacyOk("认证成功");
                a.put("code", 1);
                a.put("age", age);
                if (age < 18) {
                    a.put("playero", "dialog");
                    a.put("data_tips", map("msge", "您的账号为未成年人账号（" + age + "岁），游戏时间和充值将受防沉迷规定限制。",
                            "button", map("user_back", "我知道了")));
                } else {
                    a.put("playero", "");
                }
                return a;
            }
            case "bind_phone_code": {
                Session s = session(r);
                owner(r, s);
                String phone = freePhone(r.need("phone"), s.account);
                state.sendCode(phone);
                s.codePhones.put("bind", phone);
                return legacyOk("验证码已发送");
            }
            case "bind_phone": {
                Session s = session(r);
                Account acc = owner(r, s);
                String phone = s.codePhones.get("bind");
                if (phone == null) {
                    throw new Fail(E_NO_CODE, "请先获取验证码");
                }
                checkCode(phone, r.need("code"));
                freePhone(phone, acc);
                acc.phone = phone;
                s.codePhones.remove("bind");
                return legacyOk("绑定成功");
            }
            case "password": {
                Account acc = owner(r, session(r));
                if (!acc.pwd.equals(r.need("pwd"))) {
                    throw new Fail(E_ACCOUNT, "原密码错误");
                }
                acc.pwd = password(r.need("newpwd"));
                return legacyOk("密码修改成功");
            }
            case "getpwd_mobile_reset": {
                Session s = state.sessions.get(r.need("phpsessid", "sessionid"));
                Account acc = state.find(r.need("uname"));
                if (s == null || acc == null || s.account != acc
                        || !(s.verified.contains("reset") || s.verified.contains("phone"))) {
                    throw new Fail(E_STATE, "请先验证手机");
                }
                acc.pwd = password(r.need("newpwd"));
                state.endSessions(acc);
                return legacyOk("密码重置成功");
            }
            case "get_gg": {
                String uname = r.get("uname");
                String type = r.get("type");
                List<Object> list = new ArrayList<>();
                for (int i = state.notices.size() - 1; i >= 0; i--) {
                    Notice n = state.notices.get(i);
                    if ((n.uname == null || n.uname.equals(uname)) && (type == null || type.equals(n.type))) {
                        list.add(map("notice_id", n.id, "title", n.title, "URL", n.url,
                                "tdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(n.time)),
                                "read", uname != null && n.readBy.contains(uname) ? 1 : 0));
                    }
                }
                Map<String, Object> a = legacyOk("ok");
                a.put("data", list);
                return a;
            }
            case "notice_read": {
                String uname = r.need("uname");
                String id = r.need("notice_id");
                for (Notice n : state.notices) {
                    if (n.id.equals(id) && (n.uname == null || n.uname.equals(uname))) {
                        n.readBy.add(uname);
                        return legacyOk("已读");
                    }
                }
                throw new Fail(E_PARAM, "消息不存在");
            }
            case "gamecode": {
                Account acc = owner(r, session(r));
                List<Object> list = new ArrayList<>();
                for (Gift g : state.gifts) {
                    String code = g.codes.get(acc.uname);
                    list.add(map("name", g.name, "content", g.content, "e_date", g.eDate,
                            "code", code == null ? "" : code, "had", code == null ? 0 : 1));
                }
                Map<String, Object> a = legacyOk("ok");
                a.put("data", list);
                return a;
            }
            default:
                throw new Fail(E_UNKNOWN, "未知接口：" + name);
        }
    }

    /** Ad-report calls (install / game_reg / gdtRegPayNums). */
    private Object adReport(String name, Req r) {
        switch (name) {
            case "install":
                boolean first = state.installs.add(r.need("ext"));
                return legacyOk(first ? "激活已记录" : "设备已激活");
            case "game_reg":
                if (state.find(r.need("ext")) == null) {
                    throw new Fail(E_ACCOUNT, "账号不存在");
                }
                return legacyOk("注册已记录");
            case "gdtRegPayNums": {
                Order o = state.orders.get(r.need("ext"));
                if (o == null || !o.paid) {
                    throw new Fail(E_ORDER, "订单未支付");
                }
                Map<String, Object> a = legacyOk("付费已记录");
                a.put("data", map("money", money(o.amount)));
                return a;
            }
            default:
                throw new Fail(E_UNKNOWN, "未知接口：" + name);
        }
    }

    // ---- v2 API (answers {"errorCode":0,"errorMessage":...,"sessionId":...,"data":...}) ----

    private Object v2(String method, Req r) {
        String appid = r.get("appid");
        switch (method) {
            case "initBefore":
                return v2Ok("ok", null, copy(initBeforeData));
            case "init":
                return v2Ok("ok", null, copy(initData));
            case "loginByAccount": {
                Account acc = state.find(r.need("uname", "username"));
                if (acc == null || !acc.pwd.equals(r.need("pwd", "password"))) {
                    throw new Fail(E_ACCOUNT, "账号或密码错误");
                }
                Session s = state.newSession(acc);
                return loginAnswer(s, 0, cancelDeletion(acc), appid);
            }
            case "loginByOnceLogin": {
                r.need("processId");
                String token = r.need("token");
                String phone = token.matches("onelogin-1\\d{10}") ? token.substring("onelogin-".length()) : null;
                if (phone == null) {
                    throw new Fail(E_ACCOUNT, "一键登录校验失败，请使用其他方式登录");
                }
                Account acc = state.byPhone(phone);
                int reg = 0;
                if (acc == null) {
                    acc = state.create(freeName(phone), state.randomText(ALNUM, 8), phone, appid);
                    reg = 1;
                }
                return loginAnswer(state.newSession(acc), reg, cancelDeletion(acc), appid);
            }
            case "get_login_phone_code": {
                String phone = phone(r.need("phone"));
                state.sendCode(phone);
                Session s = state.newSession(null);
                s.phone = phone;
                return v2Ok("验证码已发送", s, null);
            }
            case "check_login_phone_code": {
                Session s = state.sessions.get(r.need("sessionid", "sessionId"));
                if (s == null || s.phone == null || !s.phone.equals(r.need("phone"))) {
                    throw new Fail(E_NO_CODE, "请先获取验证码");
                }
                Object[] login = phoneLogin(s, r.need("code"), appid);
                return loginAnswer(s, (Integer) login[0], (String) login[2], appid);
            }
            case "filterAccountList": {
                List<Object> list = new ArrayList<>();
                for (Account acc : gameAccounts(r.need("userList"), appid)) {
                    list.add(map("u", acc.uname, "p", "", "is_yyb", 0));
                }
                return v2Ok("ok", null, map("userList", list));
            }
            case "checkAccountHasPhone": {
                Account acc = state.find(r.need("account"));
                if (acc == null) {
                    throw new Fail(E_ACCOUNT, "账号不存在");
                }
                return v2Ok("ok", null, map("phone", acc.phone == null ? "" : acc.phone));
            }
            case "loadRandomAccount":
                return v2Ok("ok", null, map("uname", freeName(), "pwd", state.randomText(ALNUM, 8)));
            case "register": {
                Account acc = register(r.need("uname", "username"), r.need("pwd", "password"), appid);
                Session s = state.newSession(acc);
                return v2Ok("注册成功", s, map("uname", acc.uname, "uid", String.valueOf(acc.uid)));
            }
            case "resetSendCode": {
                Account acc = state.find(r.need("account", "phone"));
                if (acc == null) {
                    throw new Fail(E_ACCOUNT, "账号不存在");
                }
                if (acc.phone == null) {
                    throw new Fail(E_PHONE, "该账号未绑定手机，请联系客服");
                }
                state.sendCode(acc.phone);
                Session s = state.newSession(acc);
                s.phone = acc.phone;
                s.codePhones.put("reset", acc.phone);
                return v2Ok("验证码已发送至" + mask(acc.phone), s, null);
            }
            case "resetVerifyCode": {
                Session s = state.sessions.get(r.need("sessionId", "sessionid"));
                if (s == null || s.codePhones.get("reset") == null) {
                    throw new Fail(E_NO_CODE, "请先获取验证码");
                }
                checkCode(s.codePhones.get("reset"), r.need("code"));
                state.sessions.remove(s.id);
                Session verified = state.newSession(s.account);
                verified.verified.add("reset");
                return v2Ok("验证成功", verified, null);
            }
            case "resetPassword": {
                Session s = state.sessions.get(r.need("sessionId", "sessionid"));
                if (s == null || !s.verified.contains("reset")) {
                    throw new Fail(E_STATE, "请先验证手机");
                }
                s.account.pwd = password(r.need("newPassword", "pwd"));
                state.endSessions(s.account);
                return v2Ok("密码重置成功", null, null);
            }
            case "accountFcm": {
                Session s = session(r);
                Account acc = owner(r, s);
                realName(acc, r.need("idCard"), r.need("realName"));
                return v2Ok("认证成功", s, map("age", age(acc), "adult", age(acc) >= 18));
            }
            case "accountUpgrade": {
                Session s = session(r);
                Account acc = owner(r, s);
                if (!s.verified.contains("5")) {
                    throw new Fail(E_STATE, "请先验证手机");
                }
                String newName = userName(r.need("newAccount"));
                if (state.find(newName) != null) {
                    throw new Fail(E_EXISTS, "账号已存在");
                }
                String newPwd = password(r.need("newPassword"));
                s.verified.remove("5");
                acc.uname = newName;
                acc.pwd = newPwd;
                acc.upgraded = true;
                state.endSessions(acc);
                return v2Ok("账号升级成功", null, map("uname", acc.uname, "uid", String.valueOf(acc.uid)));
            }
            case "bingPhone":
            case "bindPhone": {
                Session s = session(r);
                Account acc = owner(r, s);
                String phone = phone(r.need("phone"));
                if (!s.verified.contains("4:" + phone)) {
                    throw new Fail(E_STATE, "请先验证新手机号");
                }
                if (acc.phone != null && !s.verified.contains("3")) {
                    throw new Fail(E_STATE, "请先验证原手机号");
                }
                freePhone(phone, acc);
                acc.phone = phone;
                s.verified.remove("4:" + phone);
                s.verified.remove("3");
                return v2Ok("绑定成功", s, map("phone", phone));
            }
            case "sendVerifyCode":
            case "bindPhoneSendCode": {
                Session s = session(r);
                Account acc = owner(r, s);
                String type = r.need("type");
                String phone = r.get("phone");
                if (phone != null) {
                    phone = freePhone(phone, acc);
                } else if ((phone = acc.phone) == null) {
                    throw new Fail(E_PHONE, "该账号未绑定手机");
                }
                state.sendCode(phone);
                s.codePhones.put(type, phone);
                return v2Ok("验证码已发送至" + mask(phone), s, null);
            }
            case "checkVerifyCode":
            case "bindPhoneVerifyCode": {
                Session s = session(r);
                String type = r.need("type");
                String phone = r.get("phone") != null ? r.get("phone") : s.codePhones.get(type);
                if (phone == null || !phone.equals(s.codePhones.get(type))) {
                    throw new Fail(E_NO_CODE, "请先获取验证码");
                }
                checkCode(phone, r.need("code"));
                s.codePhones.remove(type);
                s.verified.add(type);
                s.verified.add(type + ":" + phone);
                return v2Ok("验证成功", s, null);
            }
            case "modifyPassword": {
                Session s = session(r);
                Account acc = owner(r, s);
                String old = r.get("oldPwd");
                if (old == null) {
                    if (!s.verified.contains("2")) {
                        throw new Fail(E_STATE, "请输入原密码或先验证手机");
                    }
                } else if (!old.equals(acc.pwd)) {
                    throw new Fail(E_ACCOUNT, "原密码错误");
                }
                acc.pwd = password(r.need("newPwd"));
                s.verified.remove("2");
                return v2Ok("修改密码成功", s, null);
            }
            case "deleteAccount": {
                Session s = session(r);
                Account acc = owner(r, s);
                if (acc.idCard == null) {
                    throw new Fail(E_REALNAME, "账号未实名认证，无法注销");
                }
                if (!acc.idCard.equalsIgnoreCase(r.need("idCard")) || !acc.realName.equals(r.need("realName"))) {
                    throw new Fail(E_REALNAME, "身份信息与实名信息不一致");
                }
                acc.deleting = true;
                state.endSessions(acc);
                return v2Ok("注销申请已提交", null, null);
            }
            case "loadVipInfo": {
                Session s = session(r);
                return v2Ok("ok", s, vip(owner(r, s)));
            }
            case "loadVipRights": {
                Session s = session(r);
                int level = vipLevel(owner(r, s));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> right : vipRights) {
                    Map<String, Object> item = new LinkedHashMap<>(right);
                    item.put("status", String.valueOf(((Number) right.get("level")).intValue() <= level));
                    list.add(item);
                }
                return v2Ok("ok", s, list);
            }
            case "loadAnnouncement": {
                int page = Math.max(1, Integer.parseInt(r.need("page")));
                int size = Math.max(1, Integer.parseInt(r.need("pageSize", "size")));
                int from = Math.min(announcements.size(), (page - 1) * size);
                return v2Ok("ok", null, copy(announcements.subList(from, Math.min(announcements.size(), from + size))));
            }
            case "loadPersonalCenterConfig":
                return v2Ok("ok", null, copy(personalCenter));
            case "loadRechargeRecord": {
                Session s = session(r);
                Account acc = owner(r, s);
                long start = Long.parseLong(r.need("startTime", "start", "beginTime")) * 1000;
                long end = Long.parseLong(r.need("endTime", "end")) * 1000;
                List<Object> records = new ArrayList<>();
                double total = 0;
                for (Order o : state.orders.values()) {
                    if (o.paid && o.account == acc && o.payTime >= start && o.payTime <= end
                            && (appid == null || appid.equals(o.appid))) {
                        records.add(0, map("productName", o.productName, "money", money(o.amount),
                                "payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.payTime))));
                        total += o.amount;
                    }
                }
                return v2Ok("ok", s, map("recordList", records, "payTotal", money(total)));
            }
            case "requestWapPayment":
                return pay(r, appid);
            case "query": {
                Order o = state.orders.get(r.need("orderId"));
                if (o == null) {
                    throw new Fail(E_ORDER, "订单不存在");
                }
                return v2Ok(o.paid ? "支付成功" : "订单未支付", null, map("success", o.paid, "orderId", o.orderId));
            }
            case "loadMarquee":
                return v2Ok("ok", null, marqueeTitle == null || marqueeTitle.isEmpty() ? null : map("title", marqueeTitle));
            default:
                throw new Fail(E_UNKNOWN, "未知接口：" + method);
        }
    }

    private Object pay(Req r, String appid) {
        Session s = session(r);
        Account acc = owner(r, s);
        String type = r.need("paymentType");
        if (!Arrays.asList("wxQr", "wxWap", "aliQr", "aliApp", "aliWap", "wap_xw", "heepay_alipay", "alipay_aop", "aliHbApp").contains(type)) {
            throw new Fail(E_PARAM, "不支持的支付方式");
        }
        String orderId = r.need("orderId");
        if (state.orders.containsKey(orderId)) {
            throw new Fail(E_ORDER, "订单号已存在");
        }
        double price;
        try {
            price = Double.parseDouble(r.need("price"));
        } catch (NumberFormatException e) {
            throw new Fail(E_PARAM, "金额错误");
        }
        if (price <= 0) {
            throw new Fail(E_PARAM, "金额错误");
        }
        double amount = price;
        String voucher = r.get("voucherCode");
        if (voucher != null) {
            amount = price - voucherMoney(r.get("payParams"), voucher, price);
        }
        Order o = new Order();
        o.orderId = orderId;
        o.account = acc;
        o.appid = appid;
        o.productName = r.get("productName");
        o.paymentType = type;
        o.voucherCode = voucher;
        o.hb = r.get("hb");
        o.payParams = r.get("payParams");
        o.price = price;
        o.amount = Math.max(0.01, amount);
        o.createTime = System.currentTimeMillis();
        state.orders.put(orderId, o);
        String page = url() + "/pay/" + type + "?orderId=" + orderId + "&amount=" + money(o.amount);
        Map<String, Object> data = new LinkedHashMap<>();
        if (type.endsWith("Qr")) {
            data.put("qrCode", page);
        } else if (Arrays.asList("aliApp", "alipay_aop", "aliHbApp").contains(type)) {
            data.put("appInfo", "out_trade_no=\"" + orderId + "\"&subject=\"" + o.productName
                    + "\"&total_fee=\"" + money(o.amount) + "\"");
        } else {
            data.put("payUrl", page);
        }
        return v2Ok("下单成功", s, data);
    }

    /** Money of the voucher with this code among the vouchers of the pay params (TWPayParams.voucher). */
    private double voucherMoney(String payParams, String code, double price) {
        if (payParams != null) {
            JsonObject params = JsonParser.parseString(payParams).getAsJsonObject();
            JsonArray vouchers = params.has("voucher") && params.get("voucher").isJsonArray() ? params.getAsJsonArray("voucher") : new JsonArray();
            for (JsonElement e : vouchers) {
                JsonObject v = e.getAsJsonObject();
                if (v.has("code") && code.equals(v.get("code").getAsString())) {
                    double min = v.has("minOrderMoney") ? v.get("minOrderMoney").getAsDouble() : 0;
                    if (price < min) {
                        throw new Fail(E_ORDER, "订单金额未满" + money(min) + "，代金券不可用");
                    }
                    return v.has("money") ? v.get("money").getAsDouble() : 0;
                }
            }
        }
        throw new Fail(E_ORDER, "代金券不可用");
    }

    // ---- shared rules ----

    private Session session(Req r) {
        Session s = state.sessions.get(r.get("sessionid", "sessionId", "phpsessid"));
        if (s == null || s.account == null) {
            throw new Fail(E_SESSION, "登录已失效，请重新登录");
        }
        return s;
    }

    /** The session's account; a uname/uid sent with the request must be that account's. */
    private Account owner(Req r, Session s) {
        Account acc = s.account;
        String uname = r.get("uname", "username");
        String uid = r.get("uid", "userid");
        if ((uname != null && !uname.equals(acc.uname) && !uname.equals(acc.phone))
                || (uid != null && !uid.equals(String.valueOf(acc.uid)))) {
            throw new Fail(E_SESSION, "账号与登录状态不符，请重新登录");
        }
        return acc;
    }

    /** Checks the code of a phone-code session and signs it in (creating the account of a new phone). */
    private Object[] phoneLogin(Session s, String code, String appid) {
        checkCode(s.phone, code);
        Account acc = state.byPhone(s.phone);
        int reg = 0;
        if (acc == null) {
            acc = state.create(freeName(s.phone), state.randomText(ALNUM, 8), s.phone, appid);
            reg = 1;
        }
        s.account = acc;
        s.verified.add("phone");
        String cancel = cancelDeletion(acc);
        if (appid != null) {
            acc.appids.add(appid);
        }
        return new Object[]{reg, cancel == null ? 0 : 1, cancel == null ? "" : cancel};
    }

    private Map<String, Object> loginAnswer(Session s, int reg, String cancelMsg, String appid) {
        Account acc = s.account;
        if (appid != null) {
            acc.appids.add(appid);
        }
        int age = age(acc);
        return v2Ok("登录成功", s, map("uname", acc.uname, "pwd", acc.pwd, "uid", acc.uid,
                "cancelResetLogin", cancelMsg == null ? 0 : 1, "cancelResetMsg", cancelMsg == null ? "" : cancelMsg,
                "adult", acc.idCard != null && age >= 18, "reg", reg, "upgrade", acc.upgraded,
                "fcm", acc.idCard == null ? "0" : "1", "age", age,
                "bindPhone", acc.phone == null ? 0 : 1, "phone", acc.phone == null ? "" : acc.phone));
    }

    /**
     * Anti-addiction verdict of a heartbeat (null = none): a player without real name must verify;
     * a verified minor is told of the play limits.
     */
    private static Map<String, Object> antiOauth(Account acc) {
        if (acc == null || (acc.idCard != null && age(acc) >= 18)) {
            return null;
        }
        if (acc.idCard == null) {
            return map("msg", "根据国家相关规定，游戏用户需完成实名认证后才能继续游戏。", "nameFcm", "去实名认证",
                    "userLogout", "切换账号", "appLogout", "退出游戏");
        }
        return map("msg", "您为未成年人账号（" + age(acc) + "岁），游戏时间将受防沉迷规定限制。", "userBack", "继续游戏",
                "userLogout", "切换账号", "appLogout", "退出游戏");
    }

    /** A login during a pending deletion cancels it; returns the message, or null. */
    private String cancelDeletion(Account acc) {
        if (!acc.deleting) {
            return null;
        }
        acc.deleting = false;
        return "您的账号处于注销期，本次登录已撤销注销申请";
    }

    private Account register(String uname, String pwd, String appid) {
        userName(uname);
        password(pwd);
        if (state.find(uname) != null) {
            throw new Fail(E_EXISTS, "账号已存在");
        }
        return state.create(uname, pwd, null, appid);
    }

    /** The accounts of this game among a JSON list [{"uname":...},...]. */
    private List<Account> gameAccounts(String userList, String appid) {
        List<Account> found = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(userList).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Account acc = o.has("uname") ? state.find(o.get("uname").getAsString()) : null;
            if (acc != null && (appid == null || acc.appids.isEmpty() || acc.appids.contains(appid)) && !found.contains(acc)) {
                found.add(acc);
            }
        }
        return found;
    }

    private void realName(Account acc, String idCard, String name) {
        if (!idCard.matches("\\d{17}[0-9Xx]") || birth(idCard) == null) {
            throw new Fail(E_REALNAME, "身份证号码格式错误");
        }
        if (name.trim().length() < 2) {
            throw new Fail(E_REALNAME, "请输入真实姓名");
        }
        if (acc.idCard != null && !acc.idCard.equalsIgnoreCase(idCard)) {
            throw new Fail(E_REALNAME, "该账号已实名认证");
        }
        acc.idCard = idCard.toUpperCase();
        acc.realName = name.trim();
    }

    private static Calendar birth(String idCard) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(idCard.substring(6, 14)));
            return c.after(Calendar.getInstance()) || c.get(Calendar.YEAR) < 1900 ? null : c;
        } catch (Exception e) {
            return null;
        }
    }

    /** Age from the id card's birth date; 0 when not verified. */
    private static int age(Account acc) {
        Calendar b = acc.idCard == null ? null : birth(acc.idCard);
        if (b == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    private int vipLevel(Account acc) {
        double growth = state.paidTotal(acc);
        int level = 0;
        for (int i = 0; i < vipThresholds.size(); i++) {
            if (growth >= vipThresholds.get(i)) {
                level = i;
            }
        }
        return level;
    }

    private Map<String, Object> vip(Account acc) {
        int growth = (int) state.paidTotal(acc);
        int level = vipLevel(acc);
        boolean top = level + 1 >= vipThresholds.size();
        int cur = vipThresholds.get(level);
        int next = top ? cur : vipThresholds.get(level + 1);
        return map("points", growth, "vipName", "VIP" + level, "vipNextLevel", "VIP" + (top ? level : level + 1),
                "vipUpNeed", top ? 0 : next - growth, "bar", top ? 1f : (float) (growth - cur) / (next - cur),
                "pointsDesc", url() + "/vip/points.html", "vipDesc", url() + "/vip/rules.html");
    }

    private void checkCode(String phone, String code) {
        if (!state.lastCodes.containsKey(phone)) {
            throw new Fail(E_NO_CODE, "请先获取验证码");
        }
        if (!state.useCode(phone, code)) {
            throw new Fail(E_CODE, "验证码错误");
        }
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(E_FORMAT, "请输入正确的手机号");
        }
        return phone;
    }

    /** A valid phone not bound to another account than acc. */
    private String freePhone(String phone, Account acc) {
        Account holder = state.byPhone(phone(phone));
        if (holder != null && holder != acc) {
            throw new Fail(E_PHONE, "该手机号已绑定其他账号");
        }
        return phone;
    }

    private static String userName(String uname) {
        if (!uname.matches("[A-Za-z0-9_]{6,20}")) {
            throw new Fail(E_FORMAT, "账号须为6-20位字母、数字或下划线");
        }
        return uname;
    }

    private static String password(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 20 || pwd.contains(" ")) {
            throw new Fail(E_FORMAT, "密码须为6-20位且不含空格");
        }
        return pwd;
    }

    /** A user name nobody has yet (for random accounts and new phone accounts). */
    private String freeName(String... preferred) {
        if (preferred.length > 0 && state.find(preferred[0]) == null) {
            return preferred[0];
        }
        String name;
        do {
            name = "tw" + state.randomText("0123456789", 8);
        } while (state.find(name) != null);
        return name;
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private static Map<String, Object> legacyOk(String msg) {
        return map("ret", 1, "msg", msg);
    }

    private static Map<String, Object> v2Ok(String msg, Session s, Object data) {
        Map<String, Object> a = map("errorCode", 0, "errorMessage", msg);
        if (s != null) {
            a.put("sessionId", s.id);
        }
        if (data != null) {
            a.put("data", data);
        }
        return a;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** A deep copy, so an answer never shares (or lets a test change) the configuration afterwards. */
    private static Object copy(Object value) {
        return JsonParser.parseString(GSON.toJson(value));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
