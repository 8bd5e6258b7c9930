/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): the passport host (SMS
 * sign-in), the common host (sign-in, configuration, cities, addresses, places, history, profile,
 * nearby drivers, chat sessions) and the web pages.
 * Answers are in the JSON the app's models parse (com.didi.common.model, com.didi.im.model ...).
 */
package backend;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Params;
import backend.Store.Order;
import backend.Store.Place;
import backend.Store.User;

final class CommonApi implements Backend.Api {

    /** The configuration version config/app hands out; a client holding it gets no update. */
    static final long CONFIG_VERSION = 1;
    static final String CITY_LIST_VERSION = "1";

    static final String[][] AGES = {{"1", "70后"}, {"2", "80后"}, {"3", "90后"}, {"4", "00后"}};
    static final String[][] TRADES = {{"1", "IT/互联网"}, {"2", "金融"}, {"3", "教育"}, {"4", "医疗"}, {"5", "其他"}};
    static final String[] SENTENCES = {"我到了，你在哪里？", "请稍等，马上到", "好的", "我在路边等你"};

    private final Backend backend;
    private final Store store;
    final Backend.Api passport = this::passport;
    final Web web = new Web();

    /** The topics of the topic pages; the switcher's topic icon under files/. */
    static final String[] TOPICS = {"上班路上最堵的是哪一段？", "说说你遇到的好司机", "雨天打车有什么窍门？"};
    static final String TOPIC_ICON = "topic_icon.png";
    /** The start picture (SplashFragment's cover) under files/: a PNG of 360 x 640 px in blue. */
    static final String START_PICTURE = "start_picture.png";
    private final byte[] startPicture = png(360, 640, 0x2B8AFF);

    /** The reasons the taxi's cancel page offers. */
    static final String[] TAXI_CANCEL_REASONS = {"行程有变，不需要用车了", "司机要求加价", "司机太远，等待时间太长",
        "司机让我取消订单", "其他原因"};

    /** The titles of the taxi's and the car's tip that the city config names; the tip prices are in 元. */
    static final String TAXI_TIP_TITLE = "小费", CAR_TIP_TITLE = "加价";

    /**
     * Web pages: the car and taxi coupon lists, the designated driver's page, the taxi's cancel reasons,
     * the carpool driver's task and fee detail, the carpool fare rule, the messages page, the topic pages and the taxi
     * carpool price pages, from the store; the car's price rules and estimate pages; any other page (account, mall,
     * wallet ...) names what was asked.
     */
    final class Web implements Backend.Api {
        @Override
        public String handle(String action, Params p) {
            switch (action) {
                case "car_coupons":
                case "taxi_coupons":
                    return coupons(p);
                case "ddrive/driver":
                    return ddriveDriver(p);
                case "p_cancel_reason":
                    return taxiCancel(p);
                case "carpool/cancelorder.html":
                    return carpoolCancel(p);
                case "webapp/pages/passenger-feedback/home.html":
                    return feedbackPage(p);
                case "gulfstream/webapp/pages/price-rule.html":
                    return CarApi.priceRule(p);
                case "car_estimate":
                    return CarApi.estimatePage(p);
                case "driver_task":
                    return driverTask(p);
                case "price_detail":
                    return btsPriceDetail(p);
                case "carpool/trippayinfo.html":
                case "carpool/trippayinfo_lastly.html":
                    return taxiCarpoolPrice(p);
                case "lift/hybrid/pages/help/help-passengerValuation.html":
                    return page("顺风车计价规则", "<p>" + html(btsFareRule().replaceAll("[{}]", "")) + "</p>");
                case "notice/list.html":
                    return notices(p);
                case "topic/home":
                case "topic/hot":
                case "topic/mine":
                    return topic(action, p);
                default:
                    break;
            }
            StringBuilder sb = new StringBuilder("<ul>");
            for (Map.Entry<String, String> e : new java.util.TreeMap<String, String>(p).entrySet()) {
                sb.append("<li>").append(e.getKey()).append(" = ").append(html(e.getValue())).append("</li>");
            }
            return page(action, sb.append("</ul>").toString());
        }
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>" + html(title)
                + "</h1>" + body + "</body></html>";
    }

    /**
     * The user's unused coupons of the order's business. A car coupon links to dcq://udache with its
     * id, name and amount (yuan), which CarCouponsListActivity hands back to the pay page; a taxi
     * coupon links to dcq://taxi with its id at the end, which WebActivity hands back.
     */
    private String coupons(Params p) {
        User user = p.user();
        if (user == null) {
            return page("我的抵用券", "<p>请先登录</p>");
        }
        StringBuilder sb = new StringBuilder("<ul>");
        String none;
        synchronized (store) {
            Order o = store.order(p.s("oid"), user);
            String business = o == null ? Store.CAR : o.business;
            boolean taxi = Store.TAXI.equals(business);
            String name = taxi ? "出租车抵用券" : Store.FLIER.equals(business) ? "快车抵用券" : "专车抵用券";
            none = taxi ? "dcq://taxi?dcq_id=" : "dcq://udache";
            for (Store.Coupon c : store.coupons) {
                if (!c.used && c.phone.equals(user.phone) && c.business.equals(business)) {
                    String amount = Store.yuan(c.amountFen);
                    String chosen = String.valueOf(c.id).equals(p.s("dcq_id")) ? "（已选）" : "";
                    String href = taxi ? none + c.id
                            : "dcq://udache?dcq_id=" + c.id + "&name=" + urlEncode(name) + "&amount=" + amount;
                    sb.append("<li><a href=\"").append(href).append("\">").append(name).append(" ").append(amount)
                            .append("元").append(chosen).append("</a></li>");
                }
            }
        }
        if (sb.length() == 4) {
            sb.append("<li>暂无可用的抵用券</li>");
        }
        return page("我的抵用券", sb.append("</ul><p><a href=\"").append(none).append("\">不使用抵用券</a></p>").toString());
    }

