// Stand-in for the venue server (场所服务器), which cannot be had: a small working server on the
// JDK's HttpServer and fastjson, listening on 127.0.0.1 only. It loads the venue's data from a
// JSON file (stubs/venue-data.json), answers POST /api/<method> from that data and the request,
// and keeps changes in memory. Tests start it in-process; `main` runs it on its own.
// Push notices go through an in-process MQTT broker (moquette) on 127.0.0.1, port = HTTP port - 260
// (18090 -> 17830). GET /pages/oauth/scanregdevice/index stands in for the mini-program page that a
// manager opens by scanning a device's registration QR: it registers the device and pushes
// {"type":"regDevice","Mac":..} on the query's Topic.
package venueserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class VenueServer {
    private final HttpServer server;
    private final Server broker = new Server();                     // 推送用的 MQTT 服务器
    private final JSONObject data;                                  // 场所数据（内存中，修改不写回文件）
    private final Map<String, Session> sessions = new HashMap<>();  // Token -> 设备签到会话

    // 一次设备签到：设备，以及在该设备上登录的服务员
    private static class Session {
        JSONObject device;
        JSONObject clerk;
    }

    private VenueServer(int port, String dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Feature.OrderedField);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(pushPort()));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(props));
        server.start();
    }

    public static VenueServer start(int port, String dataFile) throws IOException {
        return new VenueServer(port, dataFile);
    }

    public void stop() {
        server.stop(0);
        broker.stopServer();
    }

    // MQTT 推送端口：HTTP 端口 - 260
    public int pushPort() {
        return server.getAddress().getPort() - 260;
    }

    // 从服务器向某主题推送一条消息（QoS 1，保留在主题上，稍后订阅的设备也能收到）
    public void publish(String topic, String json) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(true)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "venueserver");
    }

    // 用法: VenueServer [端口 18090] [数据文件 stubs/venue-data.json]
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        String dataFile = args.length > 1 ? args[1] : "stubs/venue-data.json";
        start(port, dataFile);
        System.out.println("venue server stand-in: http://127.0.0.1:" + port + "/ (" + dataFile + "), push tcp://127.0.0.1:" + (port - 260));
    }

    // ---- 供测试在进程内修改数据 ----

    public synchronized void setRoomState(String rId, String state) {
        JSONObject room = find(data.getJSONArray("Rooms"), "R_ID", rId);
        room.put("State", state);
        room.put("R_RowVer", String.valueOf(Integer.parseInt(room.getString("R_RowVer")) + 1));
    }

    // 场所是否要求设备定位签到
    public synchronized void setNeedLocate(String needLocate) {
        data.put("NeedLocate", needLocate);
    }

    // 停用一台已登记的设备
    public synchronized void stopDevice(String mac) {
        find(data.getJSONArray("Devices"), "Mac", mac).put("StopFlag", "1");
    }

    // 登记一台设备（测试机的 Mac 随机器而变）；rId 为空表示不绑定房台
    public synchronized void registerDevice(String mac, String type, String rId) {
        JSONObject device = device(mac);
        device.put("GDL_Type", type);
        device.put("R_ID", rId == null ? "" : rId);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/")) {
            send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + data.getJSONObject("Current").getString("Name") + "</title></head><body>"
                    + "<h3>" + data.getJSONObject("Current").getString("Name") + "</h3>"
                    + "<p>场所服务器替身。场所网页应用属于场所服务器，这里不重建，只有这个占位页。</p>"
                    + "</body></html>");
            return;
        }
        if (path.equals("/pages/oauth/scanregdevice/index")) {
            scanRegDevice(ex);
            return;
        }
        if (!path.startsWith("/api/")) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found");
            return;
        }
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
            reply = call(path.substring("/api/".length()), req, sessions.get(ex.getRequestHeaders().getFirst("Token")));
        } catch (Exception e) {
            reply = fail("500", "服务器错误: " + e);
        }
        send(ex, 200, "application/json; charset=UTF-8", reply.toJSONString());
    }

    private JSONObject call(String method, JSONObject req, Session session) {
        if (method.equals("deviceLogin")) return deviceLogin(req);
        if (method.equals("createDevice")) return createDevice(req);
        if (method.equals("oauthMiniQR")) return oauthMiniQR(req);
        if (session == null) return fail("-2", "未登录");
        JSONObject r = ok();
        switch (method) {
            case "updateDevice": {
                JSONObject device = find(data.getJSONArray("Devices"), "Mac", req.getString("GDL_MacNo"));
                if (device == null) return fail("1", "设备未注册");
                device.put("GDL_Type", req.getString("GDL_Type"));
                return r;
            }
            case "getSysPara": {
                JSONArray list = new JSONArray();
                String spId = req.getString("SP_ID");
                for (Map.Entry<String, Object> e : data.getJSONObject("SysPara").entrySet()) {
                    if (spId == null || spId.isEmpty() || spId.equals(e.getKey())) {
                        JSONObject item = new JSONObject(true);
                        item.put("SP_ID", e.getKey());
                        item.put("SP_Value", e.getValue());
                        item.put("SP_StopFlag", "0");
                        list.add(item);
                    }
                }
                r.put("data", list);
                return r;
            }
            case "coreUIList": {
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("Themes")) {
                    JSONObject theme = (JSONObject) o;
                    if (theme.getString("MODULE_ID").equals(req.getString("MODULE_ID"))) list.add(theme);
                }
                r.put("data", list);
                return r;
            }
            case "rewardQrGet":
                r.put("RewardQR", data.getString("RewardQR") + "?CS_ID=" + data.getJSONObject("Current").getString("ID")
                        + "&R_ID=" + session.device.getString("R_ID"));
                r.put("C_DaShangQR", session.clerk == null ? "" : session.clerk.getString("DaShangQR"));
                return r;
            case "getRoomRegion":
                r.put("data", data.getJSONArray("RoomRegions"));
                return r;
            case "getRoomType":
                r.put("data", data.getJSONArray("RoomTypes"));
                return r;
            case "getFoodMenu":
                r.put("data", data.getJSONArray("FoodMenus"));
                return r;
            case "getSystemFoodList": {
                // FT_Flag、FD_StopFlag 为空表示不过滤；size 为返回的最多条数
                String ftFlag = req.getString("FT_Flag");
                List<Integer> stopFlags = req.containsKey("FD_StopFlag") ? req.getJSONArray("FD_StopFlag").toJavaList(Integer.class) : null;
                int size = req.getString("size") == null || req.getString("size").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(req.getString("size"));
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("Foods")) {
                    JSONObject food = (JSONObject) o;
                    if ((ftFlag == null || ftFlag.isEmpty() || ftFlag.equals(food.getString("FT_Flag")))
                            && (stopFlags == null || stopFlags.isEmpty() || stopFlags.contains(food.getInteger("FD_StopFlag")))
                            && list.size() < size) {
                        list.add(food);
                    }
                }
                r.put("data", list);
                return r;
            }
            case "getRoomList": {
                // Flag "0" 只要空房（State "0"），"1" 所有房台
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("Rooms")) {
                    JSONObject room = (JSONObject) o;
                    if (!"0".equals(req.getString("Flag")) || room.getString("State").equals("0")) list.add(room);
                }
                r.put("data", list);
                return r;
            }
            case "userLogin": {
                JSONObject clerk = find(data.getJSONArray("Clerks"), "Account", req.getString("Account"));
                if (clerk == null || !clerk.getString("Password").equals(req.getString("Password")))
                    return fail("1", "账号或密码错误");
                session.clerk = clerk;
                r.put("Name", clerk.getString("Name"));
                r.put("Current", data.getJSONObject("Current"));
                return r;
            }
            case "getClerkRights":
                if (session.clerk == null) return fail("-2", "服务员未登录");
                r.put("Rights", session.clerk.getJSONObject("Rights"));
                r.put("ZW", session.clerk.getJSONObject("ZW"));
                return r;
            case "modifyPassword":
                if (session.clerk == null) return fail("-2", "服务员未登录");
                if (!session.clerk.getString("Password").equals(req.getString("OLD"))) return fail("1", "原密码错误");
                session.clerk.put("Password", req.getString("NEW"));
                return r;
            default:
                return fail("404", "未知接口: " + method);
        }
    }

    // 设备签到：按 Mac 查登记的设备，发一个 Token
    private JSONObject deviceLogin(JSONObject req) {
        JSONObject device = find(data.getJSONArray("Devices"), "Mac", req.getString("Mac"));
        if (device == null) return fail("1", "设备未注册");
        if (device.getString("StopFlag").equals("1")) return fail("2", "设备已停用");
        Session session = new Session();
        session.device = device;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);

        JSONObject r = ok();
        r.put("Token", token);
        r.put("Type", device.getString("GDL_Type"));
        r.put("ServerTime", System.currentTimeMillis() / 1000);
        r.put("R_ID", device.getString("R_ID"));
        JSONObject room = find(data.getJSONArray("Rooms"), "R_ID", device.getString("R_ID"));
        if (room != null) {
            r.put("RoomName", room.getString("RoomName"));
            r.put("MT_ID", room.getString("MT_ID"));
            r.put("R_RowVer", room.getString("R_RowVer"));
            r.put("MT_RowVer", room.getString("MT_RowVer"));
        }
        r.put("Current", data.getJSONObject("Current"));
        r.put("NeedLocate", data.getString("NeedLocate"));
        return r;
    }

    // 设备自行登记：场所须是本场所；已登记的 Mac 只更新 IP
    private JSONObject createDevice(JSONObject req) {
        if (!data.getJSONObject("Current").getString("ID").equals(req.getString("CS_ID"))) return fail("1", "场所不存在");
        device(req.getString("Mac")).put("IP", req.getString("IP"));
        return ok();
    }

    // 注册设备的小程序页地址（此处即本服务器上的替身页），扫码打开
    private JSONObject oauthMiniQR(JSONObject req) {
        JSONObject query = req.getJSONObject("Query");
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + server.getAddress().getPort() + req.getString("Path"));
        for (String key : new String[]{"Topic", "Mac", "IP", "Flag"}) {
            url.append(key.equals("Topic") ? "?" : "&").append(key).append("=")
                    .append(URLEncoder.encode(query.getString(key) == null ? "" : query.getString(key), StandardCharsets.UTF_8));
        }
        JSONObject r = ok();
        r.put("url", url.toString());
        return r;
    }

    // 管理员扫码打开的注册页：登记设备（类型为 Flag），向设备订阅的主题推送 regDevice
    private void scanRegDevice(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        String topic = q.get("Topic"), mac = q.get("Mac");
        if (topic == null || topic.isEmpty() || mac == null || mac.isEmpty()) {
            send(ex, 400, "text/plain; charset=UTF-8", "缺少 Topic 或 Mac");
            return;
        }
        JSONObject device = device(mac);
        if (q.containsKey("IP")) device.put("IP", q.get("IP"));
        device.put("GDL_Type", q.getOrDefault("Flag", ""));
        JSONObject notice = new JSONObject(true);
        notice.put("type", "regDevice");
        notice.put("Mac", mac);
        publish(topic, notice.toJSONString());
        send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>设备注册</title></head>"
                + "<body><h3>设备已注册</h3><p>" + mac + "</p></body></html>");
    }

    // 按 Mac 找登记的设备；没有就登记一台：类型未选（""）、未停用、不绑定房台
    private JSONObject device(String mac) {
        JSONObject device = find(data.getJSONArray("Devices"), "Mac", mac);
        if (device == null) {
            device = new JSONObject(true);
            device.put("Mac", mac);
            device.put("GDL_Type", "");
            device.put("R_ID", "");
            device.put("StopFlag", "0");
            data.getJSONArray("Devices").add(device);
        }
        return device;
    }

    // ---- JSON 帮助方法 ----

    private static JSONObject ok() {
        return fail("0", "");
    }

    private static JSONObject fail(String err, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("err", err);
        r.put("msg", msg);
        return r;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (((JSONObject) o).getString(key).equals(value)) return (JSONObject) o;
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
