package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import app.crypto.CryptoUtils;

/**
 * Stand-in for the app's API server (own code, not the real server): form POSTs under /api/, the
 * WeChat OAuth calls under /sns/oauth2/, plain pages under /Static/, uploads under /upload/ and
 * files with Range under /download/. State is kept in memory: users by phone, sessions, cars by
 * bluetoothId with their drivers, GPS state by IMEI, trips, fault reports, uploads and orders.
 * Member calls need a live session in the "authorization" header, else result "-1".
 */
public class ApiServer {

    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    public static class User {
        public String memberId, phone, nickName = "", sex = "保密", headPicture = "无", openId;
    }

    public static class Driver {
        public String connectId, memberId, role, addTime;
    }

    public static class Car {
        public String bluetoothId, deviceName = "我的爱车", modelName = "", imei = "无", bluetoothKey;
        public final List<Driver> drivers = new ArrayList<>();
    }

    public static class Gps {
        public String fortifyState = "0", electricState = "0", lockState = "0", sportState = "0";
        public String latitude = "30.27415", longitude = "120.15515", satellite = "8", softVersion = "GPS_VER_12";
        public String lastInstruct;
        /** Service validity: one year from the day the GPS was bound. */
        public String activationTime = LocalDate.now().toString(), offTime = LocalDate.now().plusYears(1).toString();
    }

    public static HttpServer server;
    public static final Map<String, User> users = new HashMap<>();
    public static final Map<String, String> sessions = new HashMap<>();
    public static final Map<String, String> codes = new HashMap<>();
    public static final List<String> oneTimeTokens = new ArrayList<>();
    public static final Map<String, Car> cars = new LinkedHashMap<>();
    public static final Map<String, Gps> gps = new HashMap<>();
    public static final Map<String, List<JSONObject>> tracks = new HashMap<>();
    public static final List<Map<String, String>> faultReports = new ArrayList<>();
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> orders = new ArrayList<>();
    public static int latestVersionCode = 2;
    public static int latestGpsVersion = 13;
    public static int counter = 1000;
    /** Downloads answer the whole file with 200, as a server without Range support does. */
    public static boolean ignoreRange;
    public static final Random random = new Random();