    /** The designated driver of did: name, stars, years, his orders unless hide is 2, and his passengers' comments. */
    private String ddriveDriver(Params p) {
        StringBuilder sb = new StringBuilder();
        synchronized (store) {
            Store.Driver d = store.driver(p.l("did"));
            if (d == null || !Store.DDRIVE.equals(d.business)) {
                return page("司机信息", "<p>司机不存在</p>");
            }
            sb.append("<p>").append(html(d.name)).append(String.format(Locale.US, "，%.1f星，驾龄%d年", d.level,
                    DDriveApi.drivingYears(d)));
            if (p.i("hide", 0) != 2) {
                sb.append("，代驾").append(d.orderCount).append("次");
            }
            sb.append("</p><ul>");
            for (Order o : store.orders.values()) {
                if (o.driver == d && o.commented) {
                    sb.append("<li>").append(o.star).append("星 ").append(html(o.comment)).append("</li>");
                }
            }
        }
        return page("司机信息", sb.append("</ul>").toString());
    }

    /**
     * The taxi order's cancel page: the reasons to choose from, sent back here with the order; a
     * reason given cancels the order with it, as p_cancelorder does, and the page tells the app
     * (cancelOrderSuccess on the DidiJSBridge that CancelOrderWebActivity reads).
     */
    private String taxiCancel(Params p) {
        User user = p.user();
        Order o = store.order(p.s("oid"), user);
        if (o == null || !Store.TAXI.equals(o.business)) {
            return page("取消订单", "<p>订单不存在</p>");
        }
        synchronized (store) {
            if (!p.s("reason").isEmpty()) {
                if (!o.active()) {
                    return page("取消订单", "<p>订单已结束，无法取消</p>");
                }
                store.cancel(o, p.s("reason"));
                return page("取消订单", "<p>订单已取消：" + html(p.s("reason")) + "</p>"
                        + "<script>DidiJSBridge.callHandler('cancelOrderSuccess');</script>");
            }
            StringBuilder sb = new StringBuilder("<form method=\"post\" action=\"p_cancel_reason\"><input type=\"hidden\" "
                    + "name=\"token\" value=\"" + html(p.s("token")) + "\"><input type=\"hidden\" name=\"oid\" value=\""
                    + o.oid + "\">");
            for (String reason : TAXI_CANCEL_REASONS) {
                sb.append("<p><label><input type=\"radio\" name=\"reason\" required value=\"").append(reason).append("\">")
                        .append(reason).append("</label></p>");
            }
            return page("取消订单", sb.append("<button type=\"submit\">确认取消</button></form>").toString());
        }
    }

    /**
     * The page a passenger who cancelled a matched taxi order sees (取消拼车说明): the order the app
     * appends as a bare oid (customparams), else the user's newest taxi order, and its trip friend.
     */
    private String carpoolCancel(Params p) {
        User user = p.user();
        synchronized (store) {
            Order o = null;
            for (String key : p.keySet()) {
                o = o != null || !p.s(key).isEmpty() ? o : store.order(key, user);
            }
            List<Order> orders = user == null || o != null ? null : store.ordersOf(user, Store.TAXI);
            o = orders == null || orders.isEmpty() ? o : orders.get(orders.size() - 1);
            if (o == null || !Store.TAXI.equals(o.business) || o.friend == null) {
                return page("取消拼车说明", "<p>订单不存在</p>");
            }
            return page("取消拼车说明", "<p>" + (o.active() ? "拼车行程未取消：" : "拼车行程已取消：") + html(o.from.name) + " → "
                    + html(o.to.name) + "</p><p>拼友（" + html(o.friend.from.name) + " → " + html(o.friend.to.name)
                    + "）将重新发单，不受影响</p>");
        }
    }

