/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): the carpool host (BtsUrls.HOST,
 * beatles/api/). A passenger's order gets a stand-in carpool driver from the dispatch stand-in; a
 * user acting as driver keeps routes, sees the waiting orders of others near him and may take one.
 * The price follows the distance; payment is billing and stays unpaid.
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

final class BtsApi implements Backend.Api {

    private final Backend backend;
    private final Store store;

    BtsApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    @Override
    public String handle(String action, Params p) {
        User user = p.user();
        if (user == null && !action.endsWith("/getaround") && !action.equals("user/user/getcityconfig")
                && !action.equals("passenger/order/calculatecost")) {
            return Backend.NOT_SIGNED_IN;
        }
        double lat = p.d("lat"), lng = p.d("lng");
        synchronized (store) {
            switch (action) {
                case "user/user/getcityconfig": {
                    Store.City city = Store.city(lat, lng);
                    return Json.ok("open", store.carpoolOpen ? 1 : 0, "cityid", String.valueOf(city.id), "cancel_str", "确定取消订单吗？",
                            "terminate_str", "确定终止行程吗？", "worktime", "08:00", "hometime", "18:00", "is_open_free", 0,
                            "bts_button", Json.obj("driver_text", "我是车主", "passenger_text", "我是乘客"), "switch_tab",
                            Json.obj("is_open", 1, "text", "您有等待车主接单的顺风车订单", "cancel_button", "继续切换",
                                    "confirm_button", "查看订单"), "driver_task", Json.obj("is_task", 1, "title",
                                    "本周完成3单顺风车，奖励10元", "url", backend.baseUrl() + "beatles/h5/driver_task"));
                }
                case "user/user/home": {
                    int routes = 0;
                    for (Store.Route r : store.routes.values()) {
                        routes += r.phone.equals(user.phone) ? 1 : 0;
                    }
                    return Json.ok("common_info", Json.obj("base_state", user.nick.isEmpty() ? 0 : 1, "car_auth_state", "0",
                            "head_img_url", user.avatar, "nick_name", user.nick, "route_count", routes));
                }
                case "user/profile/get":
                    return Json.ok("vacation_push", user.vacationPush ? 1 : 0, "new_order_alter", user.newOrderAlert ? 1 : 0,
                            "route_fit_degree", user.routeFit);
                case "user/profile/setting":
                    if (p.containsKey("vacation_push")) {
                        user.vacationPush = p.i("vacation_push", 1) == 1;
                        user.newOrderAlert = p.i("new_order_alter", 1) == 1;
                        user.routeFit = p.i("route_fit_degree", user.routeFit);
                    }
                    return Json.ok();
                case "user/profile/randomnick": {
                    String[] names = "2".equals(p.s("gender")) ? new String[] {"小雨", "晓月", "安琪"}
                            : new String[] {"阿杰", "小明", "大伟"};
                    return Json.ok("nick", names[(int) (store.nextId() % names.length)] + (store.nextId() % 100));
                }
                case "user/user/apm":
                    return Json.ok();
                case "driver/route/add":
                case "driver/route/update":
                    return saveRoute(user, p, action.endsWith("add"));
                case "driver/route/delete": {
                    Store.Route r = store.routes.get(p.s("route_id"));
                    if (r == null || !r.phone.equals(user.phone)) {
                        return Json.error(1060, "路线不存在");
                    }
                    store.routes.remove(r.id);
                    return Json.ok();
                }
                case "driver/route/getlist": {
                    List<Object> list = new ArrayList<Object>();
                    for (Store.Route r : store.routes.values()) {
                        if (r.phone.equals(user.phone)) {
                            list.add(Json.obj("route_id", r.id, "from_name", r.from.name, "from_address", r.from.address,
                                    "from_latitude", String.valueOf(r.from.lat), "from_longitude", String.valueOf(r.from.lng),
                                    "from_city_id", r.from.cityId, "to_name", r.to.name, "to_address", r.to.address,
                                    "to_latitude", String.valueOf(r.to.lat), "to_longitude", String.valueOf(r.to.lng),
                                    "to_city_id", r.to.cityId, "dep_time", r.depTime, "is_listen", r.listen ? 1 : 0));
                        }
                    }
                    return Json.ok("routes", list);
                }
                case "passenger/driver/getaround": {
                    List<Object> users = new ArrayList<Object>();
                    for (Store.Driver d : store.driversNear(Store.BTS, lat, lng, 3000)) {
                        users.add(Json.obj("uid", String.valueOf(d.did), "lat", String.valueOf(d.lat), "lng",
                                String.valueOf(d.lng), "head_img_url", "", "gender", "1"));
                    }
                    return Json.ok("users", users);
                }
                case "driver/passenger/getaround": {
                    List<Object> users = new ArrayList<Object>();
                    for (Order o : waitingNear(user, lat, lng)) {
                        users.add(Json.obj("uid", String.valueOf(store.users.get(o.phone).pid), "lat",
                                String.valueOf(o.from.lat), "lng", String.valueOf(o.from.lng), "head_img_url", "", "gender", "1"));
                    }
                    return Json.ok("users", users);
                }
                case "passenger/order/calculatecost": {
                    int fen = Store.priceFen(Store.BTS, Store.distance(p.d("from_lat"), p.d("from_lng"), p.d("to_lat"), p.d("to_lng")));
                    return Json.ok("price", Store.yuan(fen), "pay_str", Store.yuan(fen), "extra_info", "");
                }
                case "passenger/order/create":
                    return create(user, p);
                case "passenger/order/getongoing":
                case "driver/order/getongoing": {
                    boolean asDriver = action.startsWith("driver");
                    List<Object> list = new ArrayList<Object>();
                    for (Order o : store.orders.values()) {
                        if (Store.BTS.equals(o.business) && o.active() && !o.deleted && (asDriver
                                ? o.driver != null && o.driver.did == user.pid : o.phone.equals(user.phone))) {
                            list.add(pending(o, asDriver));
                        }
                    }
                    return Json.ok("orders", list);
                }
                case "driver/order/nearbylist":
                case "driver/order/matchlist": {
                    List<Object> list = new ArrayList<Object>();
                    for (Order o : waitingNear(user, lat, lng)) {
                        if (list.size() < Math.max(1, p.i("num", 10))) {
                            list.add(pending(o, true));
                        }
                    }
                    return Json.ok("last_query_time", String.valueOf(System.currentTimeMillis() / 1000), "orders", list);
                }
                case "im/user/getinfo":
                    return backend.common().sessionUsers(user, p.l("session_id"));
                case "platform/order/getpayorderdetail": {
                    Order paying = store.orders.get(p.s("pay_id").replaceFirst("^pay", ""));
                    return Json.ok("pay_status", paying != null && paying.paid ? 1 : 0);
                }
                case "user/pic/upload": // a carpool page's picture (BtsRequest.driverPicUpload): kept under files/
                    return p.s("file").startsWith("files/") ? Json.ok("url", backend.baseUrl() + p.s("file"))
                            : Json.error(1070, "没有图片");
                default:
                    break;
            }
            Order o = store.orders.get(p.s("order_id"));
            if (o == null || o.deleted || !Store.BTS.equals(o.business)) {
                return Json.error(1010, "订单不存在");
            }
            boolean mine = o.phone.equals(user.phone);
            boolean driving = o.driver != null && o.driver.did == user.pid;
            switch (action) {
                case "passenger/order/getinfo":
                    return mine ? Json.write(passengerOrder(o)) : Json.error(1010, "订单不存在");
                case "passenger/order/cancel":
                    if (!mine || !o.active() || o.phase == Phase.ON_TRIP) {
                        return Json.error(1020, "订单无法取消");
                    }
                    store.cancel(o, "passenger");
                    return Json.ok();
                case "passenger/order/getpushnum": {
                    // a waiting order gives drivers ten minutes, then it has timed out (status 0, substatus 1);
                    // a driver taking it stops the count (0 left would tell the waiting page that none did)
                    long end = o.acceptedAt > 0 ? o.acceptedAt : System.currentTimeMillis();
                    long left = Math.max(0, 600 - (end - o.created) / 1000);
                    o.timeout |= o.phase == Phase.WAITING && left == 0;
                    return Json.ok("num_list", Json.arr(o.notified), "left_time", left, "next_tick", 10);
                }
                case "passenger/order/pay":
                    if (!mine || o.phase != Phase.FINISHED) {
                        return Json.error(1024, "订单暂不能支付");
                    }
                    String nonce = CommonApi.md5(o.oid + System.nanoTime()).substring(0, 16);
                    // The reply carries the fields the WeChat Pay app SDK reads (appid, partnerid,
                    // prepayid, noncestr, timestamp, package "Sign=WXPay", sign), but here appid
                    // and partnerid are empty and sign is an MD5 of the order id and nonce instead
                    // of WeChat Pay's signature over those fields with the merchant key, so no
                    // real payment can be started from it.
                    return Json.ok("appid", "", "partnerid", "", "prepayid", "wx" + o.oid, "noncestr", nonce, "timestamp",
                            String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign",
                            CommonApi.md5(o.oid + nonce).toUpperCase(), "pay_id", "pay" + o.oid, "prepay_status", 0,
                            "add_polling_time", 30);
                case "user/order/addtag":
                    if (!(mine || driving) || o.phase != Phase.FINISHED) {
                        return Json.error(1023, "行程结束后才能评价");
                    }
                    if (mine) {
                        o.commented = true;
                        o.comment = p.s("content");
                    } else { // the driver's rating of the passenger, apart from the passenger's of him
                        o.driverCommented = true;
                        o.driverComment = p.s("content");
                    }
                    // [{"rate_cid":"1","rate_tag":"准时","rate_tagid":1}, ...]
                    java.util.regex.Matcher rate = java.util.regex.Pattern.compile(
                            "\"rate_cid\":\"([^\"]*)\"[^}]*\"rate_tagid\":(\\d+)").matcher(p.s("user_rates"));
                    while (rate.find()) {
                        (mine ? o.passengerRates : o.driverRates).put(rate.group(1), Integer.parseInt(rate.group(2)));
                    }
                    return Json.ok();
                case "driver/order/getinfo": {
                    Map<String, Object> m = driverOrder(o, p.s("route_id"));
                    if (o.driver != null && !driving) { // taken by another driver: 0/2, without the passenger's contacts
                        m.putAll(Json.obj("status", "0", "substatus", "2", "phone_num", "", "session_id", "", "can_call", 0,
                                "can_im", 0));
                    }
                    return Json.write(m);
                }
                case "driver/order/strive":
                    if (o.phase != Phase.WAITING || mine) {
                        return Json.error(1061, "订单已被抢");
                    }
                    o.driver = selfDriver(user, lat, lng);
                    o.driver.busyOid = o.oid;
                    o.routeId = p.s("route_id");
                    o.phase = Phase.ACCEPTED;
                    o.acceptedAt = System.currentTimeMillis();
                    backend.push.push(o.phone, com.didi.frame.protobuffer.PushMessageType.kPushMessageTypeBeatlesOrderDataChangedTipReq,
                            new com.didi.frame.protobuffer.BeatlesOrderDataChangedTipReq.Builder().order_id(o.oid)
                                    .user_role(0).status(Dispatch.btsStatus(o, false)).tip("车主已接单").build());
                    return Json.write(driverOrder(o, o.routeId));
                case "driver/order/confirmarrive":
                    if (!driving || !o.active()) {
                        return Json.error(1062, "订单状态已变化");
                    }
                    o.phase = Phase.FINISHED;
                    o.finishedAt = System.currentTimeMillis();
                    o.driver.busyOid = null;
                    backend.push.push(o.phone, com.didi.frame.protobuffer.PushMessageType.kPushMessageTypeBeatlesOrderDataChangedTipReq,
                            new com.didi.frame.protobuffer.BeatlesOrderDataChangedTipReq.Builder().order_id(o.oid)
                                    .user_role(0).status(Dispatch.btsStatus(o, false)).tip("车主已确认到达").build());
                    return Json.write(driverOrder(o, o.routeId));
                default:
                    return null;
            }
        }
    }

