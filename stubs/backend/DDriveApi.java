/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): the designated-driver host
 * (KDHttpManager.BASE_URL, ddrive/: the action is the request class name less "Request", answers
 * {"errno","errmsg","data"}) and its TCP service (DDriveTcpService, for the orders of channel 2,
 * which all its orders are: the client's hello line
 * {"pid","token","oid"}, then {"type":"state"} on every change of the order and
 * {"type":"stream","id","text"} lines telling what changed). Fares follow the distance; payment
 * is billing and stays unpaid.
 */
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Params;
import backend.Store.Order;
import backend.Store.Phase;
import backend.Store.Place;
import backend.Store.User;

final class DDriveApi implements Backend.Api {

    /** Waiting after the driver arrived is free for ten minutes, then one yuan a minute. */
    static final int FREE_WAIT_SECONDS = 600;

    private final Backend backend;
    private final Store store;
    private final Map<String, List<OutputStream>> listeners = new HashMap<String, List<OutputStream>>();
    private final Map<String, List<double[]>> tracks = new HashMap<String, List<double[]>>();
    private final Map<String, Phase> told = new HashMap<String, Phase>();
    private ServerSocket server;
    private long streamId;

    DDriveApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    private static String data(Object... kv) {
        return Json.ok("data", Json.obj(kv));
    }

    static int state(Order o) {
        switch (o.phase) {
            case WAITING: return o.timeout ? 9 : 0;
            case ACCEPTED: return 1;
            case ARRIVED: return 2;
            case ON_TRIP: return 3;
            case FINISHED: return 5; // the fee is submitted; payState tells whether it is paid
            default: return 6;
        }
    }

    private static int payState(Order o) {
        return o.paid ? 3 : (o.phase == Phase.FINISHED || waitFee(o) > 0) ? 1 : 0;
    }

    private static long waitSeconds(Order o) {
        if (o.arrivedAt == 0) {
            return 0;
        }
        long end = o.startedAt > 0 ? o.startedAt : o.phase == Phase.CANCELLED ? o.finishedAt : System.currentTimeMillis();
        return Math.max(0, (end - o.arrivedAt) / 1000);
    }

    private static double waitFee(Order o) {
        return Math.max(0, (waitSeconds(o) - FREE_WAIT_SECONDS + 59) / 60);
    }

    private static double total(Order o) {
        return (o.phase == Phase.CANCELLED ? 0 : Dispatch.fareFen(o) / 100.0) + waitFee(o);
    }