    /**
     * The feedback page (settings' 意见反馈): a text sent back here is kept as passenger/feedback
     * keeps it; the page lists what the user sent before.
     */
    private String feedbackPage(Params p) {
        User user = p.user();
        if (user == null) {
            return page("意见反馈", "<p>请先登录</p>");
        }
        StringBuilder sb = new StringBuilder();
        if (p.containsKey("feedback")) {
            String error = Json.parseFlat(feedback(user, p)).get("errmsg");
            sb.append("<p>").append(error.isEmpty() ? "感谢您的反馈" : html(error)).append("</p>");
        }
        sb.append("<form method=\"post\" action=\"home.html\"><input type=\"hidden\" name=\"token\" value=\"")
                .append(html(p.s("token"))).append("\"><input type=\"hidden\" name=\"area\" value=\"")
                .append(html(p.s("area"))).append("\"><input type=\"hidden\" name=\"customer_name\" value=\"")
                .append(html(p.s("customer_name"))).append("\"><p>").append(html(p.s("customer_name")))
                .append("，您好</p><textarea name=\"feedback\" required></textarea><button type=\"submit\">提交</button></form><ul>");
        synchronized (store) {
            for (String[] f : user.feedback) {
                sb.append("<li>").append(f[1]).append(" ").append(html(f[2])).append("</li>");
            }
        }
        return page("意见反馈", sb.append("</ul>").toString());
    }

    /** The topic pages: the home and the hot ones list the topics; the user's own are none yet. */
    private String topic(String action, Params p) {
        if (action.equals("topic/mine")) {
            User user = p.user();
            return page("我的话题", user == null ? "<p>请先登录</p>" : "<p>" + user.phone + " 还没有参与话题</p>");
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (String t : TOPICS) {
            sb.append("<li>").append(html(t)).append("</li>");
        }
        return page(action.equals("topic/home") ? "话题" : "热门话题", sb.append("</ul>").toString());
    }

    /** How many notices the messages page has not yet listed to the user; none without a user. */
    private int newNotices(User user) {
        int count = 0;
        synchronized (store) {
            for (Long id : store.notices.keySet()) {
                count += user != null && id > user.noticeSeen ? 1 : 0;
            }
        }
        return count;
    }

    /** The messages page: the notices, newest first, those not seen before marked 新; the user has now seen them all. */
    private String notices(Params p) {
        User user = p.user();
        if (user == null) {
            return page("消息中心", "<p>请先登录</p>");
        }
        StringBuilder sb = new StringBuilder();
        synchronized (store) {
            long seen = user.noticeSeen;
            for (Map.Entry<Long, String[]> n : store.notices.entrySet()) {
                sb.insert(0, "<li>" + (n.getKey() > seen ? "[新] " : "") + n.getValue()[0] + " "
                        + html(n.getValue()[1]) + "</li>");
                user.noticeSeen = Math.max(user.noticeSeen, n.getKey());
            }
        }
        return page("消息中心", sb.length() == 0 ? "<p>暂无消息</p>" : "<ul>" + sb + "</ul>");
    }

    /** The carpool driver's task: his finished carpool drives of the week against its goal of three. */
    private String driverTask(Params p) {
        User user = p.user();
        if (user == null) {
            return page("车主任务", "<p>请先登录</p>");
        }
        int done = 0;
        long weekAgo = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        synchronized (store) {
            for (Order o : store.orders.values()) {
                done += Store.BTS.equals(o.business) && o.phase == Store.Phase.FINISHED && o.driver != null
                        && o.driver.did == user.pid && o.finishedAt > weekAgo ? 1 : 0;
            }
        }
        return page("车主任务", "<p>本周完成3单顺风车，奖励10元</p><p>已完成" + Math.min(done, 3) + "/3单</p>");
    }

    /** The carpool fee detail (费用明细) of order_id for its passenger or driver: the distance fare and what was paid. */
    private String btsPriceDetail(Params p) {
        User user = p.user();
        synchronized (store) {
            Order o = store.orders.get(p.s("order_id"));
            if (user == null || o == null || !Store.BTS.equals(o.business)
                    || !(o.phone.equals(user.phone) || o.driver != null && o.driver.did == user.pid)) {
                return page("费用明细", "<p>订单不存在</p>");
            }
            String fare = Store.yuan(Dispatch.fareFen(o));
            return page("费用明细", String.format(Locale.US, "<ul><li>里程费(%.1f公里) %s元</li></ul><p>%s %s元</p>",
                    o.distanceM() / 1000, fare, o.paid ? "实付" : "待支付", fare));
        }
    }

    /** The carpool price page (拼车计价说明, on the ride and once paid) of the user's taxi carpool order oid. */
    private String taxiCarpoolPrice(Params p) {
        synchronized (store) {
            Order o = store.order(p.s("oid"), p.user());
            if (o == null || !Store.TAXI.equals(o.business) || o.tripType == 0) {
                return page("拼车计价说明", "<p>订单不存在</p>");
            }
            return page("拼车计价说明", "<p>" + html(o.from.name) + " → " + html(o.to.name) + "</p><p>拼车价 "
                    + Store.yuan(Dispatch.carpoolFen(o)) + "元</p>");
        }
    }

    private static String urlEncode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    CommonApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        store.files.put(TOPIC_ICON, png(48, 48, 0xFF8A2B));
        store.files.put(START_PICTURE, startPicture);
    }

