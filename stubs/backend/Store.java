/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): what the servers keep, in
 * memory: users and their sign-in codes, orders, stand-in drivers, addresses, coupons, chat
 * sessions with their messages, files of the file channel and carpool routes; with the distance (haversine) and price rules every answer uses.
 */
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

final class Store {

    /** Order phases, in the order the dispatch stand-in walks them. */
    enum Phase { WAITING, ACCEPTED, ARRIVED, ON_TRIP, FINISHED, CANCELLED }

    static final String TAXI = "taxi", CAR = "car", FLIER = "flier", BTS = "bts", DDRIVE = "ddrive";

    /** The product code of the history list: base64(base64(product id)). */
    static String productCode(String business) {
        String id = TAXI.equals(business) ? "1" : CAR.equals(business) ? "2" : BTS.equals(business) ? "3" : "4";
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        return b64.encodeToString(b64.encode(id.getBytes()));
    }

    static final class Place {
        String name = "", address = "", cityId = "", uid = "";
        double lat, lng;
        /** favourites: the name the user gave it (家, 公司, ...) and its type */
        String title = "";
        int cotype;

        Place(String name, String address, double lat, double lng) {
            this.name = name == null ? "" : name;
            this.address = address == null || address.isEmpty() ? this.name : address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    static final class User {
        long pid;
        String phone, ticket = "", tticket = "", ddriveToken = "";
        String nick = "", avatar = "", age = "", trade = "", corp = "", employ = "", sign = "";
        /** the virtual number: 1 on, 2 off, 0 never set (Preferences.getVirtualStatus) */
        int gender, virtualStatus;
        double lat, lng;
        final List<Place> favorites = new ArrayList<Place>();
        /** the feedback the user sent: its city id, time and text */
        final List<String[]> feedback = new ArrayList<String[]>();
        boolean vacationPush = true, newOrderAlert = true, couponSeen, vip;
        /** the id of the newest notice that the messages page has listed to the user */
        long noticeSeen;
        /** no-password (agent) pay is offered to the user (its bind goes through billing, which stays unpaid) */
        boolean wxAgentShow = true;
        /** carpool: how closely an order must follow the driver's route, 1 (closely) to 3 (anywhere along it) */
        int routeFit = 2;
    }

    static final class Driver {
        long did;
        String business, name, phone, card, company, carType;
        double lat, lng, level;
        int orderCount, goodCount;
        String busyOid;
    }

    static final class Order {
        String oid, business, phone;
        Place from, to;
        int type, tip, waitTime;
        /** taxi carpool: 0 alone, 1 willing to share, 2 only shared */
        int tripType;
        long departure, created;
        String remark = "", serial = "";
        volatile Phase phase = Phase.WAITING;
        Driver driver;
        int step, notified;
        long acceptedAt, arrivedAt, startedAt, finishedAt;
        boolean deleted, paid, commented, complained, timeout;
        int star;
        String comment = "", complaint = "", cancelReason = "";
        /** premium car and express: the rating's tags that the passenger checked (typeTxt, joined by |) */
        String commentTags = "";
        double startLat, startLng;
        /** the virtual number stands between the passenger and the driver */
        boolean protect;
        String sessionId = "";
        /** carpool: the rating choices (rate_cid to rate_tagid) the passenger and the driver gave */
        final Map<String, Integer> passengerRates = new LinkedHashMap<String, Integer>();
        final Map<String, Integer> driverRates = new LinkedHashMap<String, Integer>();
        /** carpool: the driver's rating of the passenger (commented and comment are the passenger's of him) */
        boolean driverCommented;
        String driverComment = "";
        /** carpool: the driver route that took it */
        String routeId = "";
        /** taxi carpool: the other passenger's order it was matched with, and when; when a status answer last told its passenger */
        Order friend;
        long matchedAt, toldAt;

        double distanceM() {
            return distance(from.lat, from.lng, to.lat, to.lng);
        }

        boolean active() {
            return phase != Phase.FINISHED && phase != Phase.CANCELLED;
        }
    }

    static final class Coupon {
        long id;
        String phone, business;
        int amountFen;
        boolean used;
    }

    static final class Route {
        String id, phone;
        Place from, to;
        String depTime = "", backTime = "";
        boolean listen = true;
    }

    static final class Session {
        long sid;
        String oid, protype;
        List<String> phones = new ArrayList<String>();
        final List<com.didi.frame.protobuffer.InstantMessageMessage> messages =
                new ArrayList<com.didi.frame.protobuffer.InstantMessageMessage>();
    }

    static final class City {
        final int id;
        final String name;
        final double lat, lng;

        City(int id, String name, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }

    static final City[] CITIES = {
        new City(1, "北京市", 39.9042, 116.4074), new City(4, "上海市", 31.2304, 121.4737),
        new City(2, "广州市", 23.1291, 113.2644), new City(3, "深圳市", 22.5431, 114.0579),
        new City(5, "杭州市", 30.2741, 120.1551), new City(17, "成都市", 30.5728, 104.0668),
    };

    private static final String[] SURNAMES = {"王", "李", "张", "刘", "陈", "杨", "赵", "黄", "周", "吴"};

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<Driver> drivers = new ArrayList<Driver>();
    final Map<String, Place> pois = new LinkedHashMap<String, Place>();
    final List<Coupon> coupons = new ArrayList<Coupon>();
    final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    final Map<Long, Session> sessions = new LinkedHashMap<Long, Session>();
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** the operator's running activity (project id, title), null when none */
    volatile String[] activity;
    /** the ids of the cities where the topic business runs; whether carpool runs at all */
    final java.util.Set<Integer> topicCities = java.util.concurrent.ConcurrentHashMap.newKeySet();
    volatile boolean carpoolOpen = true;
    /** whether config/extend shows the menu's 好玩 item (its game show) */
    volatile boolean menuGame = true;
    /** the notices of the messages page, each by its id (growing): time and text */
    final Map<Long, String[]> notices = new LinkedHashMap<Long, String[]>();
    /** the newest version of the app, whose package files/ serves; null when none is held */
    volatile String newestVersion;

    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    private final Random random = new SecureRandom();

    long nextId() {
        return ids.incrementAndGet();
    }

    // ------------------------------------------------------------------ users and sign-in

    /** Issues a new 4-digit code for the phone; it stays valid until it is typed back. */
    synchronized String issueSmsCode(String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The ticket of a new sign-in when the code is the one issued for the phone, else null. */
    synchronized String checkSmsCode(String phone, String code) {
        String issued = smsCodes.get(phone);
        if (issued == null || !issued.equals(code)) {
            return null;
        }
        smsCodes.remove(phone);
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.pid = nextId();
            user.phone = phone;
            users.put(phone, user);
        }
        user.ticket = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return user.ticket;
    }

    /** The signed-in user of a token (the passport ticket), null when none. */
    synchronized User user(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (token.equals(user.ticket) || token.equals(user.ddriveToken)) {
                return user;
            }
        }
        return null;
    }

    synchronized User userByPid(long pid) {
        for (User user : users.values()) {
            if (user.pid == pid) {
                return user;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ orders

    synchronized Order newOrder(String business, User user, Place from, Place to) {
        Order order = new Order();
        order.oid = String.valueOf(nextId());
        order.business = business;
        order.phone = user.phone;
        order.from = from;
        order.to = to;
        order.created = System.currentTimeMillis();
        order.departure = order.created;
        orders.put(order.oid, order);
        return order;
    }

    synchronized Order order(String oid, User user) {
        Order order = orders.get(oid);
        if (order == null || order.deleted || user == null || !user.phone.equals(order.phone)) {
            return null;
        }
        return order;
    }

    /** Metres within which two taxi carpool orders' departures, and their destinations, must lie to be matched. */
    static final double FRIEND_RADIUS = 3000;

    /** A waiting taxi order of another passenger, willing or only sharing and not yet matched, going the same way as o. */
    synchronized Order tripFriend(Order o) {
        for (Order f : orders.values()) {
            if (f != o && TAXI.equals(f.business) && f.phase == Phase.WAITING && f.tripType != 0 && f.friend == null
                    && !f.phone.equals(o.phone) && distance(o.from.lat, o.from.lng, f.from.lat, f.from.lng) <= FRIEND_RADIUS
                    && distance(o.to.lat, o.to.lng, f.to.lat, f.to.lng) <= FRIEND_RADIUS) {
                return f;
            }
        }
        return null;
    }

    synchronized List<Order> ordersOf(User user, String business) {
        List<Order> list = new ArrayList<Order>();
        for (Order order : orders.values()) {
            if (!order.deleted && order.phone.equals(user.phone)
                    && (business == null || business.equals(order.business))) {
                list.add(order);
            }
        }
        return list;
    }

    synchronized void cancel(Order order, String reason) {
        if (!order.active()) {
            return;
        }
        order.phase = Phase.CANCELLED;
        order.cancelReason = reason == null ? "" : reason;
        order.finishedAt = System.currentTimeMillis();
        if (order.driver != null) {
            order.driver.busyOid = null;
        }
    }

    // ------------------------------------------------------------------ drivers

    /** Idle stand-in drivers of the business within radius metres; fills the area up to five. */
    synchronized List<Driver> driversNear(String business, double lat, double lng, double radius) {
        List<Driver> near = new ArrayList<Driver>();
        if (lat == 0 && lng == 0) {
            return near;
        }
        for (Driver d : drivers) {
            if (d.business.equals(business) && d.busyOid == null && distance(lat, lng, d.lat, d.lng) <= radius) {
                near.add(d);
            }
        }
        while (near.size() < 5) {
            double bearing = random.nextDouble() * 360;
            double meters = 300 + random.nextDouble() * Math.min(2200, Math.max(radius - 300, 100));
            double[] p = offset(lat, lng, bearing, meters);
            near.add(newDriver(business, p[0], p[1]));
        }
        return near;
    }

    synchronized Driver driver(long did) {
        for (Driver d : drivers) {
            if (d.did == did) {
                return d;
            }
        }
        return null;
    }

    private Driver newDriver(String business, double lat, double lng) {
        Driver d = new Driver();
        d.did = nextId();
        d.business = business;
        d.name = SURNAMES[(int) (d.did % SURNAMES.length)] + "师傅";
        d.phone = String.format(Locale.US, "1390000%04d", d.did % 10000);
        d.card = String.format(Locale.US, "京%c·%05d", (char) ('A' + d.did % 26), d.did % 100000);
        d.company = TAXI.equals(business) ? "首汽出租" : DDRIVE.equals(business) ? "代驾服务" : "专车服务";
        d.carType = FLIER.equals(business) ? "大众朗逸" : CAR.equals(business) ? "奥迪A6L" : "现代伊兰特";
        d.level = 4.5 + (d.did % 5) / 10.0;
        d.orderCount = 100 + (int) (d.did % 900);
        d.goodCount = d.orderCount * 9 / 10;
        d.lat = lat;
        d.lng = lng;
        drivers.add(d);
        return d;
    }

    // ------------------------------------------------------------------ places

    /** The city nearest to the point (within 150 km), else the first one. */
    static City city(double lat, double lng) {
        City best = CITIES[0];
        double bestDistance = Double.MAX_VALUE;
        for (City c : CITIES) {
            double d = distance(lat, lng, c.lat, c.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    static City cityById(String id) {
        for (City c : CITIES) {
            if (String.valueOf(c.id).equals(id) || c.name.equals(id) || c.name.startsWith(id == null ? "-" : id)) {
                return c;
            }
        }
        return null;
    }

    /** A place the back end knows by name, or null. */
    synchronized Place poi(String name) {
        return name == null ? null : pois.get(name);
    }

    synchronized Place remember(Place place) {
        if (!pois.containsKey(place.name)) {
            place.uid = String.valueOf(nextId());
            pois.put(place.name, place);
        }
        return pois.get(place.name);
    }

    /**
     * Places for a search word around a centre: the known places whose name holds the word, then
     * the word itself and a few of its parts (门, 站), each at a point derived from its name.
     */
    synchronized List<Place> search(String word, double lat, double lng) {
        List<Place> list = new ArrayList<Place>();
        if (word == null || word.trim().isEmpty()) {
            return list;
        }
        word = word.trim();
        for (Place p : pois.values()) {
            if (p.name.contains(word) && distance(lat, lng, p.lat, p.lng) < 50000) {
                list.add(p);
            }
        }
        City city = city(lat, lng);
        for (String suffix : new String[] {"", "东门", "西门", "地铁站", "公交站"}) {
            String name = word + suffix;
            if (pois.containsKey(name)) {
                continue;
            }
            int h = name.hashCode();
            double[] p = offset(lat, lng, Math.abs(h % 360), 500 + Math.abs(h / 360 % 6000));
            Place place = new Place(name, city.name + name, p[0], p[1]);
            place.cityId = String.valueOf(city.id);
            list.add(remember(place));
        }
        return list;
    }

    /** Known places near a point, nearest first, after a place for the point itself. */
    synchronized List<Place> around(double lat, double lng, int max) {
        List<Place> list = new ArrayList<Place>();
        City city = city(lat, lng);
        Place here = new Place(String.format(Locale.US, "%s(%.4f,%.4f)附近", city.name, lat, lng),
                String.format(Locale.US, "%s 北纬%.4f 东经%.4f", city.name, lat, lng), lat, lng);
        here.cityId = String.valueOf(city.id);
        list.add(here);
        List<Place> known = new ArrayList<Place>(pois.values());
        final double fLat = lat, fLng = lng;
        known.sort((a, b) -> Double.compare(distance(fLat, fLng, a.lat, a.lng), distance(fLat, fLng, b.lat, b.lng)));
        for (Place p : known) {
            if (list.size() >= max || distance(lat, lng, p.lat, p.lng) > 2000) {
                break;
            }
            list.add(p);
        }
        return list;
    }

    // ------------------------------------------------------------------ coupons

    synchronized Coupon bestCoupon(User user, String business) {
        Coupon best = null;
        for (Coupon c : coupons) {
            if (!c.used && c.phone.equals(user.phone) && c.business.equals(business)
                    && (best == null || c.amountFen > best.amountFen)) {
                best = c;
            }
        }
        return best;
    }

    /** How many unused coupons of the business the user of the phone holds: a bill's coupons row. */
    synchronized int unusedCoupons(String phone, String business) {
        int n = 0;
        for (Coupon c : coupons) {
            n += !c.used && c.phone.equals(phone) && c.business.equals(business) ? 1 : 0;
        }
        return n;
    }

    synchronized Coupon coupon(long id, User user) {
        for (Coupon c : coupons) {
            if (c.id == id && c.phone.equals(user.phone)) {
                return c;
            }
        }
        return null;
    }

    synchronized Coupon issueCoupon(User user, String business, int amountFen) {
        Coupon c = new Coupon();
        c.id = nextId();
        c.phone = user.phone;
        c.business = business;
        c.amountFen = amountFen;
        coupons.add(c);
        user.couponSeen = false;
        return c;
    }

    // ------------------------------------------------------------------ distance and price

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The point metres away from (lat, lng) on the bearing (degrees from north). */
    static double[] offset(double lat, double lng, double bearing, double meters) {
        double r = 6371000;
        double b = Math.toRadians(bearing);
        double lat1 = Math.toRadians(lat), lng1 = Math.toRadians(lng);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(meters / r) + Math.cos(lat1) * Math.sin(meters / r) * Math.cos(b));
        double lng2 = lng1 + Math.atan2(Math.sin(b) * Math.sin(meters / r) * Math.cos(lat1),
                Math.cos(meters / r) - Math.sin(lat1) * Math.sin(lat2));
        return new double[] {Math.toDegrees(lat2), Math.toDegrees(lng2)};
    }

    /** Minutes a car needs for the distance at 30 km/h, at least one. */
    static int minutes(double meters) {
        return Math.max(1, (int) Math.round(meters / 500));
    }

    /** The fares of the car and the express (flier) in fen: start, a km, a minute (priceFen, the price rules page). */
    static final int[] CAR_FARE = {1200, 290, 50}, FLIER_FARE = {800, 150, 30};

    /**
     * The fare in fen: taxi 13 yuan for 3 km then 2.3 yuan/km; car 12 yuan + 2.9 yuan/km + 0.5
     * yuan/min; express (flier) 8 yuan + 1.5 yuan/km + 0.3 yuan/min; designated driver 39 yuan for
     * 10 km then 20 yuan each 10 km begun; carpool 0.9 yuan/km, at least 10 yuan.
     */
    static int priceFen(String business, double meters) {
        double km = meters / 1000;
        int min = minutes(meters);
        if (TAXI.equals(business)) {
            return 1300 + (int) Math.round(Math.max(0, km - 3) * 230);
        }
        if (CAR.equals(business) || FLIER.equals(business)) {
            int[] fare = CAR.equals(business) ? CAR_FARE : FLIER_FARE;
            return fare[0] + (int) Math.round(km * fare[1]) + min * fare[2];
        }
        if (DDRIVE.equals(business)) {
            return 3900 + (int) Math.ceil(Math.max(0, km - 10) / 10) * 2000;
        }
        return Math.max(1000, (int) Math.round(km * 90));
    }

    static String yuan(int fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format(Locale.US, "%.1f", fen / 100.0);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** Millis of "yyyy-MM-dd HH:mm[:ss]", of "今天|明天|后天 HH:mm" or of a number (seconds or millis); now when none. */
    static long parseTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return System.currentTimeMillis();
        }
        text = text.trim();
        int day = java.util.Arrays.asList("今天", "明天", "后天").indexOf(text.split(" ")[0]);
        if (day >= 0) {
            text = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()
                    + day * 24 * 3600 * 1000L)) + text.substring(2);
        }
        try {
            long n = Long.parseLong(text);
            return n < 100000000000L ? n * 1000 : n;
        } catch (NumberFormatException e) {
            // a date
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
            } catch (java.text.ParseException e) {
                // next pattern
            }
        }
        return System.currentTimeMillis();
    }
}
