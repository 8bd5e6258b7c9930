/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): the premium car and express
 * (flier=1) host, CarRequest.BASE_URL (car/passenger/) and BASE_PAY_URL (car/, whose actions are
 * passenger/...). Estimates follow the distance, orders keep what they were sent with and their
 * state comes from the dispatch stand-in. Payment is billing: the result is always unpaid.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Params;
import backend.Store.Order;
import backend.Store.Phase;
import backend.Store.Place;
import backend.Store.User;

final class CarApi implements Backend.Api {

    /** Car levels of the estimate page: level, name, price factor in percent. */
    static final Object[][] LEVELS = {{100, "舒适型", 100}, {200, "豪华型", 160}, {400, "商务型", 130}};

    private final Backend backend;
    private final Store store;

    CarApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    private static String business(Params p) {
        return p.i("flier", 0) == 1 ? Store.FLIER : Store.CAR;
    }

    @Override
    public String handle(String action, Params p) {
        if (action.startsWith("passenger/")) {
            action = action.substring("passenger/".length());
        }
        if (action.startsWith("webapp/")) {
            return backend.web(action, p); // the pages on the car host (the operator's activity ...)
        }
        switch (action) {
            case "pNearDrivers":
            case "pNearDriversCarLever":
                return drivers(store.driversNear(business(p), p.d("lat"), p.d("lng"), 3000), p.d("lat"), p.d("lng"));
            case "pGetDrivers":
                return drivers(store.driversNear(business(p), p.d("lat1"), p.d("lng1"), 3000), p.d("lat1"), p.d("lng1"));
            case "pGetConfig":
                return Json.ok("version", "1", "car_levels", Json.arr(Json.obj("level", 100, "type", 1),
                        Json.obj("level", 200, "type", 2), Json.obj("level", 400, "type", 3)), "car_level_type", 1,
                        "flier_level_type", 1, "car_poll_dynamic_price_time", 60, "flier_poll_dynamic_price_time", 60,
                        "estimate_price_url", backend.baseUrl() + "web/car_estimate");
            case "pGetEstimatePrice":
                return estimate(p, true);
            case "pGetEstimatePriceCoupon":
                return estimate(p, false);
            case "pLogCollection":
            case "pLogCollection/virtualPhone":
            case "pLogCollection/callServicePhone":
                return Json.ok();
            default:
                break;
        }
        User user = p.user();
        if (user == null) {
            return Backend.NOT_SIGNED_IN;
        }
        switch (action) {
            case "pNewOrder":
                return newOrder(user, p);
            case "pGetFlag":
                String[] activity = store.activity;
                return Json.ok("open", activity == null ? -1 : 1, "project_id", activity == null ? "" : activity[0], "title",
                        activity == null ? "" : activity[1], "wxagent_show", user.wxAgentShow ? 1 : 0, "timeout_tip_show", 0,
                        "guide_wait_time", 0);
            case "pGetGuideFlag":
                return Json.ok("guide_for", 0, "oid", p.s("oid"));
            case "pSetWaitFlag":
            case "pPushCallback":
                return Json.ok();
            case "pWxAgentLayer":
                return Json.ok("payst", 0);
            case "pWxAgentQuery": // a bind goes through billing, which stays unpaid: it never completes here
                return Json.ok("status", 0, "bind_status", 0, "bind_notice", "开通后行程结束自动扣款&无需输入密码",
                        "notice", "已开通免密支付&行程结束自动从微信扣款");
            case "pWxAgentRelease":
                return Json.ok("title", "免密支付", "content", "未开通免密支付");
            case "pWxAgentBind":
                return Json.error(1050, "免密支付暂不可用");
            case "pGetDriverInfo":
                return driverPage(p.l("did"));
            default:
                break;
        }
        Order o = store.order(p.s("oid"), user);
        if (o == null || !(Store.CAR.equals(o.business) || Store.FLIER.equals(o.business))) {
            return Json.error(1010, "订单不存在");
        }
        synchronized (store) {
            switch (action) {
                case "pGetOrderStatusSpare":
                    return Json.write(state(o));
                case "pGetOrderDetail":
                    return Json.write(detail(o));
                case "pCountDownEnd":
                    if (o.phase == Phase.WAITING) {
                        o.timeout = true;
                        store.cancel(o, "timeout");
                    }
                    return Json.ok();
                case "pCancelOrder":
                    if (o.phase != Phase.WAITING) {
                        return Json.error(1020, "司机已接单，请取消行程");
                    }
                    store.cancel(o, "passenger");
                    return Json.ok();
                case "pCancelTrip":
                    if (o.phase == Phase.ON_TRIP || !o.active()) {
                        return Json.error(1020, "行程已开始或已结束，无法取消");
                    }
                    if (p.i("type", 1) != 2) { // type 1 asks whether and how the trip can be cancelled
                        return Json.ok("cancelType", 0, "payType", 0, "isCancel", 0, "isTimeout", 0,
                                "tips", "司机正在赶来，确定取消行程吗？", "cancelLabel", "取消行程");
                    }
                    store.cancel(o, p.s("content")); // type 2: cancelled for the reason given, free
                    return Json.ok("cancelType", 0, "payType", 0, "isCancel", 1, "isTimeout", 0,
                            "tips", "行程已取消", "cancelLabel", "已取消");
                case "pUpdateOrderInfo":
                    if (o.phase != Phase.WAITING) {
                        return Json.error(1021, "司机已接单，无法修改");
                    }
                    o.tip = p.i("tip", o.tip);
                    o.remark = p.containsKey("extraInfo") ? p.s("extraInfo") : o.remark;
                    return Json.ok();
                case "pRecall":
                    if (o.phase != Phase.WAITING && o.phase != Phase.CANCELLED) {
                        return Json.error(1022, "订单已有司机应答");
                    }
                    o.tip = p.i("tip", o.tip);
                    o.remark = p.containsKey("extraInfo") ? p.s("extraInfo") : o.remark;
                    o.phase = Phase.WAITING;
                    o.timeout = false;
                    backend.dispatch.submit(o);
                    return Json.write(orderJson(o));
                case "pQuestionNaire":
                case "pSnsConfig":
                case "pConfirmWait":
                case "pPrePayInfo":
                case "pStopPay":
                case "pCouponConfirm":
                    return Json.ok();
                case "pFeeDissent":
                case "pComplaint":
                    o.complained = true;
                    o.complaint = p.s("content");
                    return Json.ok();
                case "pComment":
                    if (o.phase != Phase.FINISHED) {
                        return Json.error(1023, "行程结束后才能评价");
                    }
                    o.commented = true;
                    o.star = p.i("level", 5);
                    o.comment = p.s("content");
                    o.commentTags = p.s("typeTxt");
                    return Json.ok();
                case "pGetFeeDetail":
                case "pGetPayInfo":
                    if (o.phase != Phase.FINISHED) {
                        return Json.error(1024, "行程未结束");
                    }
                    Store.Coupon c = store.coupon(p.l("coupon_id"), user); // the coupon chosen on the bill
                    boolean usable = c != null && !c.used && c.business.equals(o.business);
                    return Json.ok("payMark", o.paid ? 1 : 0, "pricingModel", 0, "feeDetail", feeDetail(o, usable ? c : null));
                case "pPrePay":
                    return payParams(o);
                default:
                    return null;
            }
        }
    }