    /** A PNG of width x height px in one colour: the switcher's topic icon (orange), the start picture (blue). */
    static byte[] png(int width, int height, int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", bytes);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ passport

    private String passport(String action, Params p) {
        Map<String, String> q = Json.parseFlat(p.s("q"));
        String cell = q.containsKey("cell") ? q.get("cell") : "";
        switch (action) {
            case "login/smsMt":
                if (!cell.matches("1\\d{10}")) {
                    return Json.error(1001, "手机号码格式不正确");
                }
                // No text message is sent here, unlike a real sign-in server, which sends the code
                // to the phone; this stub only issues the code and prints it to standard output
                // when logSms is set.
                String code = store.issueSmsCode(cell);
                if (backend.logSms) {
                    System.out.println("SMS to " + cell + ": " + code);
                }
                return Json.ok();
            case "login/sms": {
                String ticket = store.checkSmsCode(cell, q.get("code"));
                return ticket == null ? Json.error(1003, "验证码错误") : Json.ok("ticket", ticket);
            }
            case "ticket/validate":
                return store.user(q.get("ticket")) == null ? Json.error(101, "登录已失效") : Json.ok();
            case "login/getTTicket": {
                User user = store.user(q.get("ticket"));
                if (user == null) {
                    return Json.error(101, "登录已失效");
                }
                synchronized (store) {
                    user.tticket = Long.toHexString(store.nextId()) + Long.toHexString(user.pid);
                    return Json.ok("tticket", user.tticket);
                }
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ common host

    @Override
    public String handle(String action, Params p) throws Exception {
        if (action.startsWith("im/")) {
            return im(action, p);
        }
        switch (action) {
            case "passenger/login": {
                User user = store.user(p.s("ticket"));
                if (user == null || !user.phone.equals(p.s("cell"))) {
                    return Json.error(1012, "登录票据无效");
                }
                synchronized (store) {
                    user.lat = p.d("lat");
                    user.lng = p.d("lng");
                }
                return Json.ok("token", user.ticket, "pid", String.valueOf(user.pid));
            }
            case "config/app":
                return config(p);
            case "geo/cities":
                return cities(p);
            case "config/update":
                return update(p.s("appversion"));
            case "config/start": { // one current start picture; its md5 names the app's cached copy
                long now = System.currentTimeMillis() / 1000;
                return Json.ok("version", "1", "current_time", now, "ads", Json.arr(Json.obj("url", backend.baseUrl()
                        + "files/" + START_PICTURE, "md5", md5(startPicture), "start_time", now - 86400,
                        "end_time", now + 86400)), "icons", Json.arr());
            }
            case "config/extend":
                if ("biz".equals(p.s("source"))) { // the menu's found page with its food and fun pages; the trip pages' foot bars
                    String web = backend.baseUrl() + "web/";
                    // the app takes a config only when its version differs from the one it holds
                    return Json.ok("version", store.menuGame ? "2" : "3", "menu", Json.obj("show", 1, "title", "发现", "url", web + "found",
                            "food", Json.obj("show", 1, "title", "吃喝", "url", web + "food"),
                            "game", Json.obj("show", store.menuGame ? 1 : 0, "title", "好玩", "url", web + "fun")),
                            // 发现 on the trip pages: the taxi's found panel (new_find), the car's game area
                            "footbar", Json.obj("taxi", Json.obj("show", 1, "new_find", 1, "url", web + "found"),
                                    "game", Json.obj("show", 1, "title", "发现", "url", web + "found")));
                }
                // fall through: no game config
            case "config/board":
                return Json.ok("version", p.s("configversion"));
            case "comm/api/getconfig":
            case "ad/get":
            case "ad/share":
            case "ad/record":
            case "app/tracelog":
                return Json.ok();
            case "comm/api/getcfglist":
                return cfgList(p.i("list_type", 1) == 2 ? AGES : TRADES);
            case "virtual_mobile/config":
                return Json.ok("is_show", 1, "is_support", 1, "message", "开启后，司机联系您时看到的是虚拟号码");
            case "notice/hasnewmsg":
                return Json.ok("newmsg", newNotices(p.user()));
            case "geo/suggestion":
            case "geo/search":
                return places(p);
            case "geo/reversecoding":
                return reverse(p.d("lat"), p.d("lng"), p.i("toponly", 0) == 1 ? 1 : 10, false);
            case "poiservice/reversegeolist":
                return reverse(p.d("lat"), p.d("lng"), 10, true);
            case "poiservice/reversegeotop":
                // lat, lng: the pin (the map's centre after a drag); dlat, dlng: the user's fix
                return reverse(p.d("lat") != 0 ? p.d("lat") : p.d("dlat"), p.d("lat") != 0 ? p.d("lng") : p.d("dlng"), 5, true);
            case "geo/route":
                return route(p);
            case "gulfstream/realtimeDriverStat/get_driver_loc_json":
                return nearDrivers(p);
            default:
                break;
        }
        User user = p.user();
        if (user == null) {
            return Json.error(101, "请先登录");
        }
        switch (action) {
            case "passenger/addpush":
            case "passenger/recommend":
                return Json.ok();
            case "passenger/feedback":
                return feedback(user, p);
            case "virutal_mobile/set":
                synchronized (store) {
                    user.virtualStatus = p.i("open_status", user.virtualStatus);
                }
                return Json.ok();
            case "fav/update":
                return favUpdate(user, p);
            case "fav/gets":
                return Json.ok("result", favorites(user));
            case "geo/addressrecommend":
                return recommend(user, p);
            case "comm/api/gethistory":
                return history(user, p);
            case "passenger/deleteorder":
                return deleteOrders(user, p.s("oid"));
            case "passenger/orderrecover":
                return recover(user);
            case "passenger/getredpoint":
                synchronized (store) {
                    boolean red = !user.couponSeen && store.bestCoupon(user, Store.DDRIVE) != null;
                    return Json.ok("is_red", red ? 1 : 0);
                }
            case "comm/api/getprofile":
                return profile(user);
            case "comm/api/updateprofile":
                return updateProfile(user, p);
            default:
                return null;
        }
    }

    /** Keeps the user's feedback: its city id (area), time and text. */
    private String feedback(User user, Params p) {
        if (p.s("feedback").trim().isEmpty()) {
            return Json.error(1, "请填写反馈内容");
        }
        synchronized (store) {
            user.feedback.add(new String[] {p.s("area"), Store.time(System.currentTimeMillis()), p.s("feedback")});
        }
        return Json.ok();
    }

    private String config(Params p) {
        List<Object> cities = new ArrayList<Object>();
        for (Store.City c : Store.CITIES) {
            // the app finds its city by the short name (Utils.getSimpleCityName: 北京市 -> 北京)
            cities.add(Json.obj("cityid", c.id, "name", c.name.replaceAll("市$", ""), "lat", String.valueOf(c.lat), "lng", String.valueOf(c.lng),
                    "open_taxi", 1, "open_car", 1, "call_type", 0, "carpool_trip_isopen", 1, "carpool_trip_type", 1,
                    "taxi_tip_title", TAXI_TIP_TITLE, "taxi_tip_price", "5,10,20", "wait_time", "5,10,15", "car_tip_title", CAR_TIP_TITLE,
                    "car_tip_price", "5,10,20"));
        }
        return Json.ok("version", CONFIG_VERSION, "push_ip", "127.0.0.1", "push_port", backend.pushPort(),
                "imfile_push_ip", "127.0.0.1", "imfile_push_port", backend.pushPort(), "poll_interval", 3,
                "coor_interval", 9, "complaint_tip", Json.arr("司机迟到", "司机态度差", "绕路"),
                "orderover_tip", Json.arr("已上车", "不需要了"), "orderover_tip_id", Json.arr(Json.obj("id", "1:2:3", "title",
                        "已和司机协商取消:司机未到，投诉司机:途中发生意外")), // the end-order page's three reasons, ":" between
                "invite_switch", 1, "invite_info", Json.obj("invite_item_title", "送好友打车券", "invite_page_url",
                        backend.baseUrl() + "web/invite", "invite_item_version", String.valueOf(CONFIG_VERSION)),
                "comment_tip", "请为本次服务评价", "wait_tip", "正在为您通知司机", "audio_time", 60, "citylist", cities,
                "notify_center_is_open", 1, "taxi_extra_info", Json.arr("有大件行李", "带宠物", "需要发票"),
                "wanliu_extra_info", Json.arr("有大件行李", "需要儿童座椅"),
                "didialift", Json.obj("is_open", 1, "url", ""), "didialift_config", Json.obj("creation_text", btsFareRule(),
                        "creation_link", backend.baseUrl() + "beatles/h5/lift/hybrid/pages/help/help-passengerValuation.html",
                        "extra_info", "[\"可以帮忙拿行李\",\"有宠物\"]"));
    }

    /** The carpool fare rule (Store.priceFen) of the booking page and its fare page: the price of a km, the least. */
    static String btsFareRule() {
        return "顺风车按里程计价，每公里{" + Store.yuan(Store.priceFen(Store.BTS, 100000) / 100) + "}元，{"
                + Store.yuan(Store.priceFen(Store.BTS, 0)) + "}元起";
    }

    /** The newest version the back end holds, with the url of its package, when it is newer than the app's. */
    private String update(String appVersion) {
        String newest = store.newestVersion;
        if (newest == null || compareVersions(newest, appVersion) <= 0) {
            return Json.ok("update", 0, "version", appVersion);
        }
        return Json.ok("update", 1, "version", newest, "url", backend.baseUrl() + "files/" + packageName(newest), "msg",
                "发现新版本V" + newest + "，是否立即更新？", "confirm", "立即更新", "ignore", "以后再说", "force", 0);
    }

    /** Compares dotted versions number by number (1.10 after 1.9); a missing or non-numeric part counts 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String packageName(String version) {
        return "passenger-" + version + ".apk";
    }

    /** The package of a version: a zip, as an apk is, whose entry "version" names it. */
    static byte[] appPackage(String version) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("version"));
            zip.write(version.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The first letter of the pinyin of each city's name, the group the city picker lists it under. */
    static final String CITY_INITIALS = "北B上S广G深S杭H成C";

    /** The hot cities first, then the cities grouped by the first letter of their pinyin. */
    private String cities(Params p) {
        List<Object> all = new ArrayList<Object>();
        Map<String, List<Object>> byLetter = new java.util.TreeMap<String, List<Object>>();
        for (Store.City c : Store.CITIES) {
            Map<String, Object> city = Json.obj("cityid", c.id, "name", c.name, "tags", "", "open_taxi", 1, "open_car", 1);
            all.add(city);
            String letter = String.valueOf(CITY_INITIALS.charAt(CITY_INITIALS.indexOf(c.name.charAt(0)) + 1));
            byLetter.computeIfAbsent(letter, k -> new ArrayList<Object>()).add(city);
        }
        List<Object> groups = Json.arr(Json.obj("group", "热门城市", "taxi_hot", all, "car_hot", all));
        for (Map.Entry<String, List<Object>> e : byLetter.entrySet()) {
            groups.add(Json.obj("group", e.getKey(), "cities", e.getValue()));
        }
        return Json.ok("version", CITY_LIST_VERSION, "list", groups);
    }

    private static String cfgList(String[][] items) {
        List<Object> list = new ArrayList<Object>();
        for (String[] item : items) {
            list.add(Json.obj("list_id", Integer.parseInt(item[0]), "name", item[1]));
        }
        return Json.ok("list_info", list);
    }

    static Map<String, Object> place(Place pl) {
        return Json.obj("displayname", pl.name, "address", pl.address, "lat", String.valueOf(pl.lat), "lng",
                String.valueOf(pl.lng), "uid", pl.uid, "cityid", pl.cityId, "name", pl.title, "cotype", pl.cotype,
                "srctag", "backend");
    }

    private static List<Object> places(List<Place> list) {
        List<Object> out = new ArrayList<Object>();
        for (Place pl : list) {
            out.add(place(pl));
        }
        return out;
    }

    /** The app sends the word and the city of a place search URL-encoded once more than the other values. */
    private String places(Params p) throws java.io.UnsupportedEncodingException {
        String query = java.net.URLDecoder.decode(p.s("query"), "UTF-8");
        Store.City city = Store.cityById(java.net.URLDecoder.decode(p.s("city"), "UTF-8"));
        User user = p.user();
        double lat = city != null ? city.lat : user != null && user.lat != 0 ? user.lat : Backend.TEST_LAT;
        double lng = city != null ? city.lng : user != null && user.lng != 0 ? user.lng : Backend.TEST_LNG;
        if (user != null && user.lat != 0 && (city == null || Store.city(user.lat, user.lng) == city)) {
            lat = user.lat;
            lng = user.lng;
        }
        return Json.ok("searchid", String.valueOf(store.nextId()), "result", places(store.search(query, lat, lng)));
    }

    private String reverse(double lat, double lng, int max, boolean departure) {
        if (lat == 0 && lng == 0) {
            return Json.error(1, "没有位置");
        }
        Store.City city = Store.city(lat, lng);
        List<Place> around = store.around(lat, lng, max);
        boolean topic = store.topicCities.contains(city.id);
        return Json.ok("city", city.name, "cityid", String.valueOf(city.id), "result", places(around),
                "departure", departure ? place(around.get(0)) : null, "is_flier_open", 1, "is_flier_available", 1,
                "is_topic_open", topic ? 1 : 0, "topic", topic ? topicPage() : null);
    }

    /** The topic page of a topic city, served here: its home, the bottom bar's two buttons and the switcher's icon. */
    private Map<String, Object> topicPage() {
        String web = backend.baseUrl() + "web/topic/";
        return Json.obj("home_url", web + "home", "icon_url", backend.baseUrl() + "files/" + TOPIC_ICON,
                "button_text1", "热门话题", "button_url1", web + "hot", "button_text2", "我的话题", "button_url2", web + "mine");
    }

    /** The ends are "lng,lat" (MapController.addRoute) or the names of known places. */
    private String route(Params p) {
        double[] from = routeEnd(p.s("start"));
        double[] to = routeEnd(p.s("dest"));
        if (from == null || to == null) {
            return Json.error(1, "无法规划路线");
        }
        StringBuilder sb = new StringBuilder();
        // This stub draws the route as a straight line from start to dest, cut into ten equal
        // steps (eleven "lng,lat" points joined by ';'). A real route service follows the roads.
        for (int i = 0; i <= 10; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(String.format(Locale.US, "%.6f,%.6f", from[1] + (to[1] - from[1]) * i / 10,
                    from[0] + (to[0] - from[0]) * i / 10));
        }
        return Json.ok("route", sb.toString());
    }

    /** lat, lng of a route end, null when it is neither a point nor a known place. */
    private double[] routeEnd(String end) {
        Place place = store.poi(end);
        if (place != null) {
            return new double[] {place.lat, place.lng};
        }
        String[] lngLat = end.split(",");
        try {
            return lngLat.length == 2 ? new double[] {Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String nearDrivers(Params p) {
        int product = p.i("product_id", 2);
        double lat = p.d("lat"), lng = p.d("lng");
        List<Store.Driver> near = store.driversNear(Dispatch.businessOfChannel(product), lat, lng, p.d("radius") > 0 ? p.d("radius") : 5000);
        List<Object> drivers = new ArrayList<Object>();
        double nearest = Double.MAX_VALUE;
        synchronized (store) {
            for (Store.Driver d : near) {
                nearest = Math.min(nearest, Store.distance(lat, lng, d.lat, d.lng));
                drivers.add(Json.obj("did", String.valueOf(d.did), "type", 0, "locations", Json.arr(Json.obj("x", d.lng,
                        "y", d.lat, "direction", 0, "timestamp", System.currentTimeMillis() / 1000))));
            }
        }
        int eta = near.isEmpty() ? 0 : Store.minutes(nearest);
        return Json.ok("product_id", product, "eta", eta, "eta_distance", near.isEmpty() ? 0 : (int) nearest,
                "eta_str", near.isEmpty() ? "附近暂无司机" : "最快" + eta + "分钟接驾", "drivers", drivers);
    }

    // ------------------------------------------------------------------ the user's things

    private String favUpdate(User user, Params p) {
        Place place = new Place(p.s("displayname"), p.s("addr"), p.d("lat"), p.d("lng"));
        place.title = p.s("name");
        place.cotype = p.i("cotype", 0);
        place.uid = p.s("uid");
        place.cityId = String.valueOf(Store.city(place.lat, place.lng).id);
        synchronized (store) {
            for (int i = user.favorites.size() - 1; i >= 0; i--) {
                Place old = user.favorites.get(i);
                if (old.cotype == place.cotype && old.title.equals(place.title)) {
                    user.favorites.remove(i);
                }
            }
            if (place.lat != 0 || place.lng != 0) {
                user.favorites.add(place);
                store.remember(new Place(place.name, place.address, place.lat, place.lng));
            }
        }
        return Json.ok();
    }

    private List<Object> favorites(User user) {
        synchronized (store) {
            return places(new ArrayList<Place>(user.favorites));
        }
    }

    /** The user's favourites, then the places of the user's orders, newest first. */
    private String recommend(User user, Params p) {
        List<Place> list = new ArrayList<Place>();
        synchronized (store) {
            list.addAll(user.favorites);
            List<Order> orders = store.ordersOf(user, null);
            for (int i = orders.size() - 1; i >= 0 && list.size() < (p.i("qtype", 1) == 0 ? 3 : 10); i--) {
                for (Place pl : new Place[] {orders.get(i).to, orders.get(i).from}) {
                    boolean known = false;
                    for (Place q : list) {
                        known |= q.name.equals(pl.name);
                    }
                    if (!known) {
                        list.add(pl);
                    }
                }
            }
        }
        return Json.ok("result", places(list));
    }

    private String history(User user, Params p) {
        int page = Math.max(1, p.i("pagenum", 1));
        List<Object> waiting = new ArrayList<Object>();
        List<Object> done = new ArrayList<Object>();
        boolean next;
        synchronized (store) {
            List<Order> orders = store.ordersOf(user, null);
            int count = 0;
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (Store.DDRIVE.equals(o.business)) {
                    continue; // the designated-driver host keeps its own history
                }
                if (o.active()) {
                    waiting.add(historyItem(o));
                } else if (count++ >= (page - 1) * 10 && count <= page * 10) {
                    done.add(historyItem(o));
                }
            }
            next = count > page * 10;
        }
        return Json.ok("havenext", next ? 1 : 0, "order_waiting", waiting, "order_done", done);
    }

    private static Map<String, Object> historyItem(Order o) {
        String status;
        switch (o.phase) {
            case WAITING: status = "等待应答"; break;
            case CANCELLED: status = "已取消"; break;
            case FINISHED: status = o.paid ? "已完成" : "待支付"; break;
            default: status = "进行中";
        }
        return Json.obj("orderId", o.oid, "fromAddress", o.from.name, "toAddress", o.to.name, "setuptime",
                Store.time(o.departure), "tip", tipWords(o), "hisstatus", status, "product",
                Store.productCode(o.business), "role", 1, "classtype", o.active() ? 1 : 2, "status",
                String.valueOf(Dispatch.btsStatus(o, false)), "substatus", String.valueOf(Dispatch.btsSubStatus(o, false)));
    }

    /** The row's words of the order's tip, as the city config names it: 小费10元, 加价5元; "0" for none. */
    private static String tipWords(Order o) {
        return o.tip == 0 ? "0" : (Store.TAXI.equals(o.business) ? TAXI_TIP_TITLE : CAR_TIP_TITLE) + o.tip + "元";
    }

    /** oid_product,oid_product: finished and cancelled orders leave the history; going ones stay. */
    private String deleteOrders(User user, String list) {
        int deleted = 0;
        synchronized (store) {
            for (String item : list.split(",")) {
                String oid = item.contains("_") ? item.substring(0, item.indexOf('_')) : item;
                Order o = store.order(oid, user);
                if (o != null && !o.active()) {
                    o.deleted = true;
                    deleted++;
                }
            }
        }
        return deleted == 0 ? Json.error(1, "没有可删除的订单") : Json.ok();
    }

    private String recover(User user) {
        Order found = null;
        synchronized (store) {
            for (Order o : store.ordersOf(user, null)) {
                boolean ride = Store.TAXI.equals(o.business) || Store.CAR.equals(o.business) || Store.FLIER.equals(o.business);
                if (ride && o.active()) {
                    found = o;
                }
            }
        }
        if (found == null) {
            return Json.ok();
        }
        return Json.ok("oid", found.oid, "type", found.phase == Store.Phase.WAITING ? 1 : 2, "product_type",
                Store.productCode(found.business), "msg", "您有一个进行中的订单");
    }

    private String profile(User user) {
        synchronized (store) {
            return Json.ok("pid", String.valueOf(user.pid), "phone", user.phone, "nick", user.nick, "nickname",
                    user.nick, "gender", user.gender, "head_url", user.avatar, "age", user.age, "trade", user.trade,
                    "corp", user.corp, "employ", user.employ, "sign", user.sign, "level", 1, "levelName", "普通会员",
                    "userWalletURL", backend.baseUrl() + "web/wallet");
        }
    }

    private String updateProfile(User user, Params p) {
        synchronized (store) {
            if (p.containsKey("nick")) {
                user.nick = p.s("nick");
            }
            if (p.containsKey("gender")) {
                user.gender = p.i("gender", 0);
            }
            if (p.containsKey("sign")) {
                user.sign = p.s("sign");
            }
            if (p.containsKey("corp")) {
                user.corp = p.s("corp");
            }
            if (p.containsKey("employ")) {
                user.employ = p.s("employ");
            }
            if (p.containsKey("age")) {
                user.age = listItem(AGES, p.s("age"));
            }
            if (p.containsKey("trade")) {
                user.trade = listItem(TRADES, p.s("trade"));
            }
            if (p.s("head_file").startsWith("files/")) {
                user.avatar = backend.baseUrl() + p.s("head_file");
            }
            return Json.ok("head_url", user.avatar);
        }
    }

    private static String listItem(String[][] items, String id) {
        for (String[] item : items) {
            if (item[0].equals(id)) {
                return item[0] + "|" + item[1];
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ chat sessions

    private String im(String action, Params p) {
        User user = p.user();
        if (user == null) {
            return Backend.NOT_SIGNED_IN;
        }
        switch (action) {
            case "im/getcommonsentences":
                return Json.ok("version", "1", "commonlist", Json.arr((Object[]) SENTENCES));
            case "im/createsession": {
                Order o = store.order(p.s("oid"), user);
                if (o == null || o.driver == null) {
                    return Json.error(1, "订单没有司机，无法聊天");
                }
                Store.Session s = session(o, p.s("protype"));
                return Json.ok("sessioninfo", Json.obj("sessionid", String.valueOf(s.sid), "uid",
                        String.valueOf(user.pid), "unread_cnt", 0, "summary", o.driver.name));
            }
            case "im/getsessionids": {
                List<Object> infos = new ArrayList<Object>();
                for (String item : p.s("orderinfos").split(",")) {
                    String[] parts = item.split("_");
                    Order o = store.order(parts[0], user);
                    if (o != null && o.driver != null) {
                        infos.add(Json.obj("oid", o.oid, "sessionid", String.valueOf(session(o, parts.length > 1 ? parts[1] : "1").sid),
                                "proType", parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
                    }
                }
                return Json.ok("uid", String.valueOf(user.pid), "sessioninfos", infos);
            }
            case "im/getusers":
                return sessionUsers(user, p.l("sessionid"));
            default:
                return null;
        }
    }

    /** The chat session of the order: its passenger, and its driver when a user drives it (carpool). */
    Store.Session session(Order o, String protype) {
        synchronized (store) {
            Store.Session s = o.sessionId.isEmpty() ? null : store.sessions.get(Long.parseLong(o.sessionId));
            if (s == null) {
                s = new Store.Session();
                s.sid = store.nextId();
                s.oid = o.oid;
                s.protype = protype;
                s.phones.add(o.phone);
                store.sessions.put(s.sid, s);
                o.sessionId = String.valueOf(s.sid);
            }
            if (o.driver != null && !o.driver.business.equals(o.business) && !s.phones.contains(o.driver.phone)) {
                s.phones.add(o.driver.phone);
            }
            return s;
        }
    }

    /** The passenger and the driver of a session the user belongs to. */
    String sessionUsers(User user, long sid) {
        synchronized (store) {
            Store.Session s = store.sessions.get(sid);
            if (s == null || !s.phones.contains(user.phone)) {
                return Json.error(1004, "会话不存在");
            }
            Order o = store.orders.get(s.oid);
            List<Object> users = new ArrayList<Object>();
            users.add(Json.obj("uid", String.valueOf(user.pid), "nickname", user.nick, "headurl", user.avatar, "role", 1));
            if (o != null && o.driver != null) {
                users.add(Json.obj("uid", String.valueOf(o.driver.did), "nickname", o.driver.name, "headurl", "", "role", 0));
            }
            return Json.ok("sessionid", String.valueOf(sid), "session_id", String.valueOf(sid), "userinfos", users);
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