    /** Starts the server once per process (a second start in the same process keeps the first). */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            throw new IOException("port " + PORT + " is in use", e);
        }
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        files.put("app.apk", new byte[20 << 20]);
        byte[] firmware = new byte[5000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        files.put("firmware.bin", firmware);
        files.put("gps.bin", new byte[3000]);
    }

    public static synchronized void reset() {
        users.clear();
        sessions.clear();
        codes.clear();
        oneTimeTokens.clear();
        cars.clear();
        gps.clear();
        tracks.clear();
        faultReports.clear();
        orders.clear();
        latestVersionCode = 2;
        latestGpsVersion = 13;
        ignoreRange = false;
    }

    public static String next() {
        return String.valueOf(++counter);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A user with a live session: {memberId, sessionId}. */
    public static synchronized String[] login(String phone) {
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.memberId = next();
            user.phone = phone;
            users.put(phone, user);
        }
        String sessionId = "S" + next() + random.nextInt(100000);
        sessions.put(sessionId, user.memberId);
        return new String[]{user.memberId, sessionId};
    }

    public static User user(String memberId) {
        for (User user : users.values()) {
            if (user.memberId.equals(memberId)) {
                return user;
            }
        }
        return null;
    }

    /** A car owned by the member, with its owner connection. */
    public static synchronized Car addCar(String bluetoothId, String memberId) {
        Car car = new Car();
        car.bluetoothId = bluetoothId;
        Driver owner = new Driver();
        owner.connectId = next();
        owner.memberId = memberId;
        owner.role = "1";
        owner.addTime = now();
        car.drivers.add(owner);
        cars.put(bluetoothId, car);
        return car;
    }

    public static Driver driver(Car car, String memberId) {
        for (Driver d : car.drivers) {
            if (d.memberId.equals(memberId)) {
                return d;
            }
        }
        return null;
    }

    public static Object[] connection(String connectId) {
        for (Car car : cars.values()) {
            for (Driver d : car.drivers) {
                if (d.connectId.equals(connectId)) {
                    return new Object[]{car, d};
                }
            }
        }
        return null;
    }

    public static Car carByImei(String imei) {
        for (Car car : cars.values()) {
            if (car.imei.equals(imei)) {
                return car;
            }
        }
        return null;
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("result", "1").put("message", "操作成功");
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("result", "0").put("message", message);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), params, parts);
            } else {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("/Static/")) {
                StringBuilder html = new StringBuilder("<html><body><h3>" + path + "</h3><ul>");
                for (Map.Entry<String, String> e : params.entrySet()) {
                    html.append("<li>").append(e.getKey()).append(" = ").append(e.getValue()).append("</li>");
                }
                send(exchange, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/download/") || path.startsWith("/upload/")) {
                download(exchange, files.get(path.substring(path.lastIndexOf('/') + 1)));
                return;
            }
            JSONObject reply;
            synchronized (ApiServer.class) {
                reply = answer(path, params, parts, exchange.getRequestHeaders().getFirst("authorization"));
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JSONObject answer(String path, Map<String, String> p, Map<String, byte[]> parts, String auth) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "access_token":
                // Only the code is checked here. WeChat's real access_token call also requires
                // appid, secret and grant_type, and returns expires_in and scope, which this reply
                // leaves out.
                if (p.get("code") == null || p.get("code").isEmpty()) {
                    return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
                }
                return new JSONObject().put("access_token", "A" + p.get("code")).put("refresh_token", "R" + p.get("code")).put("openid", "O" + p.get("code"));
            case "refresh_token":
                // Unlike WeChat, no new refresh_token, expires_in or scope is returned. The openid
                // is the refresh token with its first letter dropped, so code "x1" gives refresh
                // token "Rx1" and openid "Ox1", matching what access_token returned. A request
                // without refresh_token fails with a 500 response rather than a WeChat errcode
                // JSON.
                return new JSONObject().put("access_token", "A" + p.get("refresh_token")).put("openid", "O" + p.get("refresh_token").substring(1));
            case "auth_code": {
                String token = "T" + random.nextInt(1000000);
                oneTimeTokens.add(token);
                return ok().put("apiCheckMessage", CryptoUtils.encrypt(token));
            }
            case "send_code": {
                if (!oneTimeTokens.remove(auth)) {
                    return fail("鉴权失败");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("phone"), code);
                System.out.println("stub: SMS code for " + p.get("phone") + " is " + code);
                return ok().put("message", "验证码已发送");
            }
            case "verify_code":
                return p.get("check") != null && p.get("check").equals(codes.get(p.get("phone"))) ? ok() : fail("验证码错误");
            case "login": {
                if (!oneTimeTokens.remove(auth)) {
                    return fail("鉴权失败");
                }
                if (p.get("check") == null || !p.get("check").equals(codes.remove(p.get("phone")))) {
                    return fail("验证码错误");
                }
                String[] login = login(p.get("phone"));
                return ok().put("memberId", login[0]).put("sessionId", login[1]);
            }
            case "test_login": {
                if (!"15500000000".equals(p.get("phone")) || !"123456".equals(p.get("check"))) {
                    return fail("验证码错误");
                }
                String[] login = login(p.get("phone"));
                return ok().put("memberId", login[0]).put("sessionId", login[1]);
            }
            case "check_phone":
                for (User user : users.values()) {
                    if (p.get("WeChatId") != null && p.get("WeChatId").equals(user.openId)) {
                        return ok().put("phone", user.phone);
                    }
                }
                return fail("未绑定手机号");
            case "wechat_login": {
                String[] login = login(p.get("phone"));
                users.get(p.get("phone")).openId = p.get("WeChatId");
                return ok().put("memberId", login[0]).put("sessionId", login[1]);
            }
            case "change_session": {
                if (auth == null || !p.get("memberId").equals(sessions.get(auth))) {
                    return new JSONObject().put("result", "-1").put("message", "登录已过期");
                }
                sessions.remove(auth);
                String sessionId = "S" + next() + random.nextInt(100000);
                sessions.put(sessionId, p.get("memberId"));
                return ok().put("sessionId", sessionId);
            }
            case "car_brand": {
                JSONArray list = new JSONArray();
                String[] brands = {"爱玛", "雅迪", "台铃", "小牛", "绿源", "新日", "Benz", "9号"};
                for (int i = 0; i < brands.length; i++) {
                    list.put(new JSONObject().put("modelName", brands[i]).put("modelId", String.valueOf(i + 1)));
                }
                return ok().put("modelList", list);
            }
            case "common_problem": {
                JSONArray list = new JSONArray();
                list.put(new JSONObject().put("questionId", "1").put("question", "蓝牙连接不上怎么办").put("answer", "请打开手机蓝牙并靠近车辆"));
                list.put(new JSONObject().put("questionId", "2").put("question", "如何绑定GPS").put("answer", "在车辆设置中扫描GPS设备上的二维码"));
                return ok().put("activityList", list);
            }
            case "software_version":
                return ok().put("softwareVersion", new JSONObject().put("versionCode", String.valueOf(latestVersionCode))
                        .put("upNews", "修复已知问题").put("downloadUrl", BASE + "/download/app.apk"));
            case "gps_version":
                return ok().put("hardwareVersion", new JSONObject().put("versionCode", String.valueOf(latestGpsVersion)));
            case "upgrade":
                // checkSum is the device's version plus 10001; no newer package, no address.
                if (Integer.parseInt(p.get("checkSum")) - 10001 >= latestGpsVersion) {
                    return fail("已是最新版本");
                }
                return ok().put("hardwareVersion", new JSONObject().put("downloadUrl", BASE + "/download/gps.bin"));
            case "pay_info": {
                JSONArray list = new JSONArray();
                list.put(new JSONObject().put("price", "16").put("payMessage", "1年流量"));
                list.put(new JSONObject().put("price", "32").put("payMessage", "2年流量"));
                list.put(new JSONObject().put("price", "56").put("payMessage", "3年流量"));
                return ok().put("payMessageList", list);
            }
        }
        String memberId = auth == null ? null : sessions.get(auth);
        if (memberId == null) {
            return new JSONObject().put("result", "-1").put("message", "登录已过期");
        }
        User user = user(memberId);
        Car car = p.get("bluetoothId") == null ? null : cars.get(p.get("bluetoothId"));
        switch (name) {
            case "user_info":
                return ok().put("memberMessage", new JSONObject().put("nickName", user.nickName).put("headPicture", user.headPicture)
                        .put("sex", user.sex).put("phone", user.phone));
            case "update_nick_name":
                user.nickName = p.get("value");
                return ok();
            case "update_user_info":
                if ("sex".equals(p.get("type"))) {
                    user.sex = p.get("value");
                } else {
                    user.headPicture = BASE + "/upload/" + p.get("value");
                }
                return ok();
            case "upload_head_picture":
            case "upload_picture": {
                byte[] file = parts.get("file");
                if (file == null || file.length == 0) {
                    return fail("上传失败");
                }
                String fileName = "F" + next() + ".jpg";
                files.put(fileName, file);
                return ok().put("fileName", fileName);
            }
            case "logout":
                sessions.values().removeIf(memberId::equals);
                return ok();
            case "equipment_list": {
                JSONArray list = new JSONArray();
                for (Car c : cars.values()) {
                    Driver d = driver(c, memberId);
                    if (d != null) {
                        list.put(new JSONObject().put("deviceName", c.deviceName).put("bluetoothId", c.bluetoothId)
                                .put("role", d.role).put("modelName", c.modelName));
                    }
                }
                return ok().put("equipmentList", list);
            }
            case "check_bind":
                return car == null ? ok() : fail("该车辆已被绑定");
            case "bind": {
                if (car != null) {
                    return fail("该车辆已被绑定");
                }
                car = addCar(p.get("bluetoothId"), memberId);
                car.deviceName = p.get("deviceName");
                car.modelName = p.get("modelName");
                return ok().put("connectId", car.drivers.get(0).connectId);
            }
            case "modify_key":
                car.bluetoothKey = p.get("bluetoothKey");
                return ok();
        }
        if (car != null && driver(car, memberId) == null && !"unbind_bluetooth".equals(name)) {
            return new JSONObject().put("result", "-3").put("message", "没有权限");
        }
        switch (name) {
            case "check_auth":
                return car == null ? new JSONObject().put("result", "-3").put("message", "没有权限") : ok();
            case "gps_device":
                return car != null && !car.imei.equals("无") ? ok().put("imei", car.imei) : fail("未绑定GPS");
            case "bound_car_info": {
                Driver d = driver(car, memberId);
                return ok().put("imei", car.imei)
                        .put("connectMessage", new JSONObject().put("connectId", d.connectId).put("role", d.role).put("addTime", d.addTime)
                                .put("bluetoothId", car.bluetoothId).put("deviceName", car.deviceName))
                        .put("equipmentMessage", new JSONObject().put("modelName", car.modelName));
            }
            case "bind_car":
                if (p.get("imei") == null || p.get("imei").length() != 15) {
                    return fail("IMEI有误");
                }
                if (carByImei(p.get("imei")) != null) {
                    return fail("该GPS已被绑定");
                }
                car.imei = p.get("imei");
                gps.put(car.imei, new Gps());
                return ok().put("message", "绑定成功");
            case "unbind_gps":
                car.imei = "无";
                return ok().put("message", "解绑成功");
            case "unbind_bluetooth":
                if (!"1".equals(driver(car, memberId).role)) {
                    return new JSONObject().put("result", "-3").put("message", "没有权限");
                }
                cars.remove(car.bluetoothId);
                return ok();
            case "car_model":
                car.modelName = p.get("modelName");
                return ok();
            case "connect_list": {
                JSONArray list = new JSONArray();
                for (Driver d : car.drivers) {
                    list.put(new JSONObject().put("phone", user(d.memberId).phone).put("role", d.role).put("connectId", d.connectId));
                }
                return ok().put("connectList", list);
            }
        }
        Object[] conn = p.get("connectId") == null ? null : connection(p.get("connectId"));
        switch (name) {
            case "rename_device":
                ((Car) conn[0]).deviceName = p.get("deviceName");
                return ok();
            case "unbind_remote_car":
                ((Car) conn[0]).drivers.remove(conn[1]);
                return ok();
            case "delete_driver":
                ((Car) conn[0]).drivers.remove(conn[1]);
                return ok().put("message", "删除成功");
            case "change_owner": {
                Object[] driver = connection(p.get("connectIdUser"));
                ((Driver) conn[1]).role = "2";
                ((Driver) driver[1]).role = "1";
                return ok().put("message", "已转让车主");
            }
            case "fault_report":
                faultReports.add(p);
                return ok();
            case "order_alipay":
                orders.add(p);
                return ok().put("orderString", "out_trade_no=" + next() + "&total_amount=" + p.get("totalAmount") + "&subject=" + p.get("subject") + "&body=" + p.get("body"));
            case "order_wechat":
                orders.add(p);
                // sign is the hex hashCode of totalAmount joined to imei, not a WeChat Pay
                // signature. Real signatures are an MD5 or HMAC-SHA256 over the sorted fields and
                // a merchant key.
                return ok().put("appid", "wx-stand-in").put("partnerid", "1900000109").put("prepayid", "wx" + next())
                        .put("noncestr", Integer.toHexString(random.nextInt())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("package", "Sign=WXPay").put("sign", Integer.toHexString((p.get("totalAmount") + p.get("imei")).hashCode()));
        }
        Gps state = p.get("imei") == null ? null : gps.get(p.get("imei"));
        switch (name) {
            case "reverse_geocode": {
                double lat = Double.parseDouble(p.get("lat"));
                double lon = Double.parseDouble(p.get("lon"));
                return ok().put("address", String.format("北纬%.4f 东经%.4f", lat, lon));
            }
            case "service_time":
                return state == null ? fail("未找到该GPS") : ok().put("activationTime", state.activationTime).put("offTime", state.offTime);
            case "track_list": {
                JSONArray list = new JSONArray();
                List<JSONObject> trips = tracks.get(p.get("imei"));
                if (trips != null) {
                    for (JSONObject trip : trips) {
                        if (trip.getString("startTime").startsWith(p.get("checkDate"))) {
                            list.put(trip);
                        }
                    }
                }
                return ok().put("data", list);
            }
        }
        if (state == null) {
            return fail("设备不存在");
        }
        switch (name) {
            case "device_state":
                return ok().put("locationTime", now()).put("stateTime", now()).put("latitude", state.latitude).put("longitude", state.longitude)
                        .put("voltage", "48.0").put("fortifyState", state.fortifyState).put("sportState", state.sportState)
                        .put("electricState", state.electricState).put("exElectricState", "0").put("lockState", state.lockState)
                        .put("automaticProtect", "0").put("satellite", state.satellite).put("gsm", "25");
            case "device_info":
                return ok().put("softVersion", state.softVersion);
            case "send_instruct": {
                state.lastInstruct = p.get("start") + ":" + p.get("instruct");
                switch (p.get("instruct")) {
                    case "00": state.fortifyState = "1"; break;
                    case "01": state.fortifyState = "0"; break;
                    case "02": state.electricState = "1"; break;
                    case "04": state.electricState = "0"; break;
                    case "05": state.lockState = "1"; break;
                }
                return ok().put("message", "指令已发送");
            }
        }
        return fail("未知接口 " + path);
    }

    static void download(HttpExchange exchange, byte[] data) throws IOException {
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        // Only the first byte position is read. "bytes=100-199" returns everything from 100 to the
        // end, labelled in Content-Range, where an HTTP server sends just the 100 bytes asked for.
        // A suffix range such as "bytes=-500" fails to parse and gets a 500 response instead of
        // the last 500 bytes.
        if (range != null && range.startsWith("bytes=") && !ignoreRange) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        // Only a start past the end gets 416. A start equal to the length gets an empty 206,
        // whereas HTTP counts a first byte at or beyond the length as unsatisfiable.
        if (from > data.length) {
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] rest = new byte[data.length - from];
        System.arraycopy(data, from, rest, 0, rest.length);
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        send(exchange, from > 0 ? 206 : 200, "application/octet-stream", rest);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Form fields into params, file parts into parts (by field name). */
    static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            if (headers.contains("filename=")) {
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