    private String estimate(Params p, boolean withModels) {
        String business = business(p);
        double meters = Store.distance(p.d("flat"), p.d("flng"), p.d("tlat"), p.d("tlng"));
        if (p.d("flat") == 0 || p.d("tlat") == 0) {
            return Json.error(1031, "请输入起点和终点");
        }
        int low = Integer.MAX_VALUE;
        int high = 0;
        for (Object[] level : levels(p.s("car_level_type"))) { // the levels chosen: their fare, or its range
            int fen = fen(business, meters, level);
            low = Math.min(low, fen);
            high = Math.max(high, fen);
        }
        String price = low == high ? Store.yuan(low) : Store.yuan(low) + "-" + Store.yuan(high);
        List<Object> models = new ArrayList<Object>();
        for (Object[] level : LEVELS) {
            int levelFen = fen(business, meters, level);
            models.add(Json.obj("c_level", level[0], "c_level_name", level[1], "c_price", Store.yuan(levelFen),
                    "c_estimate_tips", "约" + Store.yuan(levelFen) + "元", "c_min_estimate", Store.yuan(levelFen),
                    "c_default", (Integer) level[0] == 100 ? 1 : 0));
        }
        return Json.ok("estimatePrice", price, "discountPrice", 0, "description", String.format(Locale.US,
                "约%.1f公里，%d分钟", meters / 1000, Store.minutes(meters)), "startDescDistance",
                String.format(Locale.US, "全程约%.1f公里", meters / 1000), "startDescTime", "预计" + Store.minutes(meters)
                + "分钟", "confirmShow", 0, "dynamicTag", "", "carModels", withModels ? models : null);
    }

