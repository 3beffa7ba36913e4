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
// Ordering: the menu is Foods whose type is in FoodTypes (FD_StopFlag 1 sold out, 3 stopped); a package's Pack
// lists its places, each with interchangeable alternatives (备选, the first is the default). A bill's rows (Folio)
// are kept by MT_ID (Rooms[].Folios in the file); orders are priced from the Foods list, not from the app's Amount.
// Paying a trade: mixedPay records payments on it (member card, coupon and group-buy payments are outside
// transactions with an out_trade_no, other ways one row per PW_ID), mixedConfirm settles it once fully paid.
package venueserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.Socket;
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
import java.util.function.Predicate;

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
    private final Map<String, JSONArray> folios = new HashMap<>();  // MT_ID -> 账单行（Folio）
    private final Random random = new Random();
    private int tradeSeq, payQrSeq, orderSeq, paySeq, settleSeq;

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
        // 账单行：写成 {FD_ID, ShuLiang} 的按菜品价目，其他（房费等）写 FoodName、F_Price
        for (Object o : data.getJSONArray("Rooms")) {
            JSONArray rows = (JSONArray) ((JSONObject) o).remove("Folios");
            for (int i = 0; rows != null && i < rows.size(); i++) {
                JSONObject f = rows.getJSONObject(i), food = food(f.getString("FD_ID"));
                BigDecimal qty = f.containsKey("ShuLiang") ? num(f.getString("ShuLiang")) : BigDecimal.ONE;
                JSONObject row = food == null ? folio(null, f.getString("FoodName"), qty, num(f.getString("F_Price")), num(f.getString("F_Price")))
                        : folio(food, food.getString("FD_Name"), qty, num(food.getString("FD_Price")), vipPrice(food));
                if (f.containsKey("F_Flag")) row.put("F_Flag", f.getString("F_Flag"));
                rows.set(i, row);
            }
            if (rows != null) postRows(((JSONObject) o).getString("MT_ID"), rows);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                VenueServer.this.handle(ex);
            }
        });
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
        int pushPort = pushPort();
        server.stop(0);
        broker.stopServer();
        // 推送端口关掉后才返回，下一次在同一端口启动的服务器才能绑定
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", pushPort)) {
                Thread.sleep(50);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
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
        if (path.equals("/roomqr")) {
            roomQrPay(ex);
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
                    if (empty(spId) || spId.equals(e.getKey())) {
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
                int size = empty(req.getString("size")) ? Integer.MAX_VALUE : Integer.parseInt(req.getString("size"));
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("Foods")) {
                    JSONObject food = (JSONObject) o;
                    if ((empty(ftFlag) || ftFlag.equals(food.getString("FT_Flag")))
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
                if (empty(booker) || booker.equals("0")) {
                    r.put("Prompt", "");
                    return r;
                }
                String dept = bill.getString("DingFangBuMen"), time = bill.getString("ReserveDateTime"), guest = bill.getString("GuestName");
                r.put("Prompt", "该房台已被" + bill.getString("DingFangRen") + (empty(dept) || dept.equals(bill.getString("DingFangRen")) ? "" : "(" + dept + ")") + "预订"
                        + (empty(time) ? "" : "，预订时间" + hhmm(time))
                        + (empty(guest) ? "" : "，客人" + guest + (bill.getString("Mobile") == null ? "" : " " + bill.getString("Mobile")))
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
                return mixedSave(req, session);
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
                JSONObject pay = payQr(session, amount, req.getString("Note") == null ? "" : req.getString("Note"));
                r.put("url", base() + "/guestpay?PayNo=" + pay.getString("PayNo"));
                r.put("PayNo", pay.getString("PayNo"));
                return r;
            }
            case "getFoodTypeList": {
                // 点单分类；有热销菜品时最前加 "店家推荐"（FT_ID "0"，其菜品为热销菜品）
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("Foods")) {
                    if (onMenu((JSONObject) o) && ((JSONObject) o).getIntValue("IsHot") > 0) {
                        JSONObject hot = new JSONObject(true);
                        hot.put("FT_ID", "0");
                        hot.put("FT_Name", "店家推荐");
                        list.add(hot);
                        break;
                    }
                }
                list.addAll(data.getJSONArray("FoodTypes"));
                r.put("data", list);
                return r;
            }
            case "getFoodItemList": {
                // 菜单上的菜品：FT_ID 为分类（空或 "0" 不限），IsHot "1" 只要热销，KEY 为名称中的字（encode "1" 时 URL 编码），
                // size 为最多条数。PrintRequire 为口味组（SystemPrintRequireItem）
                String ftId = req.getString("FT_ID"), key = req.getString("KEY");
                if ("1".equals(req.getString("encode")) && key != null) key = URLDecoder.decode(key, StandardCharsets.UTF_8);
                int size = empty(req.getString("size")) ? Integer.MAX_VALUE : Integer.parseInt(req.getString("size"));
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("Foods")) {
                    JSONObject food = (JSONObject) o;
                    if (onMenu(food) && (empty(ftId) || ftId.equals("0") || ftId.equals(food.getString("FT_ID")))
                            && (!"1".equals(req.getString("IsHot")) || food.getIntValue("IsHot") > 0)
                            && (empty(key) || food.getString("FD_Name").contains(key)) && list.size() < size) list.add(foodRow(food));
                }
                r.put("data", list);
                r.put("PrintRequire", data.getJSONArray("PrintRequires"));
                return r;
            }
            case "getFoodPackItem": {
                JSONObject food = food(req.getString("FD_ID"));
                if (food == null || !food.containsKey("Pack")) return fail("1", "套餐不存在");
                r.put("data", packData(food));
                return r;
            }
            case "frontRoomOpenPack": {
                // 开台套餐：房台类型的开台套餐（RoomOpenPack，可选菜品 KeXuan 的价格为套餐所定），账单点过后不再有；
                // CanDelete "1" 可从购物车删除
                JSONObject room = billRoom(req.getString("MT_ID"));
                if (room == null) return fail("1", "账单不存在");
                JSONObject open = openPack(room);
                JSONArray list = new JSONArray();
                if (open != null) {
                    JSONObject pack = foodRow(food(open.getString("FD_ID")));
                    pack.put("Count", 1);
                    pack.put("F_Flag", "");
                    pack.put("data", packData(food(open.getString("FD_ID"))));
                    JSONArray keXuan = new JSONArray();
                    for (Object o : open.getJSONArray("KeXuan")) {
                        JSONObject k = (JSONObject) o, food = foodRow(food(k.getString("FD_ID")));
                        food.put("FD_Price", k.get("FD_Price"));
                        food.put("FD_VipPrice", k.get("FD_Price"));
                        food.put("Count", k.getIntValue("Count"));
                        food.put("F_Flag", "");
                        keXuan.add(food);
                    }
                    pack.put("KeXuan", keXuan);
                    list.add(pack);
                }
                r.put("CanDelete", open == null ? "0" : open.getString("CanDelete"));
                r.put("data", list);
                return r;
            }
            case "getRoomInfo": {
                // 账单的计价：有会员卡（VIPCardNo）的账单用会员价；计费模式为房台的 SettleMode，不打折
                JSONObject room = billRoom(req.getString("MT_ID"));
                if (room == null) return fail("1", "账单不存在");
                r.put("MT_VIPPriceFlag", vipBill(room) ? 1 : 0);
                r.put("MT_SettleMode", Integer.parseInt(room.getString("SettleMode")));
                r.put("MT_RoomDisRate", 1);
                r.put("MT_DisRate", 1);
                return r;
            }
            case "getFoodUseVipPrice": {
                JSONObject room = billRoom(req.getString("MT_ID"));
                r.put("UseVipPrice", room != null && vipBill(room) ? "1" : "0");
                return r;
            }
            case "getCanGive": {
                // 买送（BuyFree "1"）：点满 FD_MaiCount 才送
                JSONObject food = food(req.getString("FD_ID"));
                if (food == null) return fail("1", "菜品不存在");
                if ("1".equals(food.getString("BuyFree")) && req.getFloatValue("Quantity") < food.getFloatValue("FD_MaiCount"))
                    return fail("1", food.getString("FD_Name") + "买" + food.getString("FD_MaiCount") + "送" + food.getString("FD_SongCount") + "，数量不足");
                return r;
            }
            case "checkReturn":
                return checkReturn(req);
            case "confirmInput":
                return confirmInput(req);
            case "getCoupon":
                return getCoupon(req);
            case "confirmXianYuBao": {
                // 扫码付点单：订单计价后开收款码（同 createPayQr），客人付款（GET /guestpay）时订单记入账单并已付清
                JSONObject room = billRoom(req.getString("MT_ID"));
                if (room == null || !"56".contains(room.getString("State"))) return fail("1", "房台不在使用中，不能落单");
                JSONObject order = priceOrder(room, req.getJSONArray("data"), vipBill(room));
                if (!order.getString("err").equals("0")) return order;
                if (order.getBigDecimal("Amount").signum() <= 0) return fail("1", "没有需要支付的金额");
                JSONObject pay = payQr(session, order.getBigDecimal("Amount"), room.getString("RoomName") + " 点单");
                pay.put("MT_ID", room.getString("MT_ID"));
                pay.put("Order", order);
                r.put("QR", base() + "/guestpay?PayNo=" + pay.getString("PayNo"));
                r.put("TraceID", pay.getString("PayNo"));
                return r;
            }
            case "frontInputServiceFood": {
                // 服务费：收服务费（RR_FuWuFeiMode "1"、MT_ServiceRate > 0）的房台，按点单菜品（不含鲜花）的金额 × 费率；
                // 会员价为按会员价计的。不收或为 0 时 ServiceID 为空
                JSONObject room = billRoom(req.getString("MT_ID"));
                if (room == null) return fail("1", "账单不存在");
                BigDecimal base = BigDecimal.ZERO, vipBase = BigDecimal.ZERO, rate = serviceRate(room);
                JSONObject open = openPack(room);
                for (Object o : list(req, "data")) {
                    JSONObject item = (JSONObject) o, food = food(item.getString("FD_ID"));
                    if (food == null || !empty(item.getString("ServiceID")) || food.getString("FT_Flag").equals("3")) continue;
                    JSONObject pack = "3".equals(item.getString("F_GroupFlag")) ? open : null;
                    base = base.add(price(food, item, false, pack).multiply(num(item.getString("F_Quantity"))));
                    vipBase = vipBase.add(price(food, item, true, pack).multiply(num(item.getString("F_Quantity"))));
                }
                BigDecimal fee = cents(base.multiply(rate)), vipFee = cents(vipBase.multiply(rate));
                JSONObject service = food(data.getString("ServiceFood"));
                r.put("ServiceID", fee.signum() > 0 ? "SV" + room.getString("MT_ID") : "");
                r.put("FD_ID", service.getString("FD_ID"));
                r.put("FD_Name", service.getString("FD_Name"));
                r.put("F_Price", money(fee));
                r.put("F_VipPrice", money(vipFee));
                return r;
            }
            case "getPayWay": {
                // 支付方式；抵预收（PAY_DYS）只在账单有预收（YuShouJinE）时有，会员充值（Flag "2"）不能用会员卡、抵预收和团购
                JSONObject room = billRoom(req.getString("MT_ID"));
                BigDecimal deposit = room == null ? BigDecimal.ZERO : num(room.getString("YuShouJinE"));
                boolean recharge = "2".equals(req.getString("Flag"));
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("PayWays")) {
                    JSONObject way = (JSONObject) o;
                    String id = way.getString("PW_ID");
                    if (id.equals("PAY_DYS") && (deposit.signum() <= 0 || recharge)) continue;
                    if (recharge && (id.equals("PAY_VIP") || way.getString("NeedScan").equals("1"))) continue;
                    list.add(way);
                }
                r.put("YuShouJinE", money(deposit));
                r.put("data", list);
                return r;
            }
            case "systemTuanGouAuth":
                // 团购平台是否开通（Status "1"）：场所有该支付方式
                for (String source : new String[]{"PAY_MT", "PAY_DY", "PAY_TG"}) {
                    JSONObject status = new JSONObject(true);
                    status.put("Status", payWay(source) == null ? "0" : "1");
                    r.put(source, status);
                }
                return r;
            case "checkTuanGou":
                return checkTuanGou(req);
            case "mixedPay": {
                JSONObject trade = trades.get(req.getString("TradeNo"));
                if (trade == null) return fail("1", "交易不存在");
                return mixedPay(trade, req);
            }
            case "mixedUndo":
                return mixedUndo(req);
            case "mixedConfirm":
                return mixedConfirm(req);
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
            if ((empty(rId) || rId.equals(m.getString("R_ID"))) && inDay
                    && !("1".equals(only) && !reserve) && !("0".equals(only) && reserve)) records.add(m);
        }
        if ("开台".equals(req.getString("Order"))) records.sort(new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Long.compare(num(((JSONObject) a).getString("KaiTaiShiJian")).longValue(), num(((JSONObject) b).getString("KaiTaiShiJian")).longValue());
            }
        });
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
        trades.values().removeIf(new Predicate<JSONObject>() {
            @Override
            public boolean test(JSONObject t) {
                return t.getString("MT_ID").equals(closed.getString("MT_ID"));
            }
        });
        folios.remove(closed.getString("MT_ID"));
        for (Object o : data.getJSONArray("Rooms")) {
            JSONObject r = (JSONObject) o;
            if (!closed.getString("MT_ID").equals(r.getString("MT_ID"))) continue;
            for (String key : new String[]{"KaiTaiShiJian", "KeRenShu", "XiaoFeiJinE", "MT_RoomMoney", "MT_HuaDan_HeJi", "WeiJieXFJinE", "WeiJieJinE", "ReserveDateTime",
                    "GuestName", "Mobile", "DingFangRen", "DingFangBuMen", "DingFangRenID", "LuoDanRenID", "VIPCardNo", "VIPTypeName", "JoinRoomName", "YuShouJinE"}) r.remove(key);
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
    // Flag "3"（收款离台）的金额是账单的未结金额，账单已付清时不回 TradeNo。RowVer 为账单的 MT_RowVer。
    // data：即付款（"1"）为交易所付的账单行，收款离台为账单的全部账单行；PayInfo 为交易已录入的付款
    // 没有 MT_ID（网页发起、未选房台）时按 TradeNo 找账单
    private JSONObject getMixedInfo(JSONObject req) {
        String flag = req.getString("Flag"), tradeNo = req.getString("TradeNo"), mtId = req.getString("MT_ID");
        if (empty(mtId) && !empty(tradeNo)) {
            if (!trades.containsKey(tradeNo)) return fail("1", "交易不存在");
            mtId = trades.get(tradeNo).getString("MT_ID");
        }
        JSONObject room = billRoom(mtId);
        if (room == null) return fail("1", "账单不存在");
        JSONObject trade = empty(tradeNo) ? pendingTrade(room.getString("MT_ID"), flag) : trades.get(tradeNo);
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
        r.put("data", trade != null && trade.getString("Flag").equals("1") ? trade.getJSONArray("data")
                : "3".equals(flag) ? rows(room.getString("MT_ID")) : new JSONArray());
        r.put("PayInfo", trade == null ? new JSONArray() : trade.getJSONArray("Pay"));
        r.put("RowVer", room.getString("MT_RowVer"));
        r.put("MT_TiaoZhengJinE", 0);
        r.put("Channel", "");
        r.put("SubMerchantNo", "");
        return r;
    }

    // 开一笔待支付的交易（同一账单同一 Flag 只有一笔，再存就更新它）：Flag "1" 即付款，金额为 data 各项 JinE 之和；
    // "2" 会员充值（VCM_ID 的卡），金额为 Recharge；"3" 收款离台，金额为账单的未结金额。"1"、"3" 的 RowVer 须是账单的 MT_RowVer
    private JSONObject mixedSave(JSONObject req, Session session) {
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
            trade.put("Pay", new JSONArray());
            trade.put("Mac", session.device.getString("Mac"));
            trades.put(trade.getString("TradeNo"), trade);
        }
        if ("2".equals(flag)) trade.put("VCM_ID", req.getString("VCM_ID") == null ? "" : req.getString("VCM_ID"));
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

    // ---- 点单 ----

    // 落单前的提示（须确认才落单）：房台不在使用中（结账中、已结账、未开台），或落单后账单未结金额超过系统参数
    // WeiJieShangXian；否则 Prompt 为空
    private JSONObject checkReturn(JSONObject req) {
        JSONObject room = billRoom(req.getString("MT_ID"));
        if (room == null) return fail("1", "账单不存在");
        String name = room.getString("RoomName"), state = room.getString("State"), prompt = "";
        BigDecimal limit = num(data.getJSONObject("SysPara").getString("WeiJieShangXian")),
                after = num(room.getString("WeiJieJinE")).add(num(req.getString("Amount")));
        if (!state.equals("5")) {
            prompt = "房台" + name + (state.equals("6") ? "正在结账中" : state.equals("7") ? "已结账" : "未开台");
        } else if (limit.signum() > 0 && after.compareTo(limit) > 0) {
            prompt = "房台" + name + "未结金额将达" + money(after) + "元，超过上限" + money(limit) + "元";
        }
        JSONObject r = ok();
        r.put("Prompt", prompt);
        return r;
    }

    // 落单：账单须在使用（5）或结账（6）中。Flag "1" 由预收（YuShouJinE）付清；Pay 为付款（InputPayItem，ID 为支付方式的
    // ID 或 PW_ID；挽房券、会员卡 VipID、团购券），合计不能超过订单金额；未付部分计入账单未结
    private JSONObject confirmInput(JSONObject req) {
        JSONObject room = billRoom(req.getString("MT_ID"));
        if (room == null) return fail("1", "账单不存在");
        if (!"56".contains(room.getString("State"))) return fail("1", "房台" + room.getString("RoomName") + "不在使用中，不能落单");
        JSONArray pays = list(req, "Pay");
        boolean vip = vipBill(room);
        for (Object o : pays) {
            JSONObject pay = (JSONObject) o, way = payWay(pay.getString("ID"));
            if (way == null) return fail("1", "支付方式不存在: " + pay.getString("ID"));
            if (!empty(pay.getString("VipID"))) pay.put("VCM_ID", pay.getString("VipID"));
            JSONObject m = find(data.getJSONArray("Members"), "ID", pay.getString("VCM_ID"));
            if (way.getString("PW_ID").equals("PAY_VIP") && m != null && m.getString("UseVipPrice").equals("1")) vip = true;
        }
        JSONObject order = priceOrder(room, req.getJSONArray("data"), vip);
        if (!order.getString("err").equals("0")) return order;
        BigDecimal total = order.getBigDecimal("Amount"), paid = BigDecimal.ZERO;
        for (Object o : pays) {
            JSONObject e = checkPay(payWay(((JSONObject) o).getString("ID")), (JSONObject) o, room);
            if (e != null) return e;
            paid = paid.add(num(((JSONObject) o).getString("Amount")));
        }
        if (paid.compareTo(total) > 0) return fail("1", "支付金额超过订单金额" + money(total) + "元");
        if ("1".equals(req.getString("Flag"))) {
            BigDecimal deposit = num(room.getString("YuShouJinE")), rest = total.subtract(paid);
            if (rest.compareTo(deposit) > 0) return fail("1", "预收金额不足，可用" + money(deposit) + "元");
            room.put("YuShouJinE", money(deposit.subtract(rest)));
            paid = total;
        }
        for (Object o : pays) usePay(payWay(((JSONObject) o).getString("ID")), (JSONObject) o, true);
        postOrder(room, order, paid);
        JSONObject r = ok();
        r.put("TraceID", String.format("OD%d%03d", System.currentTimeMillis() / 1000, ++orderSeq));
        return r;
    }

    // 点单立结的应付金额（应付金额）：Pay 的第一项，挽房券（PAY_WF，Code）为券面额与订单金额中小的，会员卡（VipID）为
    // 会员价的订单金额，须余额足够。订单在 Food 里
    private JSONObject getCoupon(JSONObject req) {
        JSONObject room = billRoom(req.getString("MT_ID"));
        if (room == null) return fail("1", "账单不存在");
        JSONObject pay = list(req, "Pay").isEmpty() ? null : list(req, "Pay").getJSONObject(0), way = pay == null ? null : payWay(pay.getString("ID"));
        if (way == null) return fail("1", "支付方式不存在");
        if (!empty(pay.getString("VipID"))) pay.put("VCM_ID", pay.getString("VipID"));
        JSONObject m = find(data.getJSONArray("Members"), "ID", pay.getString("VCM_ID"));
        boolean vip = vipBill(room) || (way.getString("PW_ID").equals("PAY_VIP") && m != null && m.getString("UseVipPrice").equals("1"));
        JSONObject order = priceOrder(room, req.containsKey("Food") ? req.getJSONArray("Food") : req.getJSONArray("data"), vip);
        if (!order.getString("err").equals("0")) return order;
        BigDecimal amount = order.getBigDecimal("Amount");
        JSONObject coupon = find(data.getJSONArray("WfCoupons"), "Code", pay.getString("Code"));
        if (way.getString("PW_ID").equals("PAY_WF") && coupon != null) amount = amount.min(num(coupon.getString("Amount")));
        pay.put("Amount", money(amount));
        JSONObject e = checkPay(way, pay, room);
        if (e != null) return e;
        JSONObject r = ok();
        r.put("应付金额", money(amount));
        return r;
    }

    // 点单计价与校验：items 为 ConfirmInputItem（服务费行带 ServiceID）。单价取本店价目（改过价的用 F_Price，vip 时为会员价，
    // 开台套餐的可选菜品用套餐所定价格）；检查在售、最少点数、必选口味、套餐子项。鲜花（FT_Flag "3"）计入花单，
    // 服务费行按房台费率重算。回 rows（账单行）、XiaoFei（消费，含服务费）、HuaDan（花单）、Amount（合计），出错回 err
    private JSONObject priceOrder(JSONObject room, JSONArray items, boolean vip) {
        if (items == null || items.isEmpty()) return fail("1", "请先点选菜品！");
        JSONObject open = openPack(room);
        JSONArray rows = new JSONArray();
        BigDecimal xiaoFei = BigDecimal.ZERO, huaDan = BigDecimal.ZERO;
        boolean service = false;
        for (Object o : items) {
            JSONObject item = (JSONObject) o, food = food(item.getString("FD_ID"));
            if (!empty(item.getString("ServiceID"))) {
                service = true;
                continue;
            }
            if (food == null) return fail("1", "菜品不存在: " + item.getString("FD_ID"));
            String name = food.getString("FD_Name");
            boolean openRow = "3".equals(item.getString("F_GroupFlag"));
            BigDecimal qty = num(item.getString("F_Quantity"));
            if (openRow && open == null) return fail("1", "开台套餐已落单");
            if (qty.signum() <= 0) return fail("1", name + "数量不正确");
            if (food.getIntValue("FD_StopFlag") == 3) return fail("1", name + "已停售");
            if (food.getIntValue("FD_StopFlag") == 1) return fail("1", name + "已沽清");
            if (qty.compareTo(BigDecimal.valueOf(food.getIntValue("FD_ZuiShaoXianDianShu"))) < 0)
                return fail("1", name + "最少点" + food.getIntValue("FD_ZuiShaoXianDianShu") + food.getString("FD_DanWei"));
            if (needFlavour(food, item.getString("CPYQ_Name"))) return fail("1", "[" + name + "]还没选择口味，请先选择口味！");
            JSONArray pack = new JSONArray();
            for (Object p : food.getString("FT_Flag").equals("2") ? list(item, "pack") : list(item, "free")) {
                JSONObject c = (JSONObject) p, def = packChild(food, c.getString("TCD_ID")), child = def == null ? null : food(def.getString("FD_ID"));
                if (child == null) return fail("1", "套餐<" + name + ">没有子项" + c.getString("TCD_ID"));
                if (child.getIntValue("FD_StopFlag") == 1 || child.getIntValue("FD_StopFlag") == 3) return fail("1", "套餐项目<" + child.getString("FD_Name") + ">已售罄！");
                if (needFlavour(child, c.getString("CPYQ_Name"))) return fail("1", "[" + child.getString("FD_Name") + "]还没选择口味，请先选择口味！");
                JSONObject row = new JSONObject(true);
                row.put("TCD_ID", c.getString("TCD_ID"));
                row.put("FD_ID", child.getString("FD_ID"));
                row.put("FD_Name", child.getString("FD_Name"));
                row.put("F_Quantity", money(num(c.getString("F_Quantity"))));
                row.put("CPYQ_Name", c.getString("CPYQ_Name") == null ? "" : c.getString("CPYQ_Name"));
                pack.add(row);
            }
            if (food.getString("FT_Flag").equals("2") && pack.isEmpty()) return fail("1", "套餐<" + name + ">子项目不能为空！");
            JSONObject row = folio(food, name, qty, price(food, item, vip, openRow ? open : null), price(food, item, true, openRow ? open : null));
            row.put("F_GroupFlag", item.getString("F_GroupFlag") == null ? "" : item.getString("F_GroupFlag"));
            row.put("CPYQ_Name", item.getString("CPYQ_Name") == null ? "" : item.getString("CPYQ_Name"));
            if (!pack.isEmpty()) row.put("Pack", pack);
            rows.add(row);
            if (food.getString("FT_Flag").equals("3")) huaDan = huaDan.add(row.getBigDecimal("JinE"));
            else xiaoFei = xiaoFei.add(row.getBigDecimal("JinE"));
        }
        if (service) {
            BigDecimal rate = serviceRate(room);
            if (rate.signum() <= 0) return fail("1", "房台" + room.getString("RoomName") + "不收服务费");
            JSONObject food = food(data.getString("ServiceFood")), row = folio(food, food.getString("FD_Name"), BigDecimal.ONE, cents(xiaoFei.multiply(rate)), cents(xiaoFei.multiply(rate)));
            row.put("ServiceID", "SV" + room.getString("MT_ID"));
            rows.add(row);
            xiaoFei = xiaoFei.add(row.getBigDecimal("JinE"));
        }
        JSONObject order = ok();
        order.put("rows", rows);
        order.put("XiaoFei", xiaoFei);
        order.put("HuaDan", huaDan);
        order.put("Amount", xiaoFei.add(huaDan));
        return order;
    }

    // 记入账单：账单行加到账单，消费（XiaoFeiJinE）、花单（MT_HuaDan_HeJi）增加；已付的 paid 先抵消费再抵花单，其余计入未结
    private void postOrder(JSONObject room, JSONObject order, BigDecimal paid) {
        postRows(room.getString("MT_ID"), order.getJSONArray("rows"));
        BigDecimal xf = order.getBigDecimal("XiaoFei"), hd = order.getBigDecimal("HuaDan"), paidXf = paid.min(xf);
        add(room, "XiaoFeiJinE", xf);
        add(room, "MT_HuaDan_HeJi", hd);
        add(room, "WeiJieXFJinE", xf.subtract(paidXf));
        add(room, "WeiJieHDJinE", hd.subtract(paid.subtract(paidXf)));
        add(room, "WeiJieJinE", xf.add(hd).subtract(paid));
        bump(room, "R_RowVer");
    }

    // 账单行编号 F_ID 为 MT_ID-序号
    private void postRows(String mtId, JSONArray rows) {
        JSONArray bill = rows(mtId);
        for (Object o : rows) {
            ((JSONObject) o).put("F_ID", String.format("%s-%02d", mtId, bill.size() + 1));
            bill.add(o);
        }
    }

    private JSONArray rows(String mtId) {
        if (!folios.containsKey(mtId)) folios.put(mtId, new JSONArray());
        return folios.get(mtId);
    }

    // 一条账单行（Folio）；JinE = 单价 × 数量
    private static JSONObject folio(JSONObject food, String name, BigDecimal qty, BigDecimal price, BigDecimal vipPrice) {
        JSONObject row = new JSONObject(true);
        row.put("F_ID", "");
        row.put("FD_ID", food == null ? "" : food.getString("FD_ID"));
        row.put("FoodName", name);
        row.put("ShuLiang", money(qty));
        row.put("F_Price", money(price));
        row.put("F_VipPrice", money(vipPrice));
        row.put("JinE", money(cents(price.multiply(qty))));
        row.put("RowVer", "1");
        return row;
    }

    // 单价：改过价的为 F_Price；开台套餐（open）的可选菜品为套餐所定价格；vip 且有会员价时为会员价
    private static BigDecimal price(JSONObject food, JSONObject item, boolean vip, JSONObject open) {
        if (!empty(item.getString("F_Price"))) return num(item.getString("F_Price"));
        JSONObject keXuan = open == null ? null : find(open.getJSONArray("KeXuan"), "FD_ID", food.getString("FD_ID"));
        if (keXuan != null) return num(keXuan.getString("FD_Price"));
        return vip ? vipPrice(food) : num(food.getString("FD_Price"));
    }

    private static BigDecimal vipPrice(JSONObject food) {
        BigDecimal vip = num(food.getString("FD_VipPrice"));
        return vip.signum() > 0 ? vip : num(food.getString("FD_Price"));
    }

    // 菜单上的菜品：类别在 FoodTypes 中且未停售（FD_StopFlag 3）
    private boolean onMenu(JSONObject food) {
        return find(data.getJSONArray("FoodTypes"), "FT_ID", food.getString("FT_ID")) != null && food.getIntValue("FD_StopFlag") != 3;
    }

    // 回给 App 的菜品（Food）：沽清（FD_StopFlag 1）的 SoldOut 为 "1"，没有口味的 CPYQ_ID 为空
    private static JSONObject foodRow(JSONObject food) {
        JSONObject row = (JSONObject) food.clone();
        row.remove("Pack");
        row.put("SoldOut", food.getIntValue("FD_StopFlag") == 1 ? "1" : "0");
        if (!row.containsKey("CPYQ_ID")) row.put("CPYQ_ID", "");
        row.put("RowVer", "1");
        return row;
    }

    // 套餐的组成（PackItem）：外层每项是套餐的一个位置，内层是该位置可互换的备选（第一个为默认）。Flag "0" 为固定菜品
    // （FD_Name，数量 TCFZ_Count），其他为集合（每份选 TCFZ_Count 个）；子项（CartPackDetail）的名称、单位、口味、沽清取自菜品，
    // F_Quantity 为默认数量
    private JSONArray packData(JSONObject pack) {
        JSONArray places = new JSONArray();
        for (Object p : pack.getJSONArray("Pack")) {
            JSONArray alternatives = new JSONArray();
            for (Object g : (JSONArray) p) {
                JSONObject group = (JSONObject) g, item = new JSONObject(true);
                JSONArray children = new JSONArray();
                for (Object c : group.getJSONArray("child")) {
                    JSONObject food = food(((JSONObject) c).getString("FD_ID")), child = new JSONObject(true);
                    child.put("FD_ID", food.getString("FD_ID"));
                    child.put("FD_Name", food.getString("FD_Name"));
                    child.put("FD_DanWei", food.getString("FD_DanWei"));
                    child.put("TCFZ_Count", group.getIntValue("TCFZ_Count"));
                    child.put("F_Quantity", ((JSONObject) c).getIntValue("F_Quantity"));
                    child.put("SoldOut", food.getIntValue("FD_StopFlag") == 1 ? "1" : "0");
                    child.put("GroupID", group.getString("GroupID"));
                    child.put("PackFoodID", pack.getString("FD_ID"));
                    child.put("TCD_ID", ((JSONObject) c).getString("TCD_ID"));
                    child.put("CPYQ_ID", food.getString("CPYQ_ID") == null ? "" : food.getString("CPYQ_ID"));
                    child.put("CPYQ_Name", "");
                    children.add(child);
                }
                item.put("Flag", group.getString("Flag"));
                item.put("FD_Name", group.getString("Flag").equals("0") ? children.getJSONObject(0).getString("FD_Name") : "");
                item.put("TCFZ_GroupName", group.containsKey("TCFZ_GroupName") ? group.getString("TCFZ_GroupName") : item.getString("FD_Name"));
                item.put("TCFZ_Count", group.getIntValue("TCFZ_Count"));
                item.put("child", children);
                alternatives.add(item);
            }
            places.add(alternatives);
        }
        return places;
    }

    // 套餐中 TCD_ID 的子项定义（任一位置、任一备选）
    private static JSONObject packChild(JSONObject pack, String tcdId) {
        for (Object p : pack.getJSONArray("Pack") == null ? new JSONArray() : pack.getJSONArray("Pack")) {
            for (Object g : (JSONArray) p) {
                JSONObject child = find(((JSONObject) g).getJSONArray("child"), "TCD_ID", tcdId);
                if (child != null) return child;
            }
        }
        return null;
    }

    // 房台类型的开台套餐（OpenPacks）；账单点过（有 F_GroupFlag "3" 的账单行）后为 null
    private JSONObject openPack(JSONObject room) {
        for (Object o : rows(room.getString("MT_ID"))) {
            if ("3".equals(((JSONObject) o).getString("F_GroupFlag"))) return null;
        }
        return find(data.getJSONArray("OpenPacks"), "RT_ID", room.getString("RT_ID"));
    }

    // 有会员卡的账单按会员价
    private static boolean vipBill(JSONObject room) {
        return !empty(room.getString("VIPCardNo"));
    }

    private static BigDecimal serviceRate(JSONObject room) {
        return "1".equals(room.getString("RR_FuWuFeiMode")) ? num(room.getString("MT_ServiceRate")) : BigDecimal.ZERO;
    }

    // 必选口味（CPYQ_BiXuanFlag "1"）没选
    private boolean needFlavour(JSONObject food, String chosen) {
        JSONObject group = find(data.getJSONArray("PrintRequires"), "CPYQ_ID", food.getString("CPYQ_ID"));
        return group != null && group.getString("CPYQ_BiXuanFlag").equals("1") && empty(chosen);
    }

    // ---- 付款 ----

    // 支付方式：按 PW_ID 或 ID
    private JSONObject payWay(String id) {
        for (Object o : data.getJSONArray("PayWays")) {
            JSONObject way = (JSONObject) o;
            if (way.getString("PW_ID").equals(id) || way.getString("ID").equals(id)) return way;
        }
        return null;
    }

    // 外部交易：会员卡、挽房券、团购券，各成一行（有 out_trade_no），只能撤销
    private static boolean external(JSONObject way) {
        return way.getString("PW_ID").equals("PAY_VIP") || way.getString("PW_ID").equals("PAY_WF") || way.getString("NeedScan").equals("1");
    }

    // 付款的校验：会员卡（VCM_ID）余额须足够；挽房券（Code）须有效未用，不超过面额；团购券（Code、TGMX_ID）须是该平台的、
    // 未核销、能在该房台用，金额为券的金额。通过回 null
    private JSONObject checkPay(JSONObject way, JSONObject pay, JSONObject room) {
        BigDecimal amount = num(pay.getString("Amount"));
        if (way.getString("PW_ID").equals("PAY_VIP")) {
            JSONObject m = find(data.getJSONArray("Members"), "ID", pay.getString("VCM_ID"));
            if (m == null) return fail("1", "请先读取会员卡");
            BigDecimal balance = num(m.getString("BalanceOfPayed")).add(num(m.getString("BalanceOfFree")));
            if (amount.compareTo(balance) > 0) return fail("1", "会员卡余额不足，可用余额" + money(balance) + "元");
        } else if (way.getString("PW_ID").equals("PAY_WF")) {
            JSONObject coupon = find(data.getJSONArray("WfCoupons"), "Code", pay.getString("Code"));
            if (coupon == null) return fail("1", "无效的挽房券");
            if (coupon.getBooleanValue("Used")) return fail("1", "该挽房券已使用");
            if (amount.compareTo(num(coupon.getString("Amount"))) > 0) return fail("1", "超过挽房券面额" + coupon.getString("Amount") + "元");
        } else if (way.getString("NeedScan").equals("1")) {
            JSONObject code = tuanGouCode(way, pay.getString("Code")), item = code == null ? null
                    : empty(pay.getString("TGMX_ID")) ? code.getJSONArray("Items").getJSONObject(0) : find(code.getJSONArray("Items"), "TGMX_ID", pay.getString("TGMX_ID"));
            if (item == null) return fail("1", "团购码无效");
            if (code.getBooleanValue("Used")) return fail("1", "该团购券已核销");
            if (!empty(hint(item, room))) return fail("1", hint(item, room));
            if (amount.compareTo(tuanGouAmount(item)) != 0) return fail("1", "团购券金额为" + money(tuanGouAmount(item)) + "元");
        }
        return null;
    }

    // 付款生效（use）或撤销：会员卡扣余额（先本金后赠送，记在付款行的 VIP 上）或退回，挽房券、团购券记为已用或未用
    private void usePay(JSONObject way, JSONObject pay, boolean use) {
        BigDecimal amount = num(pay.getString("Amount"));
        if (way.getString("PW_ID").equals("PAY_VIP")) {
            JSONObject m = find(data.getJSONArray("Members"), "ID", pay.getString("VCM_ID"));
            if (use) {
                BigDecimal payed = amount.min(num(m.getString("BalanceOfPayed")));
                add(m, "BalanceOfPayed", payed.negate());
                add(m, "BalanceOfFree", payed.subtract(amount));
                JSONObject vip = new JSONObject(true);
                for (String key : new String[]{"ID", "Name", "No"}) vip.put(key, m.getString(key));
                vip.put("BalanceOfPayed", money(payed));
                pay.put("VIP", vip);
            } else {
                BigDecimal payed = num(pay.getJSONObject("VIP").getString("BalanceOfPayed"));
                add(m, "BalanceOfPayed", payed);
                add(m, "BalanceOfFree", amount.subtract(payed));
            }
        } else if (way.getString("PW_ID").equals("PAY_WF")) {
            find(data.getJSONArray("WfCoupons"), "Code", pay.getString("Code")).put("Used", use);
        } else if (way.getString("NeedScan").equals("1")) {
            tuanGouCode(way, pay.getString("Code")).put("Used", use);
        }
    }

    // 团购码：TuanGou 中该平台（Source 为支付方式的 PW_ID）的码
    private JSONObject tuanGouCode(JSONObject way, String code) {
        for (Object o : data.getJSONArray("TuanGou")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("Code").equals(code) && c.getString("Source").equals(way.getString("PW_ID"))) return c;
        }
        return null;
    }

    // 团购项的金额：代金券为 Amount，商品券为商品价 × 份数
    private JSONObject tuanGouFood(JSONObject item) {
        return item.containsKey("FD_ID") ? food(item.getString("FD_ID")) : null;
    }

    private BigDecimal tuanGouAmount(JSONObject item) {
        JSONObject food = tuanGouFood(item);
        return food == null ? num(item.getString("Amount")) : num(food.getString("FD_Price")).multiply(BigDecimal.valueOf(item.getIntValue("Count")));
    }

    // 限房台区域（RR_ID）的券在别的区域不能用：回它的 Hint
    private static String hint(JSONObject item, JSONObject room) {
        return item.containsKey("RR_ID") && !item.getString("RR_ID").equals(room.getString("RR_ID")) ? item.getString("Hint") : "";
    }

    // 团购码查询：Source（PAY_MT/PAY_DY/PAY_TG）的 Code。每个团购项回 TuanGouResultItem：Pay（PW_ID 为支付方式的 ID，
    // UnionID 为其 PW_ID），商品券另有 Food（RoomOpenPack），在该房台不能用的有 Hint
    private JSONObject checkTuanGou(JSONObject req) {
        JSONObject room = billRoom(req.getString("MT_ID"));
        if (room == null) return fail("1", "账单不存在");
        JSONObject way = payWay(req.getString("Source")), code = way == null ? null : tuanGouCode(way, req.getString("Code"));
        if (code == null) return fail("1", "团购码无效");
        if (code.getBooleanValue("Used")) return fail("1", "该团购券已核销");
        JSONArray list = new JSONArray();
        for (Object o : code.getJSONArray("Items")) {
            JSONObject item = (JSONObject) o, food = tuanGouFood(item), result = new JSONObject(true), pay = new JSONObject(true);
            if (food != null) {
                JSONObject pack = foodRow(food);
                pack.put("Count", item.getIntValue("Count"));
                pack.put("F_Flag", "");
                if (food.containsKey("Pack")) pack.put("data", packData(food));
                result.put("Food", pack);
            }
            pay.put("TGMX_ID", item.getString("TGMX_ID"));
            pay.put("PW_ID", way.getString("ID"));
            pay.put("PW_Name", way.getString("PW_Name"));
            pay.put("Code", code.getString("Code"));
            pay.put("UnionID", way.getString("PW_ID"));
            pay.put("Voucher_No", "VN" + code.getString("Code"));
            pay.put("Amount", money(tuanGouAmount(item)));
            result.put("Pay", pay);
            result.put("Hint", hint(item, room));
            list.add(result);
        }
        JSONObject r = ok();
        r.put("data", list);
        return r;
    }

    // 混合支付加一笔付款：外部交易（会员卡、挽房券、团购券）各成一行，有 out_trade_no；其他方式按 PW_ID 合为一行，
    // 金额为负即冲减（冲到 0 删行），抵预收不能超过房台预收。已付合计不能超过交易金额
    private JSONObject mixedPay(JSONObject trade, JSONObject req) {
        JSONObject way = payWay(req.getString("PW_ID")), room = billRoom(trade.getString("MT_ID"));
        if (way == null) return fail("1", "支付方式不存在");
        BigDecimal amount = num(req.getString("Amount")), remain = tradeAmount(trade, room).subtract(paid(trade));
        if (amount.signum() == 0) return fail("1", "支付金额不能为0");
        if (amount.compareTo(remain) > 0) return fail("1", "支付金额不能超过未付金额" + money(remain) + "元");
        JSONObject r = ok(), pay = null;
        for (Object o : trade.getJSONArray("Pay")) {
            JSONObject p = (JSONObject) o;
            if (!external(way) && p.getString("PW_ID").equals(way.getString("PW_ID"))) pay = p;
        }
        if (pay == null) {
            pay = new JSONObject(true);
            pay.put("PW_ID", way.getString("PW_ID"));
            pay.put("PW_Name", empty(req.getString("PW_Name")) ? way.getString("PW_Name") : req.getString("PW_Name"));
            pay.put("Amount", "0");
            for (String key : new String[]{"Code", "TGMX_ID", "Voucher_No"}) pay.put(key, req.getString(key) == null ? "" : req.getString(key));
            JSONObject vip = req.getJSONObject("VIP");
            pay.put("VCM_ID", !empty(req.getString("VCM_ID")) ? req.getString("VCM_ID") : vip == null || vip.getString("ID") == null ? "" : vip.getString("ID"));
            pay.put("out_trade_no", "");
        }
        BigDecimal sum = num(pay.getString("Amount")).add(amount);
        if (external(way)) {
            if (amount.signum() < 0) return fail("1", pay.getString("PW_Name") + "不能冲减，请撤销");
            pay.put("Amount", money(amount));
            JSONObject e = checkPay(way, pay, room);
            if (e != null) return e;
            usePay(way, pay, true);
            pay.put("out_trade_no", String.format("PO%d%03d", System.currentTimeMillis() / 1000, ++paySeq));
            pay.put("out_trade_money", money(amount));
            trade.getJSONArray("Pay").add(pay);
        } else {
            if (sum.signum() < 0) return fail("1", "冲减金额超过" + pay.getString("PW_Name") + "已付的" + pay.getString("Amount") + "元");
            BigDecimal deposit = room == null ? BigDecimal.ZERO : num(room.getString("YuShouJinE"));
            if (way.getString("PW_ID").equals("PAY_DYS") && sum.compareTo(deposit) > 0) return fail("1", "抵预收不能超过" + money(deposit) + "元");
            if (sum.signum() == 0) trade.getJSONArray("Pay").remove(pay);
            else if (pay.getString("Amount").equals("0")) trade.getJSONArray("Pay").add(pay);
            pay.put("Amount", money(sum));
        }
        r.put("out_trade_no", pay.getString("out_trade_no"));
        r.put("out_trade_money", money(amount));
        return r;
    }

    // 撤销外部交易：按 out_trade_no（PW_ID 给了须相同）找交易的付款行，会员卡退回余额，券记为未用，删行
    private JSONObject mixedUndo(JSONObject req) {
        for (JSONObject trade : trades.values()) {
            for (Object o : trade.getJSONArray("Pay")) {
                JSONObject pay = (JSONObject) o;
                if (empty(req.getString("out_trade_no")) || !req.getString("out_trade_no").equals(pay.getString("out_trade_no"))
                        || (!empty(req.getString("PW_ID")) && !req.getString("PW_ID").equals(pay.getString("PW_ID")))) continue;
                usePay(payWay(pay.getString("PW_ID")), pay, false);
                trade.getJSONArray("Pay").remove(pay);
                return ok();
            }
        }
        return fail("1", "支付记录不存在");
    }

    // 确认支付：交易的付款行（mixedPay 录入的）合计够交易金额才结算，否则 err "1" "还有未付金额"。抵预收从房台预收扣除；
    // 交易的 Flag "1" 即付款：账单未结减少交易金额；"3" 收款离台：账单未结清零，房台清洁中（7）、账单已结（MT_State "1"）；
    // "2" 会员充值：加到会员卡本金
    private JSONObject mixedConfirm(JSONObject req) {
        JSONObject trade = trades.get(req.getString("TradeNo"));
        if (trade == null) return fail("1", "交易不存在");
        JSONObject room = billRoom(trade.getString("MT_ID"));
        BigDecimal amount = tradeAmount(trade, room);
        if (paid(trade).compareTo(amount) < 0) return fail("1", "还有未付金额");
        String flag = trade.getString("Flag");
        if (room != null) {
            for (Object o : trade.getJSONArray("Pay")) {
                if (((JSONObject) o).getString("PW_ID").equals("PAY_DYS")) add(room, "YuShouJinE", num(((JSONObject) o).getString("Amount")).negate());
            }
            if (flag.equals("1") || flag.equals("3")) {
                BigDecimal xf = amount.min(num(room.getString("WeiJieXFJinE")));
                add(room, "WeiJieXFJinE", xf.negate());
                add(room, "WeiJieHDJinE", amount.subtract(xf).min(num(room.getString("WeiJieHDJinE"))).negate());
                room.put("WeiJieJinE", money(num(room.getString("WeiJieJinE")).subtract(amount).max(BigDecimal.ZERO)));
                bump(room, "R_RowVer");
            }
            if (flag.equals("3") && "56".contains(room.getString("State"))) {
                room.put("State", "7");
                room.put("MT_State", "1");
                bump(room, "MT_RowVer");
            }
        }
        JSONObject member = find(data.getJSONArray("Members"), "ID", trade.getString("VCM_ID"));
        if (flag.equals("2") && member != null) add(member, "BalanceOfPayed", amount);
        trades.remove(trade.getString("TradeNo"));
        JSONObject r = ok();
        r.put("SettleID", String.format("ST%d%03d", System.currentTimeMillis() / 1000, ++settleSeq));
        r.put("MT_ID", trade.getString("MT_ID"));
        r.put("VCM_ID", member == null ? "" : member.getString("ID"));
        return r;
    }

    // 交易金额：收款离台为账单当前的未结金额
    private static BigDecimal tradeAmount(JSONObject trade, JSONObject room) {
        return trade.getString("Flag").equals("3") && room != null ? num(room.getString("WeiJieJinE")) : num(trade.getString("Amount"));
    }

    private static BigDecimal paid(JSONObject trade) {
        BigDecimal paid = BigDecimal.ZERO;
        for (Object o : trade.getJSONArray("Pay")) paid = paid.add(num(((JSONObject) o).getString("Amount")));
        return paid;
    }

    // 开一个收款码（本设备显示，客人打开 /guestpay?PayNo= 即付款）
    private JSONObject payQr(Session session, BigDecimal amount, String note) {
        JSONObject pay = new JSONObject(true);
        pay.put("PayNo", String.format("PQ%d%03d", System.currentTimeMillis() / 1000, ++payQrSeq));
        pay.put("Mac", session.device.getString("Mac"));
        pay.put("Amount", money(amount));
        pay.put("Note", note);
        pay.put("Paid", false);
        payQrs.put(pay.getString("PayNo"), pay);
        return pay;
    }

    // 账单所在的房台：MT_ID 为该账单（或预订）的房台；联台的副台（State "1"）不算
    private JSONObject billRoom(String mtId) {
        if (empty(mtId)) return null;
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
        if (empty(topic) || empty(mac)) {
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

    // 客人扫收款码打开的付款页（替身）：收款码记为已付（扫码付的点单记入账单，已付清），向开码的设备推送 payDone
    private void guestPay(HttpExchange ex) throws IOException {
        JSONObject pay = payQrs.get(query(ex).get("PayNo"));
        if (pay == null || pay.getBooleanValue("Paid")) {
            send(ex, pay == null ? 404 : 409, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head>"
                    + "<body><h3>" + (pay == null ? "收款码无效或已失效" : "该收款码已付款") + "</h3></body></html>");
            return;
        }
        pay.put("Paid", true);
        JSONObject room = pay.containsKey("Order") ? billRoom(pay.getString("MT_ID")) : null;
        if (room != null) postOrder(room, pay.getJSONObject("Order"), pay.getJSONObject("Order").getBigDecimal("Amount"));
        JSONObject notice = new JSONObject(true);
        notice.put("type", "payDone");
        notice.put("Note", pay.getString("Note") + " 已付款 " + pay.getString("Amount") + "元");
        publish("/device/" + pay.getString("Mac"), notice.toJSONString());
        send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付成功</title></head>"
                + "<body><h3>支付成功</h3><p>" + pay.getString("Note") + " " + pay.getString("Amount") + "元</p></body></html>");
    }

    // 客人扫房台二维码打开的付款页（替身）：以微信付清该房台待支付交易的余额，向开交易的设备推送 payDone
    private void roomQrPay(HttpExchange ex) throws IOException {
        JSONObject room = find(data.getJSONArray("Rooms"), "R_ID", query(ex).get("R_ID")), trade = null;
        for (JSONObject t : trades.values()) {
            if (room != null && t.getString("MT_ID").equals(room.getString("MT_ID"))) trade = t;
        }
        BigDecimal remain = trade == null ? BigDecimal.ZERO : tradeAmount(trade, room).subtract(paid(trade));
        JSONObject paid = new JSONObject(true);
        paid.put("PW_ID", "PAY_WX");
        paid.put("Amount", money(remain));
        if (remain.signum() <= 0 || !mixedPay(trade, paid).getString("err").equals("0")) {
            send(ex, 404, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head>"
                    + "<body><h3>没有待支付的账单</h3></body></html>");
            return;
        }
        JSONObject notice = new JSONObject(true);
        notice.put("type", "payDone");
        notice.put("Note", room.getString("RoomName") + " 扫码已付款 " + money(remain) + "元");
        publish("/device/" + trade.getString("Mac"), notice.toJSONString());
        send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付成功</title></head>"
                + "<body><h3>支付成功</h3><p>" + notice.getString("Note") + "</p></body></html>");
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

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // 请求中的列表，没有为空列表
    private static JSONArray list(JSONObject o, String key) {
        return o.getJSONArray(key) == null ? new JSONArray() : o.getJSONArray(key);
    }

    private JSONObject food(String fdId) {
        return find(data.getJSONArray("Foods"), "FD_ID", fdId);
    }

    // 金额字段加上 delta
    private static void add(JSONObject o, String key, BigDecimal delta) {
        o.put(key, money(num(o.getString(key)).add(delta)));
    }

    // 保留到分
    private static BigDecimal cents(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal num(String s) {
        return empty(s) ? BigDecimal.ZERO : new BigDecimal(s);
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
        return empty(date) ? none : LocalDate.parse(date).plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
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
