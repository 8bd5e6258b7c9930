/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): the taxi host and its pay
 * host (TaxiRequest.BASE_URL, BASE_PAY_URL). Orders keep the start, destination and time they were
 * sent with; their state, driver, position and fare come from the dispatch stand-in. Payment is
 * billing: pay parameters are made, the result is always unpaid.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend.Params;
import backend.Store.Order;
import backend.Store.Phase;
import backend.Store.Place;
import backend.Store.User;

final class TaxiApi implements Backend.Api {

    private final Backend backend;
    private final Store store;

    TaxiApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    @Override
    public String handle(String action, Params p) {
        switch (action) {
            case "p_nearbydrivers":
                return drivers(store.driversNear(Store.TAXI, p.d("lat"), p.d("lng"), 3000));
            case "p_getdrivers":
                return boxDrivers(p);
            case "p_getmsgdata":
                return Json.ok("msg", Json.arr());
            case "p_noticeaddress":
            case "onlinelog":
            case "p_cidcollector":
                return Json.ok();
            case "p_cancel_reason":
            case "p_coupon/couponinfo":
                return backend.web(action, p);
            default:
                break;
        }
        User user = p.user();
        if (user == null) {
            return Backend.NOT_SIGNED_IN;
        }
        if (action.equals("p_neworder") || action.equals("p_preorder")) {
            return newOrder(user, p, action.equals("p_preorder"));
        }
        switch (action) {
            case "p_checkvipuser":
                return Json.ok("data", Json.obj("is_vip", user.vip ? 1 : 0));
            case "p_getaccountinfo":
            case "p_gettransactions":
            case "p_snsconfig":
            case "p_gettracelog":
            case "p_push_relation":
                return Json.ok();
            case "p_logloc":
                synchronized (store) {
                    user.lat = p.d("lat");
                    user.lng = p.d("lng");
                }
                return Json.ok();
            case "p_getdriverinfo":
                return driverPage(p.l("did"), p.i("page", 0));
            default:
                break;
        }
        String oid = !p.s("oid").isEmpty() ? p.s("oid") : !p.s("orderid").isEmpty() ? p.s("orderid") : p.s("out_trade_no");
        Order o = store.order(oid, user);
        if (o == null || !Store.TAXI.equals(o.business)) {
            return Json.error(1010, "订单不存在");
        }
        synchronized (store) {
            switch (action) {
                case "p_getorderstatus":
                    // wait: the seconds the app has waited (its count-down); a waiting order that has
                    // waited its time is closed as timed out, as a car order's count-down end closes it.
                    // A match restarts the app's count: a matched order's wait is counted from the match
                    int wait = o.friend == null ? p.i("wait", 0)
                            : (int) Math.min(p.i("wait", 0), (System.currentTimeMillis() - o.matchedAt) / 1000);
                    if (o.phase == Phase.WAITING && wait >= waitSeconds(o)) {
                        o.timeout = true;
                        store.cancel(o, "timeout");
                    }
                    o.toldAt = System.currentTimeMillis();
                    return Json.write(state(o));
                case "p_getdriverpos":
                    return Json.ok(flat(position(o)));
                case "p_getorderdetail":
                    return Json.write(detail(o));
                case "p_cancelorder":
                    if (!o.active()) {
                        return Json.error(1020, "订单已结束，无法取消");
                    }
                    store.cancel(o, "passenger");
                    return Json.ok();
                case "p_terminateorder":
                    if (!o.active()) { // TaxiEndOrderActivity: 1002 is told and closes the page
                        return Json.error(1002, "订单已结束");
                    }
                    if (p.i("first", 0) == 1) { // only asks what the passenger must confirm; the order stays
                        return Json.ok("msg", o.driver == null ? "" : Dispatch.phaseText(o) + "，确定结束订单吗？");
                    }
                    if (o.phase == Phase.ARRIVED || o.phase == Phase.ON_TRIP) {
                        o.phase = Phase.FINISHED;
                        o.finishedAt = System.currentTimeMillis();
                        o.driver.busyOid = null;
                    } else {
                        store.cancel(o, p.s("pcomplaint"));
                    }
                    return Json.ok("msg", "订单已结束");
                case "p_changetip":
                    if (o.phase != Phase.WAITING) {
                        return Json.error(1021, "司机已接单，无法修改");
                    }
                    o.tip = p.i("tip", o.tip);
                    o.waitTime = p.i("extra_waittime", o.waitTime);
                    o.remark = p.containsKey("extra_info") ? p.s("extra_info") : o.remark;
                    return Json.ok();
                case "p_recall":
                    if (o.phase != Phase.WAITING && o.phase != Phase.CANCELLED) {
                        return Json.error(1022, "订单已有司机应答");
                    }
                    o.tip = p.i("tip", o.tip);
                    o.tripType = p.i("trip_type", o.tripType);
                    o.remark = p.containsKey("extra_info") ? p.s("extra_info") : o.remark;
                    o.phase = Phase.WAITING;
                    o.timeout = false;
                    o.friend = null; // sent again (its trip friend left): it waits for a trip friend anew
                    o.step = 0;
                    backend.dispatch.submit(o);
                    return Json.ok();
                case "p_comment":
                    if (o.phase != Phase.FINISHED) {
                        return Json.error(1023, "行程结束后才能评价");
                    }
                    o.commented = true;
                    o.star = p.i("score1", 5);
                    o.comment = p.s("content");
                    return Json.ok();
                case "p_complaint":
                    o.complained = true;
                    o.complaint = p.s("content");
                    return Json.ok();
                case "p_setoncar":
                    return Json.ok("relation_del", 0);
                case "p_supplycoupon":
                    return Json.ok();
                case "p_getprepayinfo":
                    return prepay(user, o, p);
                case "p_getpayinfo":
                    return payInfo(user, o, p);
                case "wxPay/genPayParams":
                case "payservice/genPayParams":
                    return payParams(o, p);
                case "wxPay/getpayresult":
                case "payservice/getPayResult":
                    return Json.ok("pay_state", o.paid ? 1 : 0, "pay_info", o.paid ? "已支付" : "未支付",
                            "org_price", Dispatch.fareFen(o));
                default:
                    return null;
            }
        }
    }

