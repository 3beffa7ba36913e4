// Stand-in for the venue server (场所服务器), which cannot be had: a small working server on the
// JDK's HttpServer and fastjson, listening on 127.0.0.1 only. It loads the venue's data from a
// JSON file (stubs/venue-data.json), answers POST /api/<method> from that data and the request,
// and keeps changes in memory. Tests start it in-process; `main` runs it on its own.
// Push notices go through an in-process MQTT broker (moquette) on 127.0.0.1, port = HTTP port - 260
// (18090 -> 17830). GET /pages/oauth/scanregdevice/index stands in for the mini-program page that a
// manager opens by scanning a device's registration QR: it registers the device and pushes
// {"type":"regDevice","Mac":..} on the query's Topic.
// Bills: a room's current bill (or booking) lives on the room (MT_ID, MT_RowVer, MT_State "0" open,
// "1" settled, "2" booked); closed bills and bookings of free rooms are in Masters. Times written
// "HH:mm" in Masters are today's. Room QRs are http://127.0.0.1:<port>/roomqr?R_ID=<R_ID>.
// Members are member cards (VipInfo fields, ID is the VCM_ID; M_ID is the person, who may hold several
// cards on one mobile; Password only for NeedPassword "2"). Card No is what the app makes of a card's
// UID (bytes reversed, as decimal, 10 digits): 3569595041 is UID A1B2C3D4. Member QRs are
// http://127.0.0.1:<port>/vipqr?ID=<ID>. SMS codes are not sent: lastVerifyCode reads the last one.
// Paying by QR: createPayQr gives http://127.0.0.1:<port>/guestpay?PayNo=<PayNo>; opening it stands in
// for the guest paying and pushes {"type":"payDone","Note":..} on "/device/<Mac>" of the device that made it.
package venueserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VenueServer {
    private final HttpServer server;
    private final Server broker = new Server();                     // 推送用的 MQTT 服务器
    private final Set<String> subscribedTopics = ConcurrentHashMap.newKeySet();
    private final JSONObject data;                                  // 场所数据（内存中，修改不写回文件）
    private final Path staticDir;                                   // 菜单图片等静态文件
    private final Map<String, Session> sessions = new HashMap<>();  // Token -> 设备签到会话
    private final Map<String, JSONObject> trades = new LinkedHashMap<>();  // TradeNo -> 待支付的交易
    private final JSONArray serviceCalls = new JSONArray();         // 收到的呼叫服务
    private final Map<String, String> verifyCodes = new HashMap<>(); // 会员 ID -> 最近发的短信验证码
    private final Map<String, JSONObject> payQrs = new HashMap<>();  // PayNo -> 待付款的收款码
    private final Random random = new Random();
    private int tradeSeq, payQrSeq;

    // 一次设备签到：设备，以及在该设备上登录的服务员
    private static class Session {
        JSONObject device;
        JSONObject clerk;
    }

    private VenueServer(int port, String dataFile) throws IOException {
        staticDir = Paths.get(dataFile).resolveSibling("static");
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Feature.OrderedField);
        // 记录里写成 "HH:mm" 的时间是今天的，换成秒级时间戳
        for (Object o : data.getJSONArray("Masters")) {
            for (String key : new String[]{"KaiTaiShiJian", "LiTaiShiJian", "ReserveDateTime"}) {
                String t = ((JSONObject) o).getString(key);
                if (t != null && t.contains(":")) ((JSONObject) o).put(key, String.valueOf(LocalDate.now().atTime(LocalTime.parse(t)).atZone(ZoneId.systemDefault()).toEpochSecond()));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(pushPort()));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "venueserver";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribedTopics.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }));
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

    // 是否已有设备订阅了这个主题
    public boolean subscribed(String topic) {
        return subscribedTopics.contains(topic);
    }

    // 从服务器向某主题推送一条消息（QoS 1）
    public void publish(String topic, String json) {
        publish(topic, json, false);
    }

    // retained：消息保留在主题上，稍后订阅的设备也能收到
    private void publish(String topic, String json, boolean retained) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(retained)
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
        bump(room, "R_RowVer");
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

    // 最近发给该会员的短信验证码（短信不真发，测试从这里读，如同看手机）；没有为 null
    public synchronized String lastVerifyCode(String memberId) {
        return verifyCodes.get(memberId);
    }

    // 收款码超时：不能再付，向开码的设备推送 qrExpired
    public synchronized void expirePayQr(String payNo) {
        JSONObject pay = payQrs.get(payNo);
        if (pay == null || pay.getBooleanValue("Paid")) return;
        payQrs.remove(payNo);
        JSONObject notice = new JSONObject(true);
        notice.put("type", "qrExpired");
        publish("/device/" + pay.getString("Mac"), notice.toJSONString());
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
        if (path.equals("/guestpay")) {
            guestPay(ex);
            return;
        }
        if (path.startsWith("/static/")) {
            Path file = staticDir.resolve(path.substring("/static/".length())).normalize();
            if (file.startsWith(staticDir) && Files.isRegularFile(file)) {
                byte[] bytes = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(bytes);
                }
                return;
            }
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
            case "getFoodMenu": {
                // 图片地址为本服务器上的文件
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("FoodMenus")) {
                    JSONObject menu = (JSONObject) ((JSONObject) o).clone();
                    menu.put("FM_PicURL", base() + menu.getString("FM_PicURL"));
                    list.add(menu);
                }
                r.put("data", list);
                return r;
            }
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
                    // 使用中、结账中的房台有二维码（客人扫码点单、付款）
                    room.put("qr", room.getString("State").equals("5") || room.getString("State").equals("6") ? roomQr(room) : "");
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
            case "getMasterList":
                r.put("data", masterList(req));
                return r;
            case "getRoomPrompt": {
                // 有订台人的账单（预订）：提示订台人、预订时间和客人
                JSONObject bill = billRoom(req.getString("MT_ID"));
                if (bill == null) bill = find(data.getJSONArray("Masters"), "MT_ID", req.getString("MT_ID"));
                String booker = bill == null ? "" : bill.getString("DingFangRenID");
                if (booker == null || booker.isEmpty() || booker.equals("0")) {
                    r.put("Prompt", "");
                    return r;
                }
                String dept = bill.getString("DingFangBuMen"), time = bill.getString("ReserveDateTime"), guest = bill.getString("GuestName");
                r.put("Prompt", "该房台已被" + bill.getString("DingFangRen") + (dept == null || dept.isEmpty() || dept.equals(bill.getString("DingFangRen")) ? "" : "(" + dept + ")") + "预订"
                        + (time == null || time.isEmpty() ? "" : "，预订时间" + hhmm(time))
                        + (guest == null || guest.isEmpty() ? "" : "，客人" + guest + (bill.getString("Mobile") == null ? "" : " " + bill.getString("Mobile")))
                        + "，是否确认开台？");
                return r;
            }
            case "checkInRoom":
                return checkInRoom(req, session);
            case "clearRoom":
                return clearRoom(req);
            case "requireSettle": {
                JSONObject room = billRoom(req.getString("MT_ID"));
                if (room == null || !room.getString("State").equals("5") || !room.getString("MT_RowVer").equals(req.getString("RowVer"))) return changed();
                room.put("State", "6");
                bump(room, "MT_RowVer");
                bump(room, "R_RowVer");
                return r;
            }
            case "frontCheckViewBill": {
                // 可查明细：订台可查 ZW_DingTaiKeChaMingXi、落单可查 ZW_LuoDanKeChaMingXi，2 任意账单，
                // 1 只限自己订台（DingFangRenID）或自己开台落单（LuoDanRenID）的账单，0 不可
                if (session.clerk == null) return fail("-2", "服务员未登录");
                JSONObject bill = billRoom(req.getString("MT_ID"));
                if (bill == null) bill = find(data.getJSONArray("Masters"), "MT_ID", req.getString("MT_ID"));
                if (bill == null) return fail("1", "账单不存在");
                JSONObject zw = session.clerk.getJSONObject("ZW");
                int dingTai = zw.getIntValue("ZW_DingTaiKeChaMingXi"), luoDan = zw.getIntValue("ZW_LuoDanKeChaMingXi");
                String account = session.clerk.getString("Account");
                if (dingTai == 2 || luoDan == 2 || (dingTai == 1 && account.equals(bill.getString("DingFangRenID")))
                        || (luoDan == 1 && account.equals(bill.getString("LuoDanRenID")))) return r;
                return fail("1", "无权查看该房台消费明细");
            }
            case "getMixedInfo":
                return getMixedInfo(req);
            case "mixedSave":
                return mixedSave(req);
            case "decodeRoomQr": {
                String qr = req.getString("QR"), prefix = base() + "/roomqr?R_ID=";
                JSONObject room = qr != null && qr.startsWith(prefix) ? find(data.getJSONArray("Rooms"), "R_ID", qr.substring(prefix.length())) : null;
                if (room == null) return fail("1", "无效的房台二维码");
                // 只有在用的房台（联台、使用、结账、清洁）有账单；未开台的 MT_ID 为空
                boolean inUse = "1567".contains(room.getString("State"));
                r.put("R_ID", room.getString("R_ID"));
                r.put("CS_ID", data.getJSONObject("Current").getString("ID"));
                r.put("RoomName", room.getString("RoomName"));
                r.put("MT_State", inUse ? room.getString("MT_State") : "");
                r.put("MT_ID", inUse ? room.getString("MT_ID") : "");
                return r;
            }
            case "getServiceList":
                r.put("data", data.getJSONArray("Services"));
                return r;
            case "confirmCallService": {
                // 记下呼叫，并推送给本场所的设备
                JSONObject room = billRoom(req.getString("MT_ID"));
                if (room == null) return fail("1", "账单不存在");
                JSONObject service = find(data.getJSONArray("Services"), "SS_ID", req.getString("SS_ID"));
                if (service == null) return fail("1", "服务项目不存在");
                JSONObject call = new JSONObject(true);
                call.put("R_ID", room.getString("R_ID"));
                call.put("MT_ID", room.getString("MT_ID"));
                call.put("SS_ID", service.getString("SS_ID"));
                call.put("SS_Count", req.getString("SS_Count"));
                call.put("Time", String.valueOf(System.currentTimeMillis() / 1000));
                serviceCalls.add(call);
                JSONObject notice = new JSONObject(true);
                notice.put("type", "serviceCall");
                notice.put("Note", room.getString("RoomName") + " 呼叫: " + service.getString("SS_Name")
                        + (service.getString("SS_NeedCount").equals("1") ? " x" + req.getString("SS_Count") : ""));
                publish("/device/service/" + data.getJSONObject("Current").getString("ID"), notice.toJSONString());
                return r;
            }
            case "findUser": {
                // 按手机号、卡号或会员 ID（给了的任一项）找会员卡
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("Members")) {
                    JSONObject m = (JSONObject) o;
                    if (matches(req, "Mobile", m, "Mobile") || matches(req, "No", m, "No") || matches(req, "VCM_ID", m, "ID")) {
                        JSONObject vip = (JSONObject) m.clone();
                        vip.remove("Password");
                        list.add(vip);
                    }
                }
                if (list.isEmpty()) return fail("1", "未找到会员");
                r.put("M_ID", list.getJSONObject(0).getString("M_ID"));
                r.put("Name", list.getJSONObject(0).getString("Name"));
                r.put("VIP", list);
                return r;
            }
            case "sendVipVerify": {
                JSONObject m = find(data.getJSONArray("Members"), "ID", req.getString("VCM_ID"));
                if (m == null) return fail("1", "未找到会员");
                verifyCodes.put(m.getString("ID"), String.format("%06d", random.nextInt(1000000)));
                return r;
            }
            case "confirmVipVerify": {
                // Fixed "1" 核对会员密码，"0" 核对最近的短信验证码（用过即作废）
                JSONObject m = find(data.getJSONArray("Members"), "ID", req.getString("VCM_ID"));
                if (m == null) return fail("1", "未找到会员");
                String code = req.getString("Code");
                if ("1".equals(req.getString("Fixed"))) {
                    if (code == null || !code.equals(m.getString("Password"))) return fail("1", "密码错误");
                } else {
                    if (code == null || !code.equals(verifyCodes.get(m.getString("ID")))) return fail("1", "验证码错误");
                    verifyCodes.remove(m.getString("ID"));
                }
                return r;
            }
            case "decodeQr": {
                String qr = req.getString("QR"), prefix = base() + "/vipqr?ID=";
                JSONObject m = qr != null && qr.startsWith(prefix) ? find(data.getJSONArray("Members"), "ID", qr.substring(prefix.length())) : null;
                if (m == null) return fail("1", "无效的会员二维码");
                r.put("CS_ID", data.getJSONObject("Current").getString("ID"));
                r.put("VCM_ID", m.getString("ID"));
                r.put("M_ID", m.getString("M_ID"));
                return r;
            }
            case "createPayQr": {
                // 场所网页让本设备显示收款码：客人扫码打开 url 即付款
                BigDecimal amount = num(req.getString("Amount"));
                if (amount.signum() <= 0) return fail("1", "没有需要支付的金额");
                JSONObject pay = new JSONObject(true);
                pay.put("PayNo", String.format("PQ%d%03d", System.currentTimeMillis() / 1000, ++payQrSeq));
                pay.put("Mac", session.device.getString("Mac"));
                pay.put("Amount", money(amount));
                pay.put("Note", req.getString("Note") == null ? "" : req.getString("Note"));
                pay.put("Paid", false);
                payQrs.put(pay.getString("PayNo"), pay);
                r.put("url", base() + "/guestpay?PayNo=" + pay.getString("PayNo"));
                r.put("PayNo", pay.getString("PayNo"));
                return r;
            }
            default:
                return fail("404", "未知接口: " + method);
        }
    }

    // 房台今日的记录（MasterItem）：Masters 中该房台的已结账单和预订，开台、离台或预订时间落在
    // BeginDate..EndDate 内。OnlyReserver "1" 只要预订，"0" 不要预订，其他都要；Order "开台" 按开台时间排（未开台的在前）
    private JSONArray masterList(JSONObject req) {
        String rId = req.getString("R_ID"), only = req.getString("OnlyReserver");
        long begin = day(req.getString("BeginDate"), 0, Long.MIN_VALUE), end = day(req.getString("EndDate"), 1, Long.MAX_VALUE);
        JSONArray records = new JSONArray();
        for (Object o : data.getJSONArray("Masters")) {
            JSONObject m = (JSONObject) o;
            boolean reserve = m.getString("MT_State").equals("2"), inDay = false;
            for (String key : new String[]{"KaiTaiShiJian", "LiTaiShiJian", "ReserveDateTime"}) {
                String t = m.getString(key);
                if (t != null && !t.isEmpty() && Long.parseLong(t) >= begin && Long.parseLong(t) < end) inDay = true;
            }
            if ((rId == null || rId.isEmpty() || rId.equals(m.getString("R_ID"))) && inDay
                    && !("1".equals(only) && !reserve) && !("0".equals(only) && reserve)) records.add(m);
        }
        if ("开台".equals(req.getString("Order"))) records.sort(Comparator.comparingLong(o -> num(((JSONObject) o).getString("KaiTaiShiJian")).longValue()));
        JSONArray list = new JSONArray();
        for (Object o : records) {
            JSONObject m = (JSONObject) o, item = new JSONObject(true);
            item.put("MT_ID", m.getString("MT_ID"));
            item.put("MT_Reserve_M_ID", m.getString("DingFangRenID"));
            item.put("开台", m.getString("KaiTaiShiJian"));
            item.put("离台", m.getString("LiTaiShiJian"));
            item.put("状态", m.getString("MT_State"));
            item.put("客人", m.getString("GuestName"));
            item.put("手机", m.getString("Mobile"));
            item.put("订台人", m.getString("DingFangRen"));
            list.add(item);
        }
        return list;
    }

    // 开台：MT_ID 为空闲（0）、预订（2）或留台（4）房台的预订，RowVer 须是该预订的 MT_RowVer。
    // 房台变为使用中（5），预订成为新账单（金额 0，开台人为登录的服务员）
    private JSONObject checkInRoom(JSONObject req, Session session) {
        String mtId = req.getString("MT_ID");
        JSONObject room = billRoom(mtId), booking = room;
        if (room == null) {
            booking = find(data.getJSONArray("Masters"), "MT_ID", mtId);
            if (booking != null && booking.getString("MT_State").equals("2")) room = find(data.getJSONArray("Rooms"), "R_ID", booking.getString("R_ID"));
        }
        if (room == null || !"024".contains(room.getString("State")) || !booking.getString("MT_State").equals("2")
                || !booking.getString("MT_RowVer").equals(req.getString("RowVer"))) return changed();
        if (booking != room) {
            for (String key : new String[]{"ReserveDateTime", "GuestName", "Mobile", "DingFangRen", "DingFangBuMen", "DingFangRenID"}) {
                if (booking.containsKey(key)) room.put(key, booking.getString(key));
            }
            data.getJSONArray("Masters").remove(booking);
        }
        room.put("State", "5");
        room.put("MT_ID", mtId);
        room.put("MT_RowVer", String.valueOf(Integer.parseInt(booking.getString("MT_RowVer")) + 1));
        room.put("MT_State", "0");
        room.put("KaiTaiShiJian", String.valueOf(System.currentTimeMillis() / 1000));
        room.put("OpenTimes", String.valueOf(Integer.parseInt(room.getString("OpenTimes")) + 1));
        for (String key : new String[]{"KeRenShu", "XiaoFeiJinE", "MT_RoomMoney", "MT_HuaDan_HeJi", "WeiJieXFJinE", "WeiJieHDJinE", "WeiJieJinE"}) room.put(key, "0");
        room.put("LuoDanRenID", session.clerk == null ? "" : session.clerk.getString("Account"));
        bump(room, "R_RowVer");
        return ok();
    }

    // 清台：使用（5）、结账（6）或清洁（7）中且未结金额为 0 的房台，RowVer 须是账单的 MT_RowVer。
    // 账单结束（记入 Masters，离台时间为现在），房台及其联台变为空闲（0），不再有账单
    private JSONObject clearRoom(JSONObject req) {
        JSONObject room = billRoom(req.getString("MT_ID"));
        if (room == null || !"567".contains(room.getString("State")) || !room.getString("MT_RowVer").equals(req.getString("RowVer"))) return changed();
        if (num(room.getString("WeiJieJinE")).signum() != 0) return fail("1", "房台还有未结金额，不能清台");
        JSONObject closed = new JSONObject(true);
        closed.put("MT_ID", room.getString("MT_ID"));
        closed.put("R_ID", room.getString("R_ID"));
        closed.put("MT_RowVer", String.valueOf(Integer.parseInt(room.getString("MT_RowVer")) + 1));
        closed.put("MT_State", "1");
        closed.put("LiTaiShiJian", String.valueOf(System.currentTimeMillis() / 1000));
        for (String key : new String[]{"KaiTaiShiJian", "ReserveDateTime", "GuestName", "Mobile", "DingFangRen", "DingFangBuMen", "DingFangRenID", "LuoDanRenID"}) {
            closed.put(key, room.getString(key) == null ? "" : room.getString(key));
        }
        data.getJSONArray("Masters").add(closed);
        trades.values().removeIf(t -> t.getString("MT_ID").equals(closed.getString("MT_ID")));
        for (Object o : data.getJSONArray("Rooms")) {
            JSONObject r = (JSONObject) o;
            if (!closed.getString("MT_ID").equals(r.getString("MT_ID"))) continue;
            for (String key : new String[]{"KaiTaiShiJian", "KeRenShu", "XiaoFeiJinE", "MT_RoomMoney", "MT_HuaDan_HeJi", "WeiJieXFJinE", "WeiJieJinE", "ReserveDateTime",
                    "GuestName", "Mobile", "DingFangRen", "DingFangBuMen", "DingFangRenID", "LuoDanRenID", "VIPCardNo", "VIPTypeName", "JoinRoomName"}) r.remove(key);
            r.put("State", "0");
            r.put("MT_ID", "");
            r.put("MT_RowVer", "");
            r.put("MT_State", "");
            r.put("WeiJieHDJinE", "0");
            bump(r, "R_RowVer");
        }
        return ok();
    }

    // 支付信息：有待支付的交易（mixedSave 开的，或 TradeNo 指定的）时回 TradeNo 和它的金额，否则 TradeNo 为空。
    // Flag "3"（收款离台）的金额是账单的未结金额，账单已付清时不回 TradeNo。RowVer 为账单的 MT_RowVer
    private JSONObject getMixedInfo(JSONObject req) {
        JSONObject room = billRoom(req.getString("MT_ID"));
        if (room == null) return fail("1", "账单不存在");
        String flag = req.getString("Flag"), tradeNo = req.getString("TradeNo");
        JSONObject trade = tradeNo == null || tradeNo.isEmpty() ? pendingTrade(room.getString("MT_ID"), flag) : trades.get(tradeNo);
        if (trade != null && !trade.getString("MT_ID").equals(room.getString("MT_ID"))) trade = null;
        if (tradeNo != null && !tradeNo.isEmpty() && trade == null) return fail("1", "交易不存在");
        BigDecimal unpaid = num(room.getString("WeiJieJinE"));
        if (trade != null && trade.getString("Flag").equals("3")) {
            trade.put("Amount", money(unpaid));
            if (unpaid.signum() <= 0) trade = null;
        }
        JSONObject r = ok();
        r.put("TradeNo", trade == null ? "" : trade.getString("TradeNo"));
        r.put("Amount", trade != null ? trade.getString("Amount") : "3".equals(flag) ? money(unpaid) : "0");
        r.put("VipAmount", "0");
        r.put("hasVipAmount", false);
        r.put("data", trade == null ? new JSONArray() : trade.getJSONArray("data"));
        r.put("PayInfo", new JSONArray());
        r.put("RowVer", room.getString("MT_RowVer"));
        r.put("MT_TiaoZhengJinE", 0);
        r.put("Channel", "");
        r.put("SubMerchantNo", "");
        return r;
    }

    // 开一笔待支付的交易（同一账单同一 Flag 只有一笔，再存就更新它）：Flag "1" 即付款，金额为 data 各项 JinE 之和；
    // "2" 会员充值，金额为 Recharge；"3" 收款离台，金额为账单的未结金额。"1"、"3" 的 RowVer 须是账单的 MT_RowVer
    private JSONObject mixedSave(JSONObject req) {
        JSONObject room = billRoom(req.getString("MT_ID"));
        if (room == null) return fail("1", "账单不存在");
        String flag = req.getString("Flag");
        if (("1".equals(flag) || "3".equals(flag)) && !room.getString("MT_RowVer").equals(req.getString("RowVer"))) return changed();
        BigDecimal amount = BigDecimal.ZERO;
        JSONArray items = req.getJSONArray("data") == null ? new JSONArray() : req.getJSONArray("data");
        if ("1".equals(flag)) {
            for (Object o : items) amount = amount.add(num(((JSONObject) o).getString("JinE")));
        } else if ("2".equals(flag)) {
            amount = num(req.getString("Recharge"));
        } else if ("3".equals(flag)) {
            amount = num(room.getString("WeiJieJinE"));
        } else {
            return fail("1", "不支持的支付类型: " + flag);
        }
        if (amount.signum() <= 0) return fail("1", "没有需要支付的金额");
        JSONObject trade = pendingTrade(room.getString("MT_ID"), flag);
        if (trade == null) {
            trade = new JSONObject(true);
            trade.put("TradeNo", String.format("TN%d%03d", System.currentTimeMillis() / 1000, ++tradeSeq));
            trade.put("Flag", flag);
            trade.put("MT_ID", room.getString("MT_ID"));
            trades.put(trade.getString("TradeNo"), trade);
        }
        trade.put("Amount", money(amount));
        trade.put("data", "1".equals(flag) ? items : new JSONArray());
        JSONObject r = ok();
        r.put("TradeNo", trade.getString("TradeNo"));
        r.put("Amount", trade.getString("Amount"));
        r.put("VipAmount", "0");
        return r;
    }

    private JSONObject pendingTrade(String mtId, String flag) {
        for (JSONObject t : trades.values()) {
            if (t.getString("MT_ID").equals(mtId) && t.getString("Flag").equals(flag)) return t;
        }
        return null;
    }

    // 账单所在的房台：MT_ID 为该账单（或预订）的房台；联台的副台（State "1"）不算
    private JSONObject billRoom(String mtId) {
        if (mtId == null || mtId.isEmpty()) return null;
        for (Object o : data.getJSONArray("Rooms")) {
            JSONObject room = (JSONObject) o;
            if (mtId.equals(room.getString("MT_ID")) && !room.getString("State").equals("1")) return room;
        }
        return null;
    }

    private String roomQr(JSONObject room) {
        return base() + "/roomqr?R_ID=" + room.getString("R_ID");
    }

    // 本服务器的地址
    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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
        StringBuilder url = new StringBuilder(base() + req.getString("Path"));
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
        Map<String, String> q = query(ex);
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
        publish(topic, notice.toJSONString(), true);
        send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>设备注册</title></head>"
                + "<body><h3>设备已注册</h3><p>" + mac + "</p></body></html>");
    }

    // 客人扫收款码打开的付款页（替身）：收款码记为已付，向开码的设备推送 payDone
    private void guestPay(HttpExchange ex) throws IOException {
        JSONObject pay = payQrs.get(query(ex).get("PayNo"));
        if (pay == null || pay.getBooleanValue("Paid")) {
            send(ex, pay == null ? 404 : 409, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head>"
                    + "<body><h3>" + (pay == null ? "收款码无效或已失效" : "该收款码已付款") + "</h3></body></html>");
            return;
        }
        pay.put("Paid", true);
        JSONObject notice = new JSONObject(true);
        notice.put("type", "payDone");
        notice.put("Note", pay.getString("Note") + " 已付款 " + pay.getString("Amount") + "元");
        publish("/device/" + pay.getString("Mac"), notice.toJSONString());
        send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付成功</title></head>"
                + "<body><h3>支付成功</h3><p>" + pay.getString("Note") + " " + pay.getString("Amount") + "元</p></body></html>");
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

    private static JSONObject changed() {
        return fail("1", "房台状态已变化，请刷新后重试");
    }

    private static void bump(JSONObject o, String key) {
        o.put(key, String.valueOf(Integer.parseInt(o.getString(key)) + 1));
    }

    private static BigDecimal num(String s) {
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String money(BigDecimal d) {
        return d.stripTrailingZeros().toPlainString();
    }

    // 秒级时间戳的 HH:mm（本机时区）
    private static String hhmm(String stamp) {
        return Instant.ofEpochSecond(Long.parseLong(stamp)).atZone(ZoneId.systemDefault()).toLocalTime().toString().substring(0, 5);
    }

    // "yyyy-MM-dd" 这一天（plusDays 0）或次日（1）零点的秒级时间戳；空日期为 none
    private static long day(String date, int plusDays, long none) {
        return date == null || date.isEmpty() ? none : LocalDate.parse(date).plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    // 请求里给了 key（非空），且与记录的 field 相同
    private static boolean matches(JSONObject req, String key, JSONObject record, String field) {
        String v = req.getString(key);
        return v != null && !v.isEmpty() && v.equals(record.getString(field));
    }

    // URL 查询参数
    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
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