    /** The trip's fare in the level (fen): the business's price of the distance times the level's factor. */
    private static int fen(String business, double meters, Object[] level) {
        return Store.priceFen(business, meters) * (Integer) level[2] / 100;
    }

    /** The levels of LEVELS that names names (split at | or ,); the base level when it names none. */
    private static List<Object[]> levels(String names) {
        List<String> named = java.util.Arrays.asList(names.split("[|,]"));
        List<Object[]> out = new ArrayList<Object[]>();
        for (Object[] level : LEVELS) {
            if (named.contains(String.valueOf(level[0]))) {
                out.add(level);
            }
        }
        return out.isEmpty() ? java.util.Collections.singletonList(LEVELS[0]) : out;
    }

    /**
     * The estimate page (estimate_price_url, CarEstimatePriceActivity): the trip from flat, flng to
     * tlat, tlng priced as the estimate prices it, for each level of require_level.
     */
    static String estimatePage(Params p) {
        if (p.d("flat") == 0 || p.d("tlat") == 0) {
            return CommonApi.page("预估价", "<p>请输入起点和终点</p>");
        }
        double meters = Store.distance(p.d("flat"), p.d("flng"), p.d("tlat"), p.d("tlng"));
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object[] level : levels(p.s("require_level"))) {
            sb.append("<li>").append(level[1]).append("：约").append(Store.yuan(fen(business(p), meters, level)))
                    .append("元</li>");
        }
        return CommonApi.page("预估价", sb.append("</ul>").toString());
    }

    /**
     * The price rules page (CarRequest.getPiceRuleUrl) of the city of area (or city_id): the fares
     * and the car levels' factors that the estimate takes.
     */
    static String priceRule(Params p) {
        String id = p.s("area").isEmpty() ? p.s("city_id") : p.s("area");
        Store.City city = id.isEmpty() ? null : Store.cityById(id);
        int[] fare = p.i("flier", 0) == 1 ? Store.FLIER_FARE : Store.CAR_FARE;
        StringBuilder sb = new StringBuilder("<p>起步价" + Store.yuan(fare[0]) + "元，里程费" + Store.yuan(fare[1])
                + "元/公里，时长费" + Store.yuan(fare[2]) + "元/分钟</p><ul>");
        for (Object[] level : LEVELS) {
            sb.append("<li>").append(level[1]).append("：").append(new java.math.BigDecimal((Integer) level[2])
                    .movePointLeft(2).stripTrailingZeros().toPlainString()).append("倍</li>");
        }
        return CommonApi.page((city == null ? "" : city.name) + "计价规则", sb.append("</ul>").toString());
    }

    private String newOrder(User user, Params p) {
        String business = business(p);
        synchronized (store) {
            Order old = store.order(p.s("cancelOid"), user);
            if (old != null) {
                store.cancel(old, "recall");
            }
        }
        Place from = new Place(p.s("fromName"), p.s("fromAddress"), p.d("flat"), p.d("flng"));
        Place to = new Place(p.s("toName"), p.s("toAddress"), p.d("tlat"), p.d("tlng"));
        if (from.lat == 0 && from.lng == 0) {
            return Json.error(1030, "没有出发地");
        }
        from.cityId = p.s("area").isEmpty() ? String.valueOf(Store.city(from.lat, from.lng).id) : p.s("area");
        Order o = store.newOrder(business, user, from, to);
        synchronized (store) {
            o.type = p.i("type", 0);
            if (o.type == 1) {
                o.departure = Store.parseTime(p.s("time"));
            }
            o.tip = p.i("tip", 0);
            o.remark = p.s("extraInfo");
            o.protect = p.containsKey("is_protect") ? p.i("is_protect", 0) == 1 : user.virtualStatus == 1;
            o.notified = store.driversNear(business, from.lat, from.lng, 3000).size();
        }
        backend.dispatch.submit(o);
        synchronized (store) {
            return Json.write(orderJson(o));
        }
    }

    private static Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = Json.obj("errno", 0, "errmsg", "", "oid", o.oid, "status", Dispatch.carStatus(o),
                "product_id", Store.FLIER.equals(o.business) ? 3 : 2, "type", o.type, "time", Store.time(o.departure),
                "area", o.from.cityId, "tip", o.tip, "extraInfo", o.remark, "driverNum", o.notified, "payType", 1,
                "timeout", o.timeout ? 1 : 0, "isCancel", o.phase == Phase.CANCELLED ? 1 : 0, "fromName",
                o.from.name, "fromAddress", o.from.address, "flat", String.valueOf(o.from.lat), "flng",
                String.valueOf(o.from.lng), "toName", o.to.name, "toAddress", o.to.address, "tlat",
                String.valueOf(o.to.lat), "tlng", String.valueOf(o.to.lng), "isArrivedLimited",
                o.phase == Phase.ARRIVED ? 1 : 0);
        if (o.driver != null) {
            m.put("driver", driver(o.driver, o.protect));
        }
        return m;
    }

    /** isProtect 1: the order's calls go through the virtual number. */
    static Map<String, Object> driver(Store.Driver d, boolean protect) {
        return Json.obj("did", String.valueOf(d.did), "name", d.name, "phone", d.phone, "avatar", "", "card", d.card,
                "carType", d.carType, "company", d.company, "level", d.level, "orderCount", d.orderCount,
                "goodOrderCount", d.goodCount, "isProtect", protect ? 1 : 0, "isTimeout", 0, "lat", String.valueOf(d.lat),
                "lng", String.valueOf(d.lng));
    }

    private static Map<String, Object> position(Order o) {
        int meters = Dispatch.driverDistance(o);
        return Json.obj("lat", String.valueOf(o.driver.lat), "lng", String.valueOf(o.driver.lng), "arrivedTime",
                Store.minutes(meters), "distance", String.valueOf(meters), "distanceEnabled", 1);
    }

    private Map<String, Object> state(Order o) {
        Map<String, Object> m = Json.obj("errno", 0, "errmsg", "", "status", Dispatch.carStatus(o), "subStatus",
                Dispatch.carSubStatus(o), "driverNum", o.notified, "timeout", o.timeout ? 1 : 0, "isArrived",
                o.phase == Phase.ARRIVED ? 1 : 0, "consultStatus", 0, "switchOpen", 1);
        if (o.driver != null) {
            m.put("driver", driver(o.driver, o.protect));
            m.put("position", position(o));
        }
        return m;
    }

    private Map<String, Object> detail(Order o) {
        Map<String, Object> m = orderJson(o);
        m.put("substatus", Dispatch.carSubStatus(o));
        m.put("statusTitle", Dispatch.phaseText(o));
        m.put("cityName", Store.city(o.from.lat, o.from.lng).name);
        m.put("createTime", o.created / 1000);
        m.put("input", 1);
        m.put("lat", String.valueOf(o.from.lat));
        m.put("lng", String.valueOf(o.from.lng));
        m.put("isCmt", o.commented ? 1 : 0);
        m.put("evaContent", o.comment);
        m.put("evaStar", o.star);
        m.put("evaTags", o.commentTags);
        m.put("isPay", o.paid ? 1 : 0);
        m.put("cpnState", o.complained ? 1 : 0);
        m.put("cpnContent", o.complaint);
        m.put("cancelContent", o.phase == Phase.CANCELLED ? o.cancelReason : "");
        if (o.driver != null && o.active()) {
            m.put("position", position(o));
        }
        if (o.phase == Phase.FINISHED) {
            m.put("feeDetail", feeDetail(o, null));
        }
        if (o.paid) {
            m.put("payResult", Json.obj("oid", o.oid, "trade_status", 1, "pay_order_title", "支付成功",
                    "pay_order_subtitle", Dispatch.payTitle(o)));
        }
        return m;
    }

    /**
     * The bill of a finished order in CarFeeDetail's keys (yuan); pay_button_title is the amount,
     * which the bill's button shows as 确认支付 %s 元, less the coupon when one is applied, and the
     * paid bill beside payment_name (WeChat, the one pay means here); the coupons row counts the
     * user's unused coupons of the business and opens their list.
     */
    private Map<String, Object> feeDetail(Order o, Store.Coupon coupon) {
        double meters = o.distanceM();
        int total = Dispatch.fareFen(o);
        int start = Dispatch.startFen(o);
        int time = Store.minutes(meters) * Dispatch.minuteFen(o);
        int off = coupon == null ? 0 : Math.min(total, coupon.amountFen);
        int coupons = store.unusedCoupons(o.phone, o.business);
        return Json.obj("oid", o.oid, "pay_title", Dispatch.payTitle(o), "pay_button_title", Store.yuan(total - off),
                "payment_name", "微信支付", "pay_type", 1, "start_fee", Store.yuan(start), "driving_fee", Store.yuan(total
                - start - time - o.tip * 100), "driving_distance", String.format(Locale.US, "%.1f", meters / 1000),
                "slow_speed_fee", Store.yuan(time), "slow_speed_time", String.valueOf(Store.minutes(meters)), "other_fee",
                Store.yuan(o.tip * 100), "carfee_title", "车费合计", "carfee_total", Store.yuan(total), "voucher_cnt", coupons,
                "voucher_url", backend.baseUrl() + "web/car_coupons?", "coupon_id", coupon == null ? null
                : String.valueOf(coupon.id), "coupon_money", coupon == null ? null : Store.yuan(off));
    }

    private String drivers(List<Store.Driver> list, double lat, double lng) {
        List<Object> out = new ArrayList<Object>();
        double nearest = Double.MAX_VALUE;
        synchronized (store) {
            for (Store.Driver d : list) {
                nearest = Math.min(nearest, Store.distance(lat, lng, d.lat, d.lng));
                out.add(driver(d, false));
            }
        }
        return Json.ok("arriveTime", list.isEmpty() ? "" : String.valueOf(Store.minutes(nearest)), "drivers", out);
    }

    private String driverPage(long did) {
        synchronized (store) {
            Store.Driver d = store.driver(did);
            if (d == null) {
                return Json.error(1040, "司机不存在");
            }
            List<Object> comments = new ArrayList<Object>();
            for (Order o : store.orders.values()) {
                if (o.driver == d && o.commented) {
                    comments.add(Json.obj("phone", o.phone.substring(0, 3) + "****" + o.phone.substring(7), "time",
                            Store.time(o.finishedAt), "level", o.star, "content", o.comment));
                }
            }
            return Json.ok("driver", Json.obj("name", d.name, "card", d.card, "carType", d.carType, "cardId", "",
                    "bigHeadUrl", "", "orderCount", d.orderCount, "level", d.level, "rankCount", comments.size()),
                    "comments", comments);
        }
    }

    /** Pay parameters; the payment they start never completes here (unpaid). */
    private static String payParams(Order o) {
        String nonce = CommonApi.md5(o.oid + System.nanoTime()).substring(0, 16);
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Unlike WeChat Pay's app payment, where appid and partnerid name the merchant's
        // registered app and account and sign is WeChat's signature over all the sorted fields
        // with the merchant key, this stub sends appid and partnerid empty and makes sign only
        // from the MD5 of oid, nonce and stamp.
        return Json.ok("payment_mode", 1, "didibillid", "bill" + o.oid, "appid", "", "partnerid", "", "prepayid",
                "wx" + o.oid + nonce.substring(0, 6), "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay",
                "sign", CommonApi.md5(o.oid + nonce + stamp).toUpperCase(), "polling_times", 10, "polling_frequency", 3);
    }
}