    private String newOrder(User user, Params p, boolean booking) {
        synchronized (store) {
            if (!p.s("serial").isEmpty()) {
                for (Order o : store.ordersOf(user, Store.TAXI)) {
                    if (o.serial.equals(p.s("serial"))) {
                        return Json.write(orderJson(o));
                    }
                }
            }
            Order old = store.order(p.s("cancel_oid"), user);
            if (old != null) {
                store.cancel(old, "recall");
            }
        }
        double flat = booking ? p.d("flat") : p.d("lat"), flng = booking ? p.d("flng") : p.d("lng");
        Place from = new Place(p.s("from_name"), p.s("from_address"), flat, flng);
        Place to = new Place(p.s("to_name"), p.s("to_address"), p.d("tlat"), p.d("tlng"));
        if (from.lat == 0 && from.lng == 0) {
            return Json.error(1030, "没有出发地");
        }
        Order o = store.newOrder(Store.TAXI, user, from, to);
        synchronized (store) {
            o.type = p.i("type", booking ? 1 : 0);
            if (booking || o.type == 1) {
                o.departure = departure(p.s("time"));
            }
            o.tip = p.i("tip", 0);
            o.tripType = p.i("trip_type", 0);
            o.waitTime = p.i("extra_waittime", 0);
            o.remark = p.s("extra_info");
            o.serial = p.s("serial");
            user.virtualStatus = p.i("virtual_mobile_status", user.virtualStatus);
            o.protect = user.virtualStatus == 1;
            from.cityId = p.s("area").isEmpty() ? String.valueOf(Store.city(flat, flng).id) : p.s("area");
            o.notified = store.driversNear(Store.TAXI, flat, flng, 3000).size();
        }
        backend.dispatch.submit(o);
        synchronized (store) {
            return Json.write(orderJson(o));
        }
    }

    /**
     * The wait of the app's count-down (TaxiOrderLooper): ten minutes a booking or a matched order
     * (restartOrderAlarmAndTimer), half an hour a shared-only trip, else five.
     */
    private static int waitSeconds(Order o) {
        return o.type == 1 || o.friend != null ? 600 : o.tripType == 2 ? 1800 : 300;
    }

    private static final String[] DAYS = {"今天", "明天", "后天"};