    @Override
    public String handle(String action, Params p) {
        switch (action) {
            case "citySupport": {
                Store.City city = Store.city(p.d("lat"), p.d("lng"));
                boolean open = Store.distance(p.d("lat"), p.d("lng"), city.lat, city.lng) < 100000;
                return data("bizSwitch", open ? 1 : 0, "warmUpSwitch", 0, "cityId", city.id, "cityName", city.name,
                        "driveringCountSwitch", 1);
            }
            case "globalSetting":
                return data("orderWaitTimeout", 300);
            case "commentTags": {
                List<Object> all = new ArrayList<Object>();
                String[][] tags = {{"态度差", "绕路"}, {"态度差", "开车不稳"}, {"一般"}, {"准时", "开车稳"},
                    {"准时", "开车稳", "服务热情"}};
                for (int star = 1; star <= 5; star++) {
                    List<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < tags[star - 1].length; i++) {
                        list.add(Json.obj("id", star * 10 + i, "name", tags[star - 1][i]));
                    }
                    all.add(Json.obj("star", star, "tags", list));
                }
                return data("tagAll", all);
            }
            case "cancelReason": {
                String[] reasons = p.i("scence", 1) == 1 ? new String[] {"行程有变|不需要代驾了", "司机太远|等待时间太长"}
                        : new String[] {"司机迟到|司机未按时到达", "其他原因|"};
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < reasons.length; i++) {
                    list.add(Json.obj("id", i + 1, "text", reasons[i]));
                }
                return data("reasons", list);
            }
            case "driveAround": {
                List<Object> drivers = new ArrayList<Object>();
                for (Store.Driver d : store.driversNear(Store.DDRIVE, p.d("lat"), p.d("lng"), 3000)) {
                    drivers.add(Json.obj("lat", d.lat, "lng", d.lng));
                }
                return data("drivers", drivers);
            }
            case "drivePrePrice": {
                double meters = Store.distance(p.d("startLat"), p.d("startLng"), p.d("endLat"), p.d("endLng"));
                int fen = Store.priceFen(Store.DDRIVE, meters);
                User user = user(p);
                Store.Coupon c = user == null ? null : store.bestCoupon(user, Store.DDRIVE);
                return data("totalMoney", fen / 100.0, "voucherLimit", c == null ? 0 : c.amountFen / 100.0, "feeItems",
                        feeItems(fen, meters, 0), "memo", String.format(java.util.Locale.US, "约%.1f公里", meters / 1000));
            }
            case "driverBriefInfo": {
                Store.Driver d = store.driver(p.l("did"));
                return d == null ? Json.error(1040, "司机不存在") : Json.ok("data", driver(d));
            }
            case "login": {
                User user = store.users.get(p.s("phone"));
                synchronized (store) {
                    if (user == null || user.tticket.isEmpty() || !user.tticket.equals(p.s("ttoken"))) {
                        return Json.error(101, "登录票据无效");
                    }
                    if (user.ddriveToken.isEmpty()) {
                        user.ddriveToken = CommonApi.md5(user.tticket + store.nextId());
                    }
                    return data("pid", user.pid, "token", user.ddriveToken);
                }
            }
            default:
                break;
        }
        User user = user(p);
        if (user == null) {
            return Json.error(101, "请先登录");
        }
        synchronized (store) {
            switch (action) {
                case "driveSendorder":
                    return send(user, p);
                case "voucherEntrance": {
                    for (Store.Coupon c : store.coupons) {
                        if (c.phone.equals(user.phone) && Store.DDRIVE.equals(c.business)) {
                            return data("msg", "");
                        }
                    }
                    store.issueCoupon(user, Store.DDRIVE, 1000);
                    return data("msg", "已领取10元代驾抵用券");
                }
                case "orderHistory": {
                    List<Object> list = new ArrayList<Object>();
                    List<Order> orders = store.ordersOf(user, Store.DDRIVE);
                    for (int i = orders.size() - 1; i >= 0 && list.size() < Math.max(1, p.i("num", 20)); i--) {
                        Order o = orders.get(i);
                        list.add(Json.obj("oid", Long.parseLong(o.oid), "stime", o.created, "orderState", state(o),
                                "payState", payState(o), "startPoiName", o.from.name, "endPoiName", o.to.name));
                    }
                    return data("orders", list);
                }
                case "orderDelete": {
                    List<Object> deleted = new ArrayList<Object>();
                    for (String oid : p.s("orderList").split(",")) {
                        Order o = store.order(oid.trim(), user);
                        if (o != null && Store.DDRIVE.equals(o.business) && !o.active() && payState(o) != 1) {
                            o.deleted = true;
                            deleted.add(Long.parseLong(o.oid));
                        }
                    }
                    return data("orderList", deleted);
                }
                case "lastOrder": {
                    Order last = null;
                    for (Order o : store.ordersOf(user, Store.DDRIVE)) {
                        if (o.active() || payState(o) == 1) {
                            last = o;
                        }
                    }
                    if (last == null) { // no order: OrderState.NONE, which the app's recovery leaves alone
                        return data("oid", 0, "did", 0, "orderState", -1);
                    }
                    return data("oid", Long.parseLong(last.oid), "did", last.driver == null ? 0 : last.driver.did,
                            "orderState", state(last));
                }
                default:
                    break;
            }
            Order o = store.order(p.s("oid"), user);
            if (o == null || !Store.DDRIVE.equals(o.business)) {
                return Json.error(1010, "订单不存在");
            }
            switch (action) {
                case "orderState":
                    return data("state", state(o), "payState", payState(o), "did", o.driver == null ? 0 : o.driver.did);
                case "acceptedDriverCount":
                    return data("num", o.driver == null ? 0 : 1, "toast", o.driver == null ? "正在为您通知" + o.notified
                            + "位司机" : o.driver.name + "已接单");
                case "orderDetail":
                    return Json.ok("data", detail(o));
                case "driverLocation": {
                    List<Object> positions = new ArrayList<Object>();
                    List<double[]> track = tracks.get(o.oid);
                    if (track != null) {
                        for (double[] point : track) {
                            if (point[2] > p.l("time")) {
                                positions.add(Json.obj("lat", point[0], "lng", point[1], "time", (long) point[2]));
                            }
                        }
                    }
                    return data("positions", positions);
                }
                case "driverWaitingFee":
                    return data("waitFee", waitFee(o), "waitTime", waitSeconds(o));
                case "drivingFee":
                    if (o.driver == null || o.driver.did != p.l("did")) {
                        return Json.error(1040, "司机不存在");
                    }
                    return data("distance", Math.round(Dispatch.driven(o) / 100) / 10.0, "fee", Dispatch.fareFen(o) / 100.0);
                case "cancelOrder":
                    if (o.phase == Phase.ON_TRIP || !o.active()) {
                        return Json.error(1020, "代驾已开始或已结束，无法取消");
                    }
                    store.cancel(o, p.s("content"));
                    told(o, "订单已取消");
                    return data("waitFee", waitFee(o));
                case "contactDriver":
                    return data();
                case "comment":
                    if (o.phase != Phase.FINISHED) {
                        return Json.error(1023, "代驾结束后才能评价");
                    }
                    o.commented = true;
                    o.star = p.i("star", 5);
                    o.comment = p.s("content");
                    return data("msg", "感谢您的评价");
                case "orderBill":
                    return bill(user, o);
                case "paySign": {
                    if (payState(o) != 1) {
                        return Json.error(1024, "订单无需支付");
                    }
                    String nonce = CommonApi.md5(o.oid + System.nanoTime()).substring(0, 16);
                    String stamp = String.valueOf(System.currentTimeMillis() / 1000);
                    return data("appid", "", "partnerid", "", "prepayId", "wx" + o.oid, "nonceStr", nonce, "timestamp",
                            stamp, "packageStr", "Sign=WXPay", "sign", CommonApi.md5(o.oid + nonce + stamp).toUpperCase());
                }
                case "payedDetail": {
                    // the coupon the bill took off (billing leaves it unused here) and, paid by WeChat, what was due
                    double off = off(store.bestCoupon(user, Store.DDRIVE), total(o));
                    return o.paid ? data("totalMoney", total(o), "voucherAmount", off, "payChannel", 2, "paiedFee",
                            total(o) - off, "feeItems", feeItems(o.phase == Phase.CANCELLED ? 3900
                            : Dispatch.fareFen(o), o.distanceM(), waitFee(o))) : Json.error(1025, "订单未支付");
                }
                case "shareConfig":
                case "shareContent":
                    return data();
                default:
                    return null;
            }
        }
    }

    /** The user of pid and the designated-driver token. */
    private User user(Params p) {
        User user = store.userByPid(p.l("pid"));
        return user != null && !user.ddriveToken.isEmpty() && user.ddriveToken.equals(p.s("token")) ? user : null;
    }

    private String send(User user, Params p) {
        for (Order o : store.ordersOf(user, Store.DDRIVE)) {
            if (payState(o) == 1) {
                return data("unpayedOrder", Json.obj("orderId", Long.parseLong(o.oid)), "msg", "您有一个未支付的代驾订单");
            }
        }
        Place from = new Place(p.s("startPoiName"), p.s("startPoiAddress"), p.d("startLat"), p.d("startLng"));
        Place to = new Place(p.s("endPoiName"), p.s("endPoiAddress"), p.d("endLat"), p.d("endLng"));
        if (from.lat == 0 && from.lng == 0) {
            return Json.error(1030, "没有出发地");
        }
        from.cityId = p.s("cityId");
        Order o = store.newOrder(Store.DDRIVE, user, from, to);
        o.notified = store.driversNear(Store.DDRIVE, from.lat, from.lng, 3000).size();
        backend.dispatch.submit(o);
        return data("oid", Long.parseLong(o.oid));
    }

    private static List<Object> feeItems(int fen, double meters, double waitFee) {
        List<Object> items = new ArrayList<Object>();
        items.add(Json.obj("label", "起步价", "detail", "含10公里", "money", 39));
        items.add(Json.obj("label", "里程费", "detail", String.format(java.util.Locale.US, "%.1f公里", meters / 1000),
                "money", fen / 100.0 - 39));
        if (waitFee > 0) {
            items.add(Json.obj("label", "等候费", "detail", "", "money", waitFee));
        }
        return items;
    }

    private String bill(User user, Order o) {
        if (payState(o) != 1) {
            return Json.error(1024, "订单无需支付");
        }
        double total = total(o);
        Store.Coupon c = store.bestCoupon(user, Store.DDRIVE);
        double off = off(c, total);
        return data("totalMoney", total, "shouldPayFee", total - off, "feeItems",
                feeItems(o.phase == Phase.CANCELLED ? 3900 : Dispatch.fareFen(o), o.distanceM(), waitFee(o)),
                "voucherId", c == null ? -1 : c.id, "voucherAmount", off, "channelItems",
                Json.arr(Json.obj("type", 1, "des", "支付宝", "text", ""), Json.obj("type", 2, "des", "微信支付", "text", "")),
                "isNew", true);
    }

    /** What the coupon takes off the total: its amount, at most the total. */
    private static double off(Store.Coupon c, double total) {
        return c == null ? 0 : Math.min(total, c.amountFen / 100.0);
    }

    private static Map<String, Object> driver(Store.Driver d) {
        return Json.obj("did", d.did, "name", d.name, "mob", d.phone, "headTitleUrl", "", "starLevel", d.level,
                "driveringAge", drivingYears(d), "driveringCount", d.orderCount);
    }

    static int drivingYears(Store.Driver d) {
        return 3 + (int) (d.did % 10);
    }

    private static Map<String, Object> detail(Order o) {
        return Json.obj("oid", Long.parseLong(o.oid), "driverInfo", o.driver == null ? null : driver(o.driver),
                "orderState", state(o), "payState", payState(o), "cancelType", o.phase == Phase.CANCELLED ? 1 : 0,
                "channel", 2, "star", o.star, "totalFee", total(o), "waitTime", waitSeconds(o), "startPoiName",
                o.from.name, "startPoiAddress", o.from.address, "startLat", o.from.lat, "startLng", o.from.lng,
                "endPoiName", o.to.name, "endPoiAddress", o.to.address, "endLat", o.to.lat, "endLng", o.to.lng);
    }

    // ------------------------------------------------------------------ TCP service

    /** A step of the order: its driver's track grows and, on a new phase, the TCP clients hear it. */
    void changed(Order o, String text) {
        synchronized (store) {
            if (o.driver != null) {
                List<double[]> track = tracks.get(o.oid);
                if (track == null) {
                    track = new ArrayList<double[]>();
                    tracks.put(o.oid, track);
                }
                track.add(new double[] {o.driver.lat, o.driver.lng, System.currentTimeMillis()});
            }
            if (told.get(o.oid) == o.phase) {
                return;
            }
        }
        told(o, text);
    }

    private void told(Order o, String text) {
        String lines;
        synchronized (store) {
            told.put(o.oid, o.phase);
            lines = Json.write(Json.obj("type", "state")) + "\n"
                    + Json.write(Json.obj("type", "stream", "id", ++streamId, "text", text)) + "\n";
        }
        synchronized (listeners) {
            List<OutputStream> outs = listeners.get(o.oid);
            if (outs == null) {
                return;
            }
            for (int i = outs.size() - 1; i >= 0; i--) {
                try {
                    outs.get(i).write(lines.getBytes(StandardCharsets.UTF_8));
                    outs.get(i).flush();
                } catch (IOException e) {
                    outs.remove(i);
                }
            }
        }
    }

    void startTcp(InetAddress address, int port) throws IOException {
        server = Backend.listen(address, port, "backend-ddrive", this::serve);
    }

    int tcpPort() {
        return server.getLocalPort();
    }

    void stopTcp() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        String oid = null;
        OutputStream out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Map<String, String> hello = Json.parseFlat(in.readLine());
            User user;
            synchronized (store) {
                user = store.userByPid(Long.parseLong(hello.containsKey("pid") ? hello.get("pid") : "0"));
            }
            Order o = user == null || !user.ddriveToken.equals(hello.get("token")) ? null : store.order(hello.get("oid"), user);
            if (o == null) {
                return;
            }
            oid = o.oid;
            out = socket.getOutputStream();
            synchronized (listeners) {
                List<OutputStream> outs = listeners.get(oid);
                if (outs == null) {
                    outs = new ArrayList<OutputStream>();
                    listeners.put(oid, outs);
                }
                outs.add(out);
                out.write((Json.write(Json.obj("type", "state")) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            while (in.readLine() != null) {
                // the client sends nothing more; the line loop ends when it hangs up
            }
        } catch (IOException | RuntimeException e) {
            // the connection ended
        } finally {
            if (oid != null) {
                synchronized (listeners) {
                    List<OutputStream> outs = listeners.get(oid);
                    if (outs != null) {
                        outs.remove(out);
                    }
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