    private String saveRoute(User user, Params p, boolean add) {
        Store.Route r = add ? new Store.Route() : store.routes.get(p.s("route_id"));
        if (r == null || (!add && !r.phone.equals(user.phone))) {
            return Json.error(1060, "路线不存在");
        }
        if (add) {
            r.id = String.valueOf(store.nextId());
            r.phone = user.phone;
        }
        r.from = new Place(p.s("from_name"), p.s("from_address"), p.d("from_latitude"), p.d("from_longitude"));
        r.from.cityId = p.s("from_city_id");
        r.to = new Place(p.s("to_name"), p.s("to_address"), p.d("to_latitude"), p.d("to_longitude"));
        r.to.cityId = p.s("to_city_id");
        r.depTime = p.s("dep_time");
        r.backTime = p.s("back_time");
        r.listen = !"0".equals(p.s("is_listen"));
        store.routes.put(r.id, r);
        if (add && !r.backTime.isEmpty()) {
            // a first route with a home time comes with its way back: two routes
            Store.Route back = new Store.Route();
            back.id = String.valueOf(store.nextId());
            back.phone = r.phone;
            back.from = r.to;
            back.to = r.from;
            back.depTime = r.backTime;
            store.routes.put(back.id, back);
        }
        return Json.ok("route_id", r.id);
    }