    /** Millis of a booking time as the app's time picker writes it ("明天 08:30"), or as Store.parseTime reads it. */
    static long departure(String text) {
        String[] dayAndTime = text.trim().split("\\s+");
        int day = java.util.Arrays.asList(DAYS).indexOf(dayAndTime[0]);
        if (day < 0 || dayAndTime.length != 2 || !dayAndTime[1].matches("\\d{1,2}:\\d{2}")) {
            return Store.parseTime(text);
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, day);
        c.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(dayAndTime[1].split(":")[0]));
        c.set(java.util.Calendar.MINUTE, Integer.parseInt(dayAndTime[1].split(":")[1]));
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = Json.obj("errno", 0, "errmsg", "", "oid", o.oid, "status", Dispatch.taxiStatus(o),
                "type", o.type, "time", Store.time(o.departure), "area", o.from.cityId, "tip", o.tip, "extraInfo",
                o.remark, "driver_num", o.notified, "timeout", o.timeout ? 1 : 0, "from_name", o.from.name,
                "from_address", o.from.address, "flat", String.valueOf(o.from.lat), "flng", String.valueOf(o.from.lng),
                "to_name", o.to.name, "to_address", o.to.address, "tlat", String.valueOf(o.to.lat), "tlng",
                String.valueOf(o.to.lng), "isArrivedLimited", o.phase == Phase.ARRIVED ? 1 : 0);
        if (o.driver != null) {
            m.put("driver", driver(o.driver, o));
        }
        return m;
    }

    static Map<String, Object> driver(Store.Driver d, Order o) {
        Map<String, Object> m = Json.obj("did", String.valueOf(d.did), "name", d.name, "phone", d.phone, "card", d.card,
                "company", d.company, "level", (int) Math.round(d.level), "order_count", d.orderCount, "lat",
                String.valueOf(d.lat), "lng", String.valueOf(d.lng), "avatar", "");
        if (o != null) {
            int meters = Dispatch.driverDistance(o);
            m.put("arrived_time", Store.minutes(meters));
            m.put("distance", String.format(java.util.Locale.US, "%.1f", meters / 1000.0));
            if (o.protect) { // a number of the order that reaches the driver for a day
                m.put("virtual_mobile", virtualMobile(o));
                m.put("virtual_mobile_expired", o.created / 1000 + 24 * 3600);
            }
        }
        return m;
    }

    static String virtualMobile(Order o) {
        return String.format(java.util.Locale.US, "170%08d", Math.floorMod((o.oid + o.driver.did).hashCode(), 100000000));
    }

    private static Map<String, Object> position(Order o) {
        if (o.driver == null) {
            return Json.obj();
        }
        int meters = Dispatch.driverDistance(o);
        return Json.obj("lat", String.valueOf(o.driver.lat), "lng", String.valueOf(o.driver.lng), "arrived_time",
                Store.minutes(meters), "distance", String.format(java.util.Locale.US, "%.1f", meters / 1000.0));
    }

    private static Object[] flat(Map<String, Object> map) {
        List<Object> kv = new ArrayList<Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            kv.add(e.getKey());
            kv.add(e.getValue());
        }
        return kv.toArray();
    }

    private Map<String, Object> state(Order o) {
        Map<String, Object> m = Json.obj("errno", 0, "errmsg", "", "status", Dispatch.taxiStatus(o), "timeout",
                o.timeout ? 1 : 0, "isArrivedLimited", o.phase == Phase.ARRIVED ? 1 : 0, "driver_num", o.notified,
                "driver_num_pk", o.driver == null ? 0 : 1, "pk_wait", 0, "tip_fee", String.valueOf(o.tip),
                "im_switch", 1, "trip_type", o.tripType, "coupon", coupon(o),
                "found_url", backend.baseUrl() + "web/found");
        if (o.driver != null) {
            m.put("driver", driver(o.driver, o));
            m.put("position", position(o));
        }
        if (o.friend != null && (o.active() || o.friend.friend == o)) { // the match, while it lasts: the friend, the notice and the ride's four stops
            Order f = o.friend;
            User u = store.users.get(f.phone);
            int alone = Store.priceFen(Store.TAXI, o.distanceM());
            m.put("trip_friend_info", Json.obj("nick", u.nick.isEmpty() ? "尾号" + f.phone.substring(f.phone.length() - 4) + "的乘客"
                    : u.nick, "head_url", u.avatar, "from_name", f.from.name, "end_name", f.to.name, "content", "拼车价约"
                    + Store.yuan(Dispatch.carpoolFen(o)) + "元，比独乘省" + Store.yuan(alone - Dispatch.carpoolFen(o)) + "元"));
            Dispatch.Stop next = o.driver == null ? null : Dispatch.nextStop(o); // where the shared ride heads
            m.put("trip_notice", o.driver == null ? "已为您匹配到同路拼友，司机将依次接送" : next == null ? "行程结束"
                    : "司机正前往" + next.place().name + (next.drop ? "送" : "接") + (next.order == o ? "您" : "拼友"));
            if (o.phase == Phase.WAITING && (!f.active() || f.friend != o)) { // the friend left before a driver came
                m.put("trip_friend_status", 7);
                m.put("trip_friend_cancel_content", "拼友已取消行程，正在为您重新发单");
                return m;
            }
            m.put("trip_friend_status", f.phase == Phase.FINISHED ? 11 : next != null && next.drop ? 3 : 0); // 11: the friend got off
            List<Object> pois = new ArrayList<Object>();
            for (Dispatch.Stop stop : Dispatch.stops(o)) {
                pois.add(Json.obj("lat", stop.place().lat, "lng", stop.place().lng, "point_type", stop.drop ? 2 : 1,
                        "is_trip_friend", stop.order == o ? 0 : 1, "name", stop.place().name));
            }
            m.put("trip_pois", pois);
        }
        return m;
    }

    /** The pay state of the order (TaxiCoupon): paid or not, and its fare so far in fen. */
    private static Map<String, Object> coupon(Order o) {
        return Json.obj("id", 0, "ispay", o.paid ? 1 : 0, "timeout", 0, "tempclosed", 0, "total_fee",
                Dispatch.fareFen(o), "activity_info", "");
    }

    private Map<String, Object> detail(Order o) {
        Map<String, Object> m = orderJson(o);
        m.put("input", o.to.name.isEmpty() ? 0 : 1); // a voice order has no destination
        m.put("closed", o.phase == Phase.CANCELLED ? 1 : 0);
        m.put("noneed", 0);
        m.put("city_name", Store.city(o.from.lat, o.from.lng).name);
        m.put("lat", String.valueOf(o.from.lat));
        m.put("lng", String.valueOf(o.from.lng));
        m.put("is_comment", o.commented ? 1 : 0);
        m.put("comment_content", o.comment);
        m.put("comment_score", String.valueOf(o.star));
        m.put("is_complaint", o.complained ? 1 : 0);
        m.put("complaint_content", o.complaint);
        m.put("is_order_finished", o.paid ? 1 : 0); // settled: the app shows it paid, with no pay control
        m.put("im_switch", 1);
        m.put("trip_type", o.tripType);
        m.put("coupon", coupon(o));
        if (o.phase == Phase.FINISHED) {
            int meter = Store.priceFen(Store.TAXI, o.distanceM());
            m.put("fee_detail", Json.obj("total", Dispatch.fareFen(o), "toast_content", "", "is_update", 0, "items",
                    Json.arr(Json.obj("name", "打表车费", "value", meter, "is_title", 0),
                            Json.obj("name", "小费", "value", o.tip * 100, "is_title", 0))));
        }
        return m;
    }

    private String drivers(List<Store.Driver> list) {
        List<Object> out = new ArrayList<Object>();
        synchronized (store) {
            for (Store.Driver d : list) {
                out.add(driver(d, null));
            }
        }
        return Json.ok("drivers", out);
    }

    /** Drivers in the box of the two corners, or near the first corner when only one is given. */
    private String boxDrivers(Params p) {
        double lat1 = p.d("lat1"), lng1 = p.d("lng1");
        if (!p.containsKey("lat2")) {
            return drivers(store.driversNear(Store.TAXI, lat1, lng1, 3000));
        }
        double lat2 = p.d("lat2"), lng2 = p.d("lng2");
        List<Store.Driver> in = new ArrayList<Store.Driver>();
        for (Store.Driver d : store.driversNear(Store.TAXI, (lat1 + lat2) / 2, (lng1 + lng2) / 2,
                Store.distance(lat1, lng1, lat2, lng2) / 2)) {
            if (d.lat >= Math.min(lat1, lat2) && d.lat <= Math.max(lat1, lat2) && d.lng >= Math.min(lng1, lng2)
                    && d.lng <= Math.max(lng1, lng2)) {
                in.add(d);
            }
        }
        return drivers(in);
    }

    /** The driver and a page of his comments, newest first, ten a page (page 0 the first). */
    private String driverPage(long did, int page) {
        synchronized (store) {
            Store.Driver d = store.driver(did);
            if (d == null) {
                return Json.error(1040, "司机不存在");
            }
            List<Object> comments = new ArrayList<Object>();
            int rank = 0;
            for (Order o : store.orders.values()) {
                if (o.driver == d && o.commented) {
                    rank++;
                    comments.add(0, Json.obj("phone", o.phone.substring(0, 3) + "****" + o.phone.substring(7), "time",
                            Store.time(o.finishedAt), "level", o.star, "content", o.comment));
                }
            }
            comments = comments.subList(Math.min(comments.size(), page * 10), Math.min(comments.size(), page * 10 + 10));
            return Json.ok("driver", Json.obj("name", d.name, "card", d.card, "company", d.company, "order_count",
                    d.orderCount, "rank_count", rank, "level", (int) Math.round(d.level)), "comments", comments);
        }
    }

    /**
     * The coupons: dcq_flag 1 while the user holds unused taxi coupons, none chosen until the app
     * sends the dcq_id chosen on the coupon page (dcq_url, the web page taxi_coupons).
     */
    private String prepay(User user, Order o, Params p) {
        Store.Coupon c = chosenCoupon(user, p);
        return Json.ok("dcq_id", c == null ? "" : String.valueOf(c.id), "dcq_flag", couponFlag(user), "dcq_amount",
                c == null ? 0 : c.amountFen, "dcq_url", couponsUrl(o, c), "balance", 0, "pay_off", 0, "pay_api_flag", 1,
                "pay_ways", Json.arr(Json.obj("channel_id", 127, "name", "微信支付", "checked", 1, "show_type", 0),
                        Json.obj("channel_id", 128, "name", "支付宝", "checked", 0, "show_type", 0),
                        Json.obj("channel_id", 132, "name", "QQ钱包", "checked", 0, "show_type", 0)));
    }

    private String payInfo(User user, Order o, Params p) {
        int cost = p.i("cost", Dispatch.fareFen(o));
        Store.Coupon c = chosenCoupon(user, p);
        int off = c == null ? 0 : Math.min(cost, c.amountFen);
        return Json.ok("dcq_id", c == null ? "" : String.valueOf(c.id), "dcq_flag", couponFlag(user), "dcq_amount",
                off, "dcq_url", couponsUrl(o, c), "balance_amount", 0, "pay_amount", cost - off);
    }

    /** The unused taxi coupon of the user that the request's dcq_id names; null when none. */
    private Store.Coupon chosenCoupon(User user, Params p) {
        Store.Coupon c = store.coupon(p.l("dcq_id"), user);
        return c == null || c.used || !Store.TAXI.equals(c.business) ? null : c;
    }

    private int couponFlag(User user) {
        return store.unusedCoupons(user.phone, Store.TAXI) > 0 ? 1 : 0;
    }

    private String couponsUrl(Order o, Store.Coupon chosen) {
        return backend.baseUrl() + "web/taxi_coupons?oid=" + o.oid + (chosen == null ? "" : "&dcq_id=" + chosen.id);
    }

    /** Pay parameters of the order; the payment they start never completes here (unpaid). */
    private String payParams(Order o, Params p) {
        String nonce = CommonApi.md5(o.oid + System.nanoTime()).substring(0, 16);
        String prepay = "wx" + o.oid + nonce.substring(0, 6);
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = CommonApi.md5(prepay + nonce + stamp + p.s("cost")).toUpperCase();
        // In this stub, appid and partnerid are left empty and the sign is a plain MD5 of the
        // prepay id, nonce, stamp and cost. WeChat Pay instead expects a registered app id and
        // merchant id, and a sign computed over the sorted parameters with the merchant key, so
        // these parameters cannot start a real payment.
        Map<String, Object> sdk = Json.obj("appid", "", "partnerid", "", "prepayid", prepay, "noncestr", nonce,
                "timestamp", stamp, "package", "Sign=WXPay", "sign", sign);
        return Json.ok("partnerid", "", "noncestr", nonce, "prepayid", prepay, "timestamp", stamp, "package",
                "WXPay", "sign", sign, "pay_param", Json.obj("channel_id", p.i("channel_id", 127), "sdk_param", sdk));
    }
}
