/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): the dispatch server. Each
 * new order gets the nearest idle stand-in driver, who drives to the start in four steps, waits a
 * step, drives the trip in five steps and asks the fare; every step is pushed the way the app's
 * order flow waits for it (taxi: driver coordinates, arrival, the fee bill; car and express:
 * order status, coordinates, the arrival and billing messages, running and total fee; carpool:
 * order-change tips; designated driver: the TCP service's state lines). Two matched taxi carpool
 * orders share one driver, who drives through both pickups and both drops (a stop's way a step
 * of RIDE_M metres), pushes the running carpool price and at the end each one's shared bill. It
 * also answers the app's coordinate reports and dispatch requests sent over the push channel.
 */
package backend;

import com.didi.frame.protobuffer.BeatlesOrderDataChangedTipReq;
import com.didi.frame.protobuffer.BinaryMsg;
import com.didi.frame.protobuffer.CdntSvrDownReq;
import com.didi.frame.protobuffer.CollectSvrCoordinateReq;
import com.didi.frame.protobuffer.CommonMsgReq;
import com.didi.frame.protobuffer.Coordinate;
import com.didi.frame.protobuffer.CoordinateType;
import com.didi.frame.protobuffer.DispatchMessageType;
import com.didi.frame.protobuffer.DriverInfo;
import com.didi.frame.protobuffer.DriverLocationInfo;
import com.didi.frame.protobuffer.DriverPos;
import com.didi.frame.protobuffer.FeeInfoItem;
import com.didi.frame.protobuffer.GulfstreamPassengerDriverLocReq;
import com.didi.frame.protobuffer.MsgType;
import com.didi.frame.protobuffer.OrderRealtimeFeeReq;
import com.didi.frame.protobuffer.OrderTotalFeeReq;
import com.didi.frame.protobuffer.PassengerDiverLocGetByIdReq;
import com.didi.frame.protobuffer.PassengerDiverLocGetReq;
import com.didi.frame.protobuffer.PassengerOrderGetReq;
import com.didi.frame.protobuffer.PassengerOrderStatusReq;
import com.didi.frame.protobuffer.PeerCoordinateInfo;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.TaxiDriverLetPayReq;
import com.didi.frame.protobuffer.TaxiDriverShareTripLetPayReq;
import com.didi.frame.protobuffer.TypeTaxiPassengerChargeReq;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import backend.Store.Driver;
import backend.Store.Order;
import backend.Store.Phase;

final class Dispatch implements PushServer.Listener {

    static final int APPROACH_STEPS = 4, WAIT_STEPS = 1, TRIP_STEPS = 5;
    /** Steps a taxi order willing to share (trip type 1) waits for a trip friend before it rides alone. */
    static final int MATCH_STEPS = 3;
    /** A shared taxi ride costs each passenger this share (per cent) of his own fare alone. */
    static final int CARPOOL_SHARE = 70;
    /** Metres the driver of a shared taxi ride drives a step. */
    static final int RIDE_M = 1000;

    private final Backend backend;
    private final Store store;
    private final PushServer push;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-dispatch");
        t.setDaemon(true);
        return t;
    });
    private volatile long stepMillis = 3000;

    Dispatch(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        this.push = backend.push;
        push.listeners.put(MsgType.kMsgTypeCollectSvrNoRspReq.getValue(), this);
        push.listeners.put(MsgType.kMsgTypeDispatchSvrNoRspReq.getValue(), this);
    }

    void setStepMillis(long millis) {
        stepMillis = Math.max(1, millis);
    }

    void stop() {
        timer.shutdownNow();
    }

    /** Starts the timeline of a new order. */
    void submit(final Order order) {
        later(order, System.currentTimeMillis());
    }

    /** The order's next step, stepMillis after since as stepMillis stands then: a change holds or hurries it. */
    private void later(final Order o, final long since) {
        long due = Math.max(0, since + stepMillis - System.currentTimeMillis());
        timer.schedule(() -> {
            if (System.currentTimeMillis() - since < stepMillis) {
                later(o, since);
            } else {
                step(o);
            }
        }, Math.min(due, 100), TimeUnit.MILLISECONDS);
    }

    private void step(Order o) {
        try {
            Phase before = o.phase;
            Order f = o.friend;
            Phase friendBefore = f == null ? null : f.phase;
            synchronized (store) {
                if (!o.active() || o.deleted || (o.driver != null && !o.driver.business.equals(o.business))) {
                    return; // over, or taken by a user who drives it himself (carpool)
                }
                advance(o);
            }
            notify(o, before != o.phase);
            if (f != null && friendBefore != f.phase && f.phase == Phase.FINISHED) {
                notify(f, true); // the trip friend got off in this step of the shared ride: his bill
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (o.active()) {
            later(o, System.currentTimeMillis());
        }
    }

    private void advance(Order o) {
        long now = System.currentTimeMillis();
        if (o.friend != null && o.driver != null) { // a shared ride: its lead order's steps drive it
            if (lead(o) == o) {
                ride(o, now);
            }
            return;
        }
        switch (o.phase) {
            case WAITING: {
                if (Store.TAXI.equals(o.business) && o.tripType != 0 && o.friend == null) {
                    Order f = store.tripFriend(o);
                    if (f != null) {
                        o.friend = f;
                        f.friend = o;
                        o.matchedAt = f.matchedAt = now;
                    } else if (o.tripType == 2 || ++o.step <= MATCH_STEPS) {
                        break; // waits for a trip friend: one only sharing until its time is up
                    }
                }
                if (o.friend != null && (lead(o) != o || !told(o) || !o.friend.active())) {
                    break; // the earlier order takes one driver for both, once both passengers were told of the match
                }
                List<Driver> near = store.driversNear(o.business, o.from.lat, o.from.lng, 3000);
                o.notified = near.size();
                Driver best = near.get(0);
                for (Driver d : near) {
                    if (Store.distance(o.from.lat, o.from.lng, d.lat, d.lng)
                            < Store.distance(o.from.lat, o.from.lng, best.lat, best.lng)) {
                        best = d;
                    }
                }
                best.busyOid = o.oid;
                for (Order p : o.friend == null ? java.util.Collections.singletonList(o) : java.util.Arrays.asList(o, o.friend)) {
                    p.driver = best;
                    p.startLat = best.lat;
                    p.startLng = best.lng;
                    p.phase = Phase.ACCEPTED;
                    p.acceptedAt = now;
                    p.step = 0;
                }
                o.tripType = o.friend == null ? 0 : o.tripType; // taxi: one willing to share (1) with no trip friend rides alone
                break;
            }
            case ACCEPTED:
                o.step++;
                move(o.driver, o.startLat, o.startLng, o.from.lat, o.from.lng, o.step / (double) APPROACH_STEPS);
                if (o.step >= APPROACH_STEPS) {
                    o.phase = Phase.ARRIVED;
                    o.arrivedAt = now;
                    o.step = 0;
                }
                break;
            case ARRIVED:
                if (++o.step > WAIT_STEPS) {
                    o.phase = Phase.ON_TRIP;
                    o.startedAt = now;
                    o.step = 0;
                }
                break;
            case ON_TRIP:
                o.step++;
                move(o.driver, o.from.lat, o.from.lng, o.to.lat, o.to.lng, o.step / (double) TRIP_STEPS);
                if (o.step >= TRIP_STEPS) {
                    o.phase = Phase.FINISHED;
                    o.finishedAt = now;
                    o.driver.busyOid = null;
                    o.driver.orderCount++;
                }
                break;
            default:
                break;
        }
    }

    private static void move(Driver d, double lat1, double lng1, double lat2, double lng2, double f) {
        f = Math.min(1, f);
        d.lat = lat1 + (lat2 - lat1) * f;
        d.lng = lng1 + (lng2 - lng1) * f;
    }

    /** Metres the order's car has driven on the trip so far. */
    static double driven(Order o) {
        switch (o.phase) {
            case ON_TRIP:
                return Store.distance(o.from.lat, o.from.lng, o.driver.lat, o.driver.lng);
            case FINISHED:
                return o.driver == null ? 0 : o.distanceM();
            default:
                return 0;
        }
    }

    /** The fare of the order in fen: the distance driven, or the whole trip once it is over. */
    static int fareFen(Order o) {
        return Store.priceFen(o.business, o.phase == Phase.FINISHED ? o.distanceM() : Math.max(driven(o), 0))
                + o.tip * 100;
    }

    /** The carpool price of a taxi order so far in fen: its share of its fare alone, on the trip for the distance driven. */
    static int carpoolFen(Order o) {
        return Store.priceFen(Store.TAXI, o.phase == Phase.ON_TRIP ? driven(o) : o.distanceM()) * CARPOOL_SHARE / 100;
    }

    /** A stop of a shared taxi ride: the order whose passenger gets on (from) or off (to) there. */
    static final class Stop {
        final Order order;
        final boolean drop;

        Stop(Order order, boolean drop) {
            this.order = order;
            this.drop = drop;
        }

        Store.Place place() {
            return drop ? order.to : order.from;
        }
    }

    /** The four stops of o's shared ride in driving order: the earlier order's pickup, the other's, then the nearer drop. */
    static List<Stop> stops(Order o) {
        Order first = o.created <= o.friend.created ? o : o.friend, second = first.friend;
        Order near = Store.distance(second.from.lat, second.from.lng, first.to.lat, first.to.lng)
                <= Store.distance(second.from.lat, second.from.lng, second.to.lat, second.to.lng) ? first : second;
        return java.util.Arrays.asList(new Stop(first, false), new Stop(second, false), new Stop(near, true),
                new Stop(near.friend, true));
    }

    /** The order of o's shared ride whose steps drive it: the earlier one while it lasts, then the other. */
    private static Order lead(Order o) {
        return o.friend.active() && stops(o).get(0).order == o.friend ? o.friend : o;
    }

    /** The first stop of o's shared ride not yet served (a pickup: until its passenger is aboard); null once over. */
    static Stop nextStop(Order o) {
        for (Stop s : stops(o)) {
            if (s.order.active() && (s.drop || s.order.phase != Phase.ON_TRIP)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Whether both passengers of o's shared ride had a status answer since its last change (the
     * match, a boarding, a drop): a trip page polls it at most every 30 s, so the driver drops no one
     * before each has seen where the ride stands.
     */
    static boolean told(Order o) {
        Order f = o.friend;
        long last = Math.max(Math.max(o.matchedAt, Math.max(o.startedAt, f.startedAt)), Math.max(o.finishedAt, f.finishedAt));
        return (!o.active() || o.toldAt > last) && (!f.active() || f.toldAt > last);
    }

    /** A step of a shared taxi ride: the driver drives on to the next stop, waits for its passenger there or drops him. */
    private void ride(Order o, long now) {
        Stop s = nextStop(o);
        Order p = s.order;
        Driver d = o.driver;
        double left = Store.distance(d.lat, d.lng, s.place().lat, s.place().lng);
        move(d, d.lat, d.lng, s.place().lat, s.place().lng, left <= RIDE_M ? 1 : RIDE_M / left);
        if (left > RIDE_M) {
            return;
        } else if (p.phase == Phase.ACCEPTED) {
            p.phase = Phase.ARRIVED;
            p.arrivedAt = now;
            p.step = 0;
        } else if (p.phase == Phase.ARRIVED) {
            if (++p.step > WAIT_STEPS) {
                p.phase = Phase.ON_TRIP;
                p.startedAt = now;
                p.step = 0;
            }
        } else if (told(o) && ++p.step > WAIT_STEPS) { // gets off a step after both passengers were told
            p.phase = Phase.FINISHED;
            p.finishedAt = now;
            d.orderCount++;
            d.busyOid = p.friend.active() ? d.busyOid : null;
        }
    }

    /** Metres between the driver and where he is heading (the start, then the destination). */
    static int driverDistance(Order o) {
        if (o.driver == null || !o.active()) {
            return 0;
        }
        Store.Place target = o.phase == Phase.ON_TRIP ? o.to : o.from;
        return (int) Store.distance(o.driver.lat, o.driver.lng, target.lat, target.lng);
    }

    // ------------------------------------------------------------------ statuses of each business

    static int taxiStatus(Order o) {
        switch (o.phase) {
            case WAITING: return 0;
            case ON_TRIP: return o.friend != null ? 3 : 1; // a shared ride's passenger aboard (the carpool trip page's 行驶中)
            case FINISHED: return 3;
            case CANCELLED: return 4;
            default: return 1;
        }
    }

    static int carStatus(Order o) {
        switch (o.phase) {
            case WAITING: return 7;
            case FINISHED: return o.paid ? 3 : 5;
            case CANCELLED: return 6;
            default: return 4;
        }
    }

    static int carSubStatus(Order o) {
        switch (o.phase) {
            case ACCEPTED: return 4001;
            case ARRIVED: return 4003;
            case ON_TRIP: return 4006;
            default: return 0;
        }
    }

    /** The carpool status as the passenger or the driver sees it: once paid, 3 until his own side has rated, then 4. */
    static int btsStatus(Order o, boolean asDriver) {
        switch (o.phase) {
            case WAITING: return 0;
            case FINISHED: return o.paid ? ((asDriver ? o.driverCommented : o.commented) ? 4 : 3) : 2;
            case CANCELLED: return 5;
            default: return 1;
        }
    }

    /**
     * The driver's taken order (status 1) is 1 from 30 minutes before the departure on, where his page's
     * countdown switches too: he may confirm the arrival.
     */
    static int btsSubStatus(Order o, boolean asDriver) {
        if (o.phase == Phase.CANCELLED) {
            return o.acceptedAt > 0 ? 1 : 0;
        }
        if (asDriver && o.phase != Phase.WAITING && o.active()) {
            return o.departure - System.currentTimeMillis() < 30 * 60 * 1000L ? 1 : 0;
        }
        return o.phase == Phase.WAITING && o.timeout ? 1 : 0;
    }

    // ------------------------------------------------------------------ pushes

    /** Pushes of a step; changed: the step began a new phase. */
    private void notify(Order o, boolean changed) {
        switch (o.business) {
            case Store.TAXI:
                if (o.phase == Phase.ON_TRIP && o.friend != null) { // the carpool price so far, on the map: before the
                    // position, whose answer gives its bubble the click that the price clears
                    int alone = Store.priceFen(Store.TAXI, driven(o));
                    push.push(o.phone, PushMessageType.kPushMessageTypeTaxiPassengerChargeReq, new TypeTaxiPassengerChargeReq.Builder()
                            .oid(o.oid).price(carpoolFen(o) / 100.0).desc("省" + Store.yuan(alone - carpoolFen(o)) + "元").build());
                }
                if (o.phase == Phase.FINISHED && o.friend != null) {
                    push.push(o.phone, PushMessageType.kPushMessageTypeTaxiDriverShareTripLetPayReq, shareBill(o));
                } else if (o.phase == Phase.FINISHED) {
                    push.push(o.phone, PushMessageType.kPushMessageTypeTaxiDriverLetPayReq, taxiBill(o));
                } else {
                    sendPositions(o.phone, o);
                }
                break;
            case Store.CAR:
            case Store.FLIER:
                notifyCar(o);
                break;
            case Store.BTS:
                if (!changed || o.phase == Phase.ARRIVED || o.phase == Phase.ON_TRIP) {
                    break; // the carpool order stays in status 1 until the driver confirms the arrival
                }
                push.push(o.phone, PushMessageType.kPushMessageTypeBeatlesOrderDataChangedTipReq,
                        new BeatlesOrderDataChangedTipReq.Builder().order_id(o.oid).user_role(0)
                                .status(btsStatus(o, false)).tip(phaseText(o)).build());
                break;
            case Store.DDRIVE:
                backend.ddriveChanged(o, phaseText(o));
                break;
            default:
                break;
        }
    }

    private void notifyCar(Order o) {
        if (o.phase == Phase.ACCEPTED && o.step == 0) {
            push.push(o.phone, PushMessageType.kPushMessageTypePassengerOrderStatusReq, carStatusMessage(o));
        }
        if (o.phase == Phase.ACCEPTED || o.phase == Phase.ON_TRIP) {
            sendPositions(o.phone, o);
        }
        if (o.phase == Phase.ARRIVED && o.step == 0) {
            push.push(o.phone, PushMessageType.kPushMessageTypeCommonMsgReq, new CommonMsgReq.Builder()
                    .recommond_type(4).recommond_msg(Json.write(Json.obj("msg", phaseText(o)))).build());
        }
        if (o.phase == Phase.ON_TRIP && o.step == 0) {
            push.push(o.phone, PushMessageType.kPushMessageTypeCommonMsgReq, new CommonMsgReq.Builder()
                    .recommond_type(6).recommond_msg(Json.write(Json.obj("msg", phaseText(o), "start_fee",
                            startFen(o) / 100.0))).build());
        }
        if (o.phase == Phase.ON_TRIP) {
            push.push(o.phone, PushMessageType.kPushMessageTypeOrderRealtimeFeeReq, new OrderRealtimeFeeReq.Builder()
                    .oid(o.oid).total_fee(Store.yuan(fareFen(o))).fee_info(carFeeItems(o))
                    .driving_track(java.util.Collections.singletonList(new com.didi.frame.protobuffer.LocationInfo.Builder()
                            .x(o.driver.lng).y(o.driver.lat).type(com.didi.frame.protobuffer.LocationType.LOC_GPS)
                            .timestamp((int) (System.currentTimeMillis() / 1000)).build())).build());
        }
        if (o.phase == Phase.FINISHED) {
            // the title, the amount and the coupons row as the status poll's bill shows them
            // (CarApi.feeDetail): the user's unused coupons of the business, opening their list; none
            // when the user has none; the button shows its label as it is, worded as the app words
            // the amount (确认支付 %s 元)
            int coupons = store.unusedCoupons(o.phone, o.business);
            push.push(o.phone, PushMessageType.kPushMessageTypeOrderTotalFeeReq, new OrderTotalFeeReq.Builder()
                    .oid(o.oid).pay_title(payTitle(o)).pay_button_title(Store.yuan(fareFen(o)))
                    .pay_button_title_label("确认支付 " + Store.yuan(fareFen(o)) + " 元")
                    .pay_type(1).carfee_title("车费合计").carfee_total(Store.yuan(fareFen(o)))
                    .basicFeeInfoList(carFeeItems(o)).favourFeeInfoList(coupons == 0 ? java.util.Collections.<FeeInfoItem>emptyList()
                            : java.util.Collections.singletonList(new FeeInfoItem.Builder().fee_id("").fee_type(1005)
                                    .fee_label(coupons + " 张券可用").fee_value("请选择")
                                    .fee_url(backend.baseUrl() + "web/car_coupons?").build())).build());
            push.push(o.phone, PushMessageType.kPushMessageTypePassengerOrderStatusReq, carStatusMessage(o));
        }
    }

    /** The bill's title: the fare to pay, or once paid the amount paid (the pay result's subtitle). */
    static String payTitle(Order o) {
        return o.paid ? "已支付" + Store.yuan(fareFen(o)) + "元" : "行程结束，请支付车费";
    }

    static String phaseText(Order o) {
        switch (o.phase) {
            case WAITING: return "正在为您通知附近的司机";
            case ACCEPTED: return (o.driver == null ? "司机" : o.driver.name) + "已接单，正在赶来";
            case ARRIVED: return "司机已到达上车地点";
            case ON_TRIP: return "行程开始";
            case FINISHED: return "行程结束，车费" + Store.yuan(fareFen(o)) + "元";
            default: return "订单已取消";
        }
    }

    /** Start fee, distance fee and time fee of a car or express order (yuan). */
    static List<FeeInfoItem> carFeeItems(Order o) {
        double meters = o.phase == Phase.FINISHED ? o.distanceM() : driven(o);
        int total = Store.priceFen(o.business, meters);
        int start = startFen(o);
        int time = Store.minutes(meters) * minuteFen(o);
        List<FeeInfoItem> items = new ArrayList<FeeInfoItem>();
        items.add(feeItem("start", "起步价", start));
        items.add(feeItem("distance", String.format(java.util.Locale.US, "里程费(%.1f公里)", meters / 1000), total - start - time));
        items.add(feeItem("time", "时长费(" + Store.minutes(meters) + "分钟)", time));
        if (o.tip > 0) {
            items.add(feeItem("tip", "调度费", o.tip * 100));
        }
        return items;
    }

    /** The start fee of a car or express order, without the minute fare. */
    static int startFen(Order o) {
        return Store.priceFen(o.business, 0) - Store.minutes(0) * minuteFen(o);
    }

    static int minuteFen(Order o) {
        return Store.CAR.equals(o.business) ? 50 : 30;
    }

    private static FeeInfoItem feeItem(String id, String label, int fen) {
        return new FeeInfoItem.Builder().fee_id(id).fee_type(0).fee_label(label).fee_value(Store.yuan(fen)).build();
    }

    private static TaxiDriverLetPayReq taxiBill(Order o) {
        int meter = Store.priceFen(Store.TAXI, o.distanceM());
        List<TaxiDriverLetPayReq.Item> items = new ArrayList<TaxiDriverLetPayReq.Item>();
        items.add(new TaxiDriverLetPayReq.Item.Builder().name("打表车费").item_value((double) meter).build());
        items.add(new TaxiDriverLetPayReq.Item.Builder().name("小费").item_value((double) o.tip * 100).build());
        return new TaxiDriverLetPayReq.Builder().order_id(o.oid).total((double) fareFen(o))
                .toast_content("司机已发起收款，车费" + Store.yuan(fareFen(o)) + "元").is_update(false).detail(items).build();
    }

    /**
     * The bill of o's shared ride (fen): his carpool price, split by the metres he rode alone and
     * those both rode (from the second pickup to the first drop); the tip apart.
     */
    private static TaxiDriverShareTripLetPayReq shareBill(Order o) {
        List<Stop> s = stops(o);
        double common = leg(s, 1), self = (s.get(0).order == o ? leg(s, 0) : 0) + (s.get(3).order == o ? leg(s, 2) : 0);
        int total = carpoolFen(o), commonFen = (int) Math.round(total * common / Math.max(1, self + common));
        return new TaxiDriverShareTripLetPayReq.Builder().order_id(o.oid).trip_total(total + o.tip * 100)
                .self_trip_total(total - commonFen).self_trip_items(java.util.Collections.singletonList(shareItem(self, total - commonFen)))
                .common_trip_total(commonFen).common_trip_items(java.util.Collections.singletonList(shareItem(common, commonFen)))
                .tip(o.tip * 100).other_fee(0).build();
    }

    /** Metres from the stop i of a shared ride to the next. */
    private static double leg(List<Stop> stops, int i) {
        Store.Place a = stops.get(i).place(), b = stops.get(i + 1).place();
        return Store.distance(a.lat, a.lng, b.lat, b.lng);
    }

    private static TaxiDriverShareTripLetPayReq.Item shareItem(double meters, int fen) {
        return new TaxiDriverShareTripLetPayReq.Item.Builder()
                .name(String.format(java.util.Locale.US, "里程费(%.1f公里)", meters / 1000)).item_value(fen).build();
    }

    PassengerOrderStatusReq carStatusMessage(Order o) {
        // the push tells a status only once a driver answered (the app redirects on any status > 0)
        PassengerOrderStatusReq.Builder b = new PassengerOrderStatusReq.Builder().oid(o.oid)
                .status(o.phase == Phase.WAITING ? 0 : carStatus(o))
                .sub_status(carSubStatus(o)).driver_num(o.notified).time_out(o.timeout ? 1 : 0)
                .is_arrived(o.phase == Phase.ARRIVED ? 1 : 0).consult_status(0).strive_order_driver_num(0)
                .count_down_time(0);
        Driver d = o.driver;
        if (d != null) {
            b.driver_info(new DriverInfo.Builder().driver_id(d.did).driver_name(d.name).driver_phone(d.phone)
                    .driver_card(d.card).driver_company(d.company).car_type(d.carType).driver_headPic("")
                    .cnt_order(d.orderCount).cnt_positive(d.goodCount).level_new(d.level).is_protect(o.protect ? 1 : 0)
                    .is_timeout(0).build());
            b.driver_pos(new DriverPos.Builder().pos(coordinate(d.lat, d.lng)).distance(driverDistance(o))
                    .distance_enabled(1).arrived_time(Store.minutes(driverDistance(o))).build());
        }
        return b.build();
    }

    private static Coordinate coordinate(double lat, double lng) {
        return new Coordinate.Builder().x(lng).y(lat).type(CoordinateType.GCJ_02)
                .timestamp((int) (System.currentTimeMillis() / 1000)).build();
    }

    /** CdntSvrDownReq with the driver of each going order of the user (or of the one order). */
    private void sendPositions(String phone, Order only) {
        List<PeerCoordinateInfo> peers = new ArrayList<PeerCoordinateInfo>();
        synchronized (store) {
            Store.User user = store.users.get(phone);
            List<Order> list = only != null ? java.util.Collections.singletonList(only)
                    : user == null ? new ArrayList<Order>() : store.ordersOf(user, null);
            for (Order o : list) {
                if (o.driver == null || !o.active() || Store.BTS.equals(o.business) || Store.DDRIVE.equals(o.business)) {
                    continue;
                }
                int meters = driverDistance(o);
                peers.add(new PeerCoordinateInfo.Builder().local_id(o.oid).peer_id(o.driver.did)
                        .coordinate(coordinate(o.driver.lat, o.driver.lng)).distance(meters)
                        .wait_time(Store.minutes(meters)).is_arrived_limited(o.phase == Phase.ARRIVED).build());
            }
        }
        if (!peers.isEmpty()) {
            push.send(phone, MsgType.kMsgTypeCdntSvrDownReq.getValue(),
                    new CdntSvrDownReq.Builder().peer_coordinate_infos(peers).build().toByteArray());
        }
    }

    // ------------------------------------------------------------------ the app's requests

    @Override
    public void onAppMessage(Store.User user, int msgType, long seqId, byte[] frame) throws IOException {
        Wire wire = new Wire();
        BinaryMsg msg = wire.parseFrom(frame, BinaryMsg.class);
        byte[] payload = msg.payload == null ? new byte[0] : msg.payload.toByteArray();
        int type = Wire.get(msg.type, 0);
        if (msgType == MsgType.kMsgTypeCollectSvrNoRspReq.getValue()) {
            CollectSvrCoordinateReq req = wire.parseFrom(payload, CollectSvrCoordinateReq.class);
            synchronized (store) {
                user.lat = Wire.get(req.lat, 0d);
                user.lng = Wire.get(req.lng, 0d);
            }
            if (Wire.get(req.pull_peer, false)) {
                sendPositions(user.phone, null);
            }
        } else if (type == DispatchMessageType.kDispatchMessageTypePassengerOrderGetReq.getValue()) {
            PassengerOrderGetReq req = wire.parseFrom(payload, PassengerOrderGetReq.class);
            Order o = store.order(req.oid, user);
            if (o != null && (Store.CAR.equals(o.business) || Store.FLIER.equals(o.business))) {
                push.push(user.phone, PushMessageType.kPushMessageTypePassengerOrderStatusReq, carStatusMessage(o));
            }
        } else if (type == DispatchMessageType.kDispatchMessageTypePassengerDiverLocGetByLocReq.getValue()) {
            PassengerDiverLocGetReq req = wire.parseFrom(payload, PassengerDiverLocGetReq.class);
            String business = businessOfChannel(Wire.get(req.channel, 2));
            double lat = Wire.get(req.lat, 0d), lng = Wire.get(req.lng, 0d);
            List<Driver> near = store.driversNear(business, lat, lng, Wire.get(req.radius, 5000d));
            push.push(user.phone, PushMessageType.kPushMessageTypeGulfstreamPassengerDriverLocReq,
                    driverLocations(near, lat, lng));
        } else if (type == DispatchMessageType.kDispatchMessageTypePassengerDiverLocGetByIdReq.getValue()) {
            PassengerDiverLocGetByIdReq req = wire.parseFrom(payload, PassengerDiverLocGetByIdReq.class);
            List<Driver> found = new ArrayList<Driver>();
            for (Long did : Wire.get(req.diverIds, new ArrayList<Long>())) {
                Driver d = store.driver(did);
                if (d != null) {
                    found.add(d);
                }
            }
            push.push(user.phone, PushMessageType.kPushMessageTypeGulfstreamPassengerDriverLocByIdsReq,
                    driverLocations(found, Wire.get(req.lat, 0d), Wire.get(req.lng, 0d)));
        }
        // kDispatchMessageTypePassengerPayStatusReq: payment never succeeds here, so no OrderPaySuccReq.
    }

    static String businessOfChannel(int channel) {
        return channel == 1 ? Store.TAXI : channel == 3 ? Store.FLIER : Store.CAR;
    }

    private static GulfstreamPassengerDriverLocReq driverLocations(List<Driver> drivers, double lat, double lng) {
        List<DriverLocationInfo> loc = new ArrayList<DriverLocationInfo>();
        double nearest = Double.MAX_VALUE;
        for (Driver d : drivers) {
            nearest = Math.min(nearest, Store.distance(lat, lng, d.lat, d.lng));
            loc.add(new DriverLocationInfo.Builder().dirverId(d.did).type(0)
                    .coords(java.util.Collections.singletonList(coordinate(d.lat, d.lng))).build());
        }
        int eta = drivers.isEmpty() ? 0 : Store.minutes(nearest);
        return new GulfstreamPassengerDriverLocReq.Builder().eta(eta).eta_distance(drivers.isEmpty() ? 0 : (int) nearest)
                .eta_str(drivers.isEmpty() ? "附近暂无司机" : "最快" + eta + "分钟接驾").loc(loc).build();
    }
}