    private String create(User user, Params p) {
        Order old = store.order(p.s("old_oid"), user);
        if (old != null) {
            store.cancel(old, "recall");
        }
        Place from = new Place(p.s("from_name"), p.s("from_address"), p.d("from_lat"), p.d("from_lng"));
        from.cityId = p.s("from_area_id");
        Place to = new Place(p.s("to_name"), p.s("to_address"), p.d("to_lat"), p.d("to_lng"));
        to.cityId = p.s("to_area_id");
        if (from.lat == 0 || to.lat == 0) {
            return Json.error(1031, "请输入起点和终点");
        }
        Order o = store.newOrder(Store.BTS, user, from, to);
        o.departure = Store.parseTime(p.s("setup_time"));
        o.type = o.departure > System.currentTimeMillis() + 10 * 60 * 1000 ? 1 : 0;
        o.remark = p.s("extra_info");
        o.serial = p.s("serial");
        o.notified = store.driversNear(Store.BTS, from.lat, from.lng, 5000).size();
        backend.dispatch.submit(o);
        return Json.write(passengerOrder(o));
    }

    private List<Order> waitingNear(User user, double lat, double lng) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : store.orders.values()) {
            if (Store.BTS.equals(o.business) && o.phase == Phase.WAITING && !o.deleted && (user == null || !o.phone.equals(user.phone))
                    && Store.distance(lat, lng, o.from.lat, o.from.lng) < 20000) {
                list.add(o);
            }
        }
        return list;
    }

    private Store.Driver selfDriver(User user, double lat, double lng) {
        Store.Driver d = store.driver(user.pid);
        if (d == null) {
            d = new Store.Driver();
            d.did = user.pid;
            d.business = "bts-user";
            d.phone = user.phone;
            d.card = "";
            d.company = "";
            d.carType = "";
            store.drivers.add(d);
        }
        d.name = user.nick.isEmpty() ? "车主" : user.nick;
        d.lat = lat;
        d.lng = lng;
        return d;
    }

    private static Map<String, Object> price(Order o) {
        String total = Store.yuan(Dispatch.fareFen(o.phase == Phase.FINISHED ? o : finished(o)));
        return Json.obj("total_price", total, "real_price", total, "items",
                Json.arr(Json.obj("name", String.format(java.util.Locale.US, "里程费(%.1f公里)", o.distanceM() / 1000), "value", total)),
                "discounts", Json.arr());
    }

    /** The amount paid, as the finished trip's 实付 shows it; none before payment. */
    private static String paidPrice(Order o) {
        return o.paid ? Store.yuan(Dispatch.fareFen(o)) + "元" : "";
    }

    /** The page of 费用明细 on the finished trip (the app adds token and order_id); none before payment. */
    private String paidDetailUrl(Order o) {
        return o.paid ? backend.baseUrl() + "beatles/h5/price_detail" : "";
    }

    /**
     * The departure as the carpool pages split it at "|" into day and time: 今天, 明天 or 后天 as the
     * app words the days ahead, else the date as the booking page shows it (12月05日); then 08:30.
     */
    private static String setupText(long millis) {
        String date = Store.time(millis).substring(0, 10);
        String day = new java.text.SimpleDateFormat("MM月dd日", java.util.Locale.CHINA).format(new java.util.Date(millis));
        String[] words = {"今天", "明天", "后天"};
        for (int i = 0; i < words.length; i++) {
            if (Store.time(System.currentTimeMillis() + i * 24 * 3600 * 1000L).startsWith(date)) {
                day = words[i];
            }
        }
        return day + "|" + Store.time(millis).substring(11, 16);
    }

    /** The order's fare as if the trip were over (the carpool price is fixed when it is sent). */
    private static Order finished(Order o) {
        Order copy = new Order();
        copy.business = o.business;
        copy.from = o.from;
        copy.to = o.to;
        copy.tip = o.tip;
        copy.phase = Phase.FINISHED;
        return copy;
    }

    private Map<String, Object> passengerOrder(Order o) {
        Map<String, Object> m = Json.obj("errno", 0, "errmsg", "", "order_id", o.oid, "status",
                String.valueOf(Dispatch.btsStatus(o, false)), "substatus", String.valueOf(Dispatch.btsSubStatus(o, false)),
                "serial", o.serial.matches("\\d{1,18}") ? Long.parseLong(o.serial) : 0,
                "from_name", o.from.name, "from_address", o.from.address, "from_lat", o.from.lat, "from_lng",
                o.from.lng, "from_city_id", o.from.cityId, "to_name", o.to.name, "to_address", o.to.address, "to_lat",
                o.to.lat, "to_lng", o.to.lng, "to_city_id", o.to.cityId, "extra_info", o.remark, "setup_time",
                Store.time(o.departure), "text_setup_time", setupText(o.departure), "price", price(o),
                "is_free", 0, "pay_success_price", paidPrice(o), "pay_success_detail_url", paidDetailUrl(o),
                "to_driver_num", o.notified, "left_minutes", o.phase == Phase.WAITING ? 10 : 0,
                "offset_time", 0, "order_cancel_desc",
                o.phase == Phase.CANCELLED ? "订单已取消" : "", "order_terminate_by", o.phase == Phase.CANCELLED ? "1" : "",
                "user_rates", rates(DRIVER_RATES, o.passengerRates));
        m.putAll(comments(o, false));
        if (o.driver != null) {
            m.putAll(Json.obj("driver_id", String.valueOf(o.driver.did), "nick_name", o.driver.name, "head_img_url", "",
                    "gender", "1", "car_auth_status", "1", "car_desc", o.driver.carType + " " + o.driver.card,
                    "phone_num", o.driver.phone, "session_id", backend.common().session(o, "3").sid + "",
                    "can_call", 1, "can_im", 1));
        }
        return m;
    }

    private Map<String, Object> driverOrder(Order o, String routeId) {
        User passenger = store.users.get(o.phone);
        Map<String, Object> m = Json.obj("errno", 0, "errmsg", "", "order_id", o.oid, "status",
                String.valueOf(Dispatch.btsStatus(o, true)), "substatus", String.valueOf(Dispatch.btsSubStatus(o, true)),
                // the minutes before the departure, which the page counts down ("X分钟后出发")
                "minutes_to_go", Math.max(0, (o.departure - System.currentTimeMillis()) / 60000),
                "price", Store.yuan(Dispatch.fareFen(finished(o))), "price_details", price(o), "is_free", 0,
                // the finished trip's page reads share (BtsDriverHoldOrderActivity.bottomJustShowShareBtn): none offered
                "pay_success_price", paidPrice(o), "pay_success_detail_url", paidDetailUrl(o), "share",
                Json.obj("share_enable", 0),
                "passenger_id", String.valueOf(passenger.pid), "nick_name", passenger.nick, "head_img_url", passenger.avatar,
                "gender", String.valueOf(passenger.gender), "auth_status", "0", "phone_num", passenger.phone,
                "session_id", o.driver == null ? "" : backend.common().session(o, "3").sid + "", "can_call", 1, "can_im", 1,
                "extra_info", o.remark, "text_setup_time", setupText(o.departure), "from_name",
                o.from.name, "from_address", o.from.address, "from_lat", o.from.lat, "from_lng", o.from.lng, "to_name",
                o.to.name, "to_address", o.to.address, "to_lat", o.to.lat, "to_lng", o.to.lng, "route_id", routeId,
                "user_rates", rates(PASSENGER_RATES, o.driverRates));
        m.putAll(comments(o, true));
        Store.Route r = store.routes.get(routeId);
        if (r != null) {
            m.putAll(Json.obj("route_from_name", r.from.name, "route_from_address", r.from.address, "route_from_lat",
                    r.from.lat, "route_from_lng", r.from.lng, "route_to_name", r.to.name, "route_to_address",
                    r.to.address, "route_to_lat", r.to.lat, "route_to_lng", r.to.lng));
        }
        return m;
    }

    /**
     * The two sides' ratings, as both finished pages read them: the passenger's of the driver
     * (is_comment_driver, to_driver_comment) and the driver's of the passenger (is_comment_passenger,
     * to_passenger_comment); allow_tags are the tags that the side asking may give.
     */
    private static Map<String, Object> comments(Order o, boolean asDriver) {
        return Json.obj("is_comment_driver", o.commented ? 1 : 0, "is_comment_passenger", o.driverCommented ? 1 : 0,
                "comment_detail", Json.obj("allow_tags", asDriver ? Json.arr("准时", "礼貌", "好沟通", "守约")
                        : Json.arr("准时", "车内整洁", "驾驶平稳", "热情"), "to_driver_comment", tags(o.commented, o.comment),
                        "to_passenger_comment", tags(o.driverCommented, o.driverComment)));
    }

    /** The tags of a rating's content (["准时","热情"]); none before it is given. */
    private static List<Object> tags(boolean given, String content) {
        return given ? Json.arr((Object[]) content.replaceAll("[\\[\\]\"]", "").split(",")) : Json.arr();
    }

    /**
     * The ratings a passenger gives the driver (rate_cid, rate_name, rate_tags): three tags, the best
     * the first, as the app's choice row draws them (happy, general, unhappy).
     */
    static final String[][] DRIVER_RATES = {{"1", "准时", "准时", "一般", "迟到"}, {"2", "驾驶", "平稳", "一般", "不平稳"},
        {"3", "车内", "整洁", "一般", "不整洁"}};
    /** The ratings a driver gives the passenger. */
    static final String[][] PASSENGER_RATES = {{"1", "准时", "准时", "一般", "迟到"}, {"2", "礼貌", "礼貌", "一般", "不礼貌"}};

    /** The rating items with the choices given (rate_cid to rate_tagid), else their best tag. */
    private static List<Object> rates(String[][] items, Map<String, Integer> given) {
        List<Object> list = new ArrayList<Object>();
        for (String[] item : items) {
            List<Object> tags = Json.arr((Object[]) java.util.Arrays.copyOfRange(item, 2, item.length));
            list.add(Json.obj("rate_cid", item[0], "rate_name", item[1], "rate_tags", tags, "rate_tagid",
                    given.containsKey(item[0]) ? given.get(item[0]) : 0));
        }
        return list;
    }

    private Map<String, Object> pending(Order o, boolean asDriver) {
        User passenger = store.users.get(o.phone);
        Store.Driver d = o.driver;
        return Json.obj("order_id", o.oid, "route_id", o.routeId, "status", String.valueOf(Dispatch.btsStatus(o, asDriver)),
                "sub_status", String.valueOf(Dispatch.btsSubStatus(o, asDriver)), "passenger_id", String.valueOf(passenger.pid),
                "driver_id", d == null ? "" : String.valueOf(d.did), "title", o.from.name + " → " + o.to.name,
                "sub_title", Dispatch.phaseText(o), "head_img_url", "", "gender", "1", "phone_num",
                asDriver ? passenger.phone : d == null ? "" : d.phone, "session_id", o.sessionId, "can_call", d == null ? 0 : 1,
                "can_im", d == null ? 0 : 1, "text_setup_time", setupText(o.departure), "setup_time",
                Store.time(o.departure), "from_name", o.from.name, "from_address", o.from.address, "from_lat",
                String.valueOf(o.from.lat), "from_lng", String.valueOf(o.from.lng), "to_name", o.to.name, "to_address",
                o.to.address, "to_lat", String.valueOf(o.to.lat), "to_lng", String.valueOf(o.to.lng), "price",
                Store.yuan(Dispatch.fareFen(finished(o))), "message", o.remark);
    }
}
