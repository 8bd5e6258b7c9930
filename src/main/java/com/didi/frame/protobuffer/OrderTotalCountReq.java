/*
 * Defines an immutable Wire protocol-buffer message with tags 1 through 49: fee amounts,
 * distances, tips and titles held as strings, a few integer flags and counts, two repeated
 * sub-message lists and one nested sub-message. Instances are normally made through the nested
 * Builder. Callers set fields with chainable setters, then build() checks that every REQUIRED
 * field (tags 1 to 25) is non-null and passes the builder to a private constructor that copies
 * each value across. The public all-arguments constructor skips that check. equals and hashCode
 * compare and combine every declared field, and hashCode caches its result in the hashCode field
 * inherited from Message.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * Carries no encoding logic of its own. The Wire runtime reads the ProtoField annotations below to
 * learn each field's tag, label and wire type when it writes or parses this message. Being final,
 * the class cannot be extended, so no subclass can add fields outside equals and hashCode.
 */
public final class OrderTotalCountReq extends Message {

    /**
     * Fallback values for each field: an empty list for the two repeated fields, an empty string
     * for string fields and 0 for integer fields. Neither constructor substitutes them, so a field
     * that was not set stays null in the instance. A caller that wants a non-null value has to
     * apply the matching constant itself.
     */
    public static final List<OperationActivityReq> DEFAULT_OPERA_ACT = Collections.emptyList();
    public static final String DEFAULT_DRIVER_LATE_TIME = "";
    public static final String DEFAULT_EMPTY_DISTANCE = "";
    public static final String DEFAULT_OID = "";
    public static final String DEFAULT_COUPON_ID = "";
    public static final String DEFAULT_COUPON_MONEY = "";
    public static final String DEFAULT_COUPON_FEE = "";
    public static final String DEFAULT_DYNAMIC_PRICE_TITLE = "";
    public static final String DEFAULT_DYNAMIC_PRICE_MSG = "";
    public static final List<Payments> DEFAULT_PAYMENTS = Collections.emptyList();
    public static final String DEFAULT_FAVOUR_TOTAL = "";
    public static final String DEFAULT_CARFEE_TOTAL = "";
    public static final String DEFAULT_FAVOUR_TITLE = "";
    /**
     * Integer fallbacks such as this one are boxed Integer constants, matching the boxed field
     * types. Comparing one of them with == against a field value compares references rather than
     * numbers, so equals is the reliable comparison.
     */
    public static final Integer DEFAULT_ORDER_PAY_STATUS = 0;

    public static final String DEFAULT_ORDER_PAY_SUBJECT = "";
    public static final String DEFAULT_ORDER_PAY_MSG = "";
    public static final String DEFAULT_VOUCHER_DESC = "";
    public static final String DEFAULT_VOUCHER_PAY = "";
    public static final String DEFAULT_VOUCHER_URL = "";
    public static final Integer DEFAULT_VOUCHER_CNT = 0;
    public static final String DEFAULT_CARFEE_TITLE = "";
    public static final String DEFAULT_COUPON_TIP = "";
    public static final String DEFAULT_ORDER_PAY_TITLE = "";
    public static final String DEFAULT_PAY_BUTTON_TITLE = "";
    public static final Integer DEFAULT_PENNY_FLAG = 0;
    public static final Integer DEFAULT_PAY_TYPE = 0;
    public static final String DEFAULT_PARK_FEE = "";
    public static final String DEFAULT_WX_PAY_TIP = "";
    public static final String DEFAULT_BALANCE_PAY_TIP = "";
    public static final String DEFAULT_BRIDGE_FEE = "";
    public static final String DEFAULT_SLOW_SPEED_TIME = "";
    public static final String DEFAULT_NIGHT_DISTANCE = "";
    public static final String DEFAULT_START_FEE = "";
    public static final String DEFAULT_FIXED_PRICE_TIP = "";
    public static final String DEFAULT_NIGHT_FEE = "";
    public static final String DEFAULT_SP_MSG = "";
    public static final String DEFAULT_SP_TITLE = "";
    public static final String DEFAULT_CANCLE_REPARATION_FEE = "";
    public static final String DEFAULT_REPARATION_FEE = "";
    public static final String DEFAULT_OTHER_FEE = "";
    public static final String DEFAULT_PAY_TITLE = "";
    public static final String DEFAULT_EMPTY_FEE = "";
    public static final String DEFAULT_SLOW_SPEED_FEE = "";
    public static final String DEFAULT_EXTRA_FEE = "";
    public static final String DEFAULT_DRIVING_DISTANCE = "";
    public static final String DEFAULT_HIGHWAY_FEE = "";
    public static final String DEFAULT_EXT_MSG = "";
    public static final String DEFAULT_DRIVING_FEE = "";

    /**
     * Tags 1 to 25 are REQUIRED: build() rejects a builder with any of them null, while the public
     * constructor accepts nulls. Every value here is a string, including amounts and distances, so
     * this class does no numeric parsing, rounding or currency handling.
     */
    @ProtoField(label = REQUIRED, tag = 1, type = STRING)
    public final String pay_title;

    @ProtoField(label = REQUIRED, tag = 2, type = STRING)
    public final String start_fee;

    @ProtoField(label = REQUIRED, tag = 3, type = STRING)
    public final String driving_fee;

    @ProtoField(label = REQUIRED, tag = 4, type = STRING)
    public final String driving_distance;

    @ProtoField(label = REQUIRED, tag = 5, type = STRING)
    public final String slow_speed_fee;

    @ProtoField(label = REQUIRED, tag = 6, type = STRING)
    public final String slow_speed_time;

    @ProtoField(label = REQUIRED, tag = 7, type = STRING)
    public final String highway_fee;

    @ProtoField(label = REQUIRED, tag = 8, type = STRING)
    public final String park_fee;

    @ProtoField(label = REQUIRED, tag = 9, type = STRING)
    public final String extra_fee;

    @ProtoField(label = REQUIRED, tag = 10, type = STRING)
    public final String other_fee;

    @ProtoField(label = REQUIRED, tag = 11, type = STRING)
    public final String reparation_fee;

    @ProtoField(label = REQUIRED, tag = 12, type = STRING)
    public final String cancle_reparation_fee;

    @ProtoField(label = REQUIRED, tag = 13, type = STRING)
    public final String wx_pay_tip;

    @ProtoField(label = REQUIRED, tag = 14, type = STRING)
    public final String balance_pay_tip;

    @ProtoField(label = REQUIRED, tag = 15, type = STRING)
    public final String fixed_price_tip;

    @ProtoField(label = REQUIRED, tag = 16, type = STRING)
    public final String coupon_tip;

    @ProtoField(label = REQUIRED, tag = 17, type = STRING)
    public final String pay_button_title;

    @ProtoField(label = REQUIRED, tag = 18, type = STRING)
    public final String driver_late_time;

    /**
     * Required like the other fields up to tag 25, and compared and hashed the same way as every
     * other string field. No field serves as a separate identity key in equals.
     */
    @ProtoField(label = REQUIRED, tag = 19, type = STRING)
    public final String oid;

    @ProtoField(label = REQUIRED, tag = 20, type = STRING)
    public final String empty_distance;

    @ProtoField(label = REQUIRED, tag = 21, type = STRING)
    public final String empty_fee;

    @ProtoField(label = REQUIRED, tag = 22, type = STRING)
    public final String night_distance;

    @ProtoField(label = REQUIRED, tag = 23, type = STRING)
    public final String night_fee;

    @ProtoField(label = REQUIRED, tag = 24, type = STRING)
    public final String bridge_fee;

    @ProtoField(label = REQUIRED, tag = 25, type = STRING)
    public final String coupon_fee;

    /**
     * From tag 26 on, every field is optional, so null is a legal value meaning the field was not
     * set. The integer fields use boxed Integer for that reason, since a primitive int could not
     * tell unset apart from 0.
     */
    @ProtoField(tag = 26, type = INT32)
    public final Integer voucher_cnt;

    @ProtoField(tag = 27, type = STRING)
    public final String voucher_url;

    @ProtoField(tag = 28, type = STRING)
    public final String voucher_desc;

    @ProtoField(tag = 29, type = INT32)
    public final Integer penny_flag;

    @ProtoField(tag = 30, type = STRING)
    public final String voucher_pay;

    /**
     * Repeated field. After construction it holds the list produced by immutableCopyOf, so it
     * cannot be changed through the reference a caller or builder passed in.
     */
    @ProtoField(label = REPEATED, tag = 31, messageType = OperationActivityReq.class)
    public final List<OperationActivityReq> opera_act;

    @ProtoField(tag = 32, type = INT32)
    public final Integer pay_type;

    @ProtoField(tag = 33, type = STRING)
    public final String coupon_id;

    @ProtoField(tag = 34, type = STRING)
    public final String coupon_money;

    @ProtoField(tag = 35, type = STRING)
    public final String ext_msg;

    /**
     * Optional integer. Because it is boxed, an unset status (null) and a status of 0 are
     * different values for equals and hashCode, even though DEFAULT_ORDER_PAY_STATUS is 0.
     */
    @ProtoField(tag = 36, type = INT32)
    public final Integer order_pay_status;

    @ProtoField(tag = 37, type = STRING)
    public final String order_pay_title;

    @ProtoField(tag = 38, type = STRING)
    public final String order_pay_subject;

    @ProtoField(tag = 39, type = STRING)
    public final String order_pay_msg;

    /**
     * Nested message field. Its wire type comes from the declared field type, so the annotation
     * gives no type. The instance is stored by reference, not copied, and takes part in equals and
     * hashCode through its own methods.
     */
    @ProtoField(tag = 40)
    public final RefundInfoReq refund_info;

    @ProtoField(tag = 41, type = STRING)
    public final String sp_title;

    @ProtoField(tag = 42, type = STRING)
    public final String sp_msg;

    @ProtoField(tag = 43, type = STRING)
    public final String dynamic_price_title;

    @ProtoField(tag = 44, type = STRING)
    public final String dynamic_price_msg;

    /**
     * Second repeated field, treated like opera_act in both constructors, in equals and in
     * hashCode.
     */
    @ProtoField(label = REPEATED, tag = 45, messageType = Payments.class)
    public final List<Payments> payments;

    @ProtoField(tag = 46, type = STRING)
    public final String favour_total;

    @ProtoField(tag = 47, type = STRING)
    public final String carfee_title;

    @ProtoField(tag = 48, type = STRING)
    public final String carfee_total;

    @ProtoField(tag = 49, type = STRING)
    public final String favour_title;

    /**
     * Builder path, used only by build(). It forwards the 49 builder values in tag order to the
     * public constructor. The required-field check has already run in build() before this
     * constructor is reached.
     */
    private OrderTotalCountReq(Builder builder) {
        this(builder.pay_title, builder.start_fee, builder.driving_fee, builder.driving_distance, builder.slow_speed_fee, builder.slow_speed_time, builder.highway_fee, builder.park_fee, builder.extra_fee, builder.other_fee, builder.reparation_fee, builder.cancle_reparation_fee, builder.wx_pay_tip, builder.balance_pay_tip, builder.fixed_price_tip, builder.coupon_tip, builder.pay_button_title, builder.driver_late_time, builder.oid, builder.empty_distance, builder.empty_fee, builder.night_distance, builder.night_fee, builder.bridge_fee, builder.coupon_fee, builder.voucher_cnt, builder.voucher_url, builder.voucher_desc, builder.penny_flag, builder.voucher_pay, builder.opera_act, builder.pay_type, builder.coupon_id, builder.coupon_money, builder.ext_msg, builder.order_pay_status, builder.order_pay_title, builder.order_pay_subject, builder.order_pay_msg, builder.refund_info, builder.sp_title, builder.sp_msg, builder.dynamic_price_title, builder.dynamic_price_msg, builder.payments, builder.favour_total, builder.carfee_title, builder.carfee_total, builder.favour_title);
        // Has to follow the this(...) call, which Java requires to come first. Wire's setBuilder
        // carries the builder's unknown fields (tags this class does not declare) over to the
        // message so they are kept when it is encoded again.
        setBuilder(builder);
    }

    /**
     * Takes its parameters in tag order 1 to 49. Swapping two adjacent String arguments still
     * compiles and silently stores values in the wrong fields. Unlike build(), it performs no
     * required-field check, so tags 1 to 25 may arrive null here.
     */
    public OrderTotalCountReq(String pay_title, String start_fee, String driving_fee, String driving_distance, String slow_speed_fee, String slow_speed_time, String highway_fee, String park_fee, String extra_fee, String other_fee, String reparation_fee, String cancle_reparation_fee, String wx_pay_tip, String balance_pay_tip, String fixed_price_tip, String coupon_tip, String pay_button_title, String driver_late_time, String oid, String empty_distance, String empty_fee, String night_distance, String night_fee, String bridge_fee, String coupon_fee, Integer voucher_cnt, String voucher_url, String voucher_desc, Integer penny_flag, String voucher_pay, List<OperationActivityReq> opera_act, Integer pay_type, String coupon_id, String coupon_money, String ext_msg, Integer order_pay_status, String order_pay_title, String order_pay_subject, String order_pay_msg, RefundInfoReq refund_info, String sp_title, String sp_msg, String dynamic_price_title, String dynamic_price_msg, List<Payments> payments, String favour_total, String carfee_title, String carfee_total, String favour_title) {
        this.pay_title = pay_title;
        this.start_fee = start_fee;
        this.driving_fee = driving_fee;
        this.driving_distance = driving_distance;
        this.slow_speed_fee = slow_speed_fee;
        this.slow_speed_time = slow_speed_time;
        this.highway_fee = highway_fee;
        this.park_fee = park_fee;
        this.extra_fee = extra_fee;
        this.other_fee = other_fee;
        this.reparation_fee = reparation_fee;
        this.cancle_reparation_fee = cancle_reparation_fee;
        this.wx_pay_tip = wx_pay_tip;
        this.balance_pay_tip = balance_pay_tip;
        this.fixed_price_tip = fixed_price_tip;
        this.coupon_tip = coupon_tip;
        this.pay_button_title = pay_button_title;
        this.driver_late_time = driver_late_time;
        this.oid = oid;
        this.empty_distance = empty_distance;
        this.empty_fee = empty_fee;
        this.night_distance = night_distance;
        this.night_fee = night_fee;
        this.bridge_fee = bridge_fee;
        this.coupon_fee = coupon_fee;
        // Boxed values are stored as passed, null included. The same applies to the other Integer
        // and String fields, since strings and boxed integers cannot be changed after creation.
        this.voucher_cnt = voucher_cnt;
        this.voucher_url = voucher_url;
        this.voucher_desc = voucher_desc;
        this.penny_flag = penny_flag;
        this.voucher_pay = voucher_pay;
        // immutableCopyOf turns the argument into an unmodifiable list, giving an empty one for
        // null. Later edits to the caller's or builder's list therefore cannot change this
        // message, and the field itself is never null.
        this.opera_act = immutableCopyOf(opera_act);
        this.pay_type = pay_type;
        this.coupon_id = coupon_id;
        this.coupon_money = coupon_money;
        this.ext_msg = ext_msg;
        this.order_pay_status = order_pay_status;
        this.order_pay_title = order_pay_title;
        this.order_pay_subject = order_pay_subject;
        this.order_pay_msg = order_pay_msg;
        // Only the reference is kept. If the nested message is shared with other holders, they all
        // see the same object.
        this.refund_info = refund_info;
        this.sp_title = sp_title;
        this.sp_msg = sp_msg;
        this.dynamic_price_title = dynamic_price_title;
        this.dynamic_price_msg = dynamic_price_msg;
        // Same copy rule as opera_act: unmodifiable, never null after this line.
        this.payments = immutableCopyOf(payments);
        this.favour_total = favour_total;
        this.carfee_title = carfee_title;
        this.carfee_total = carfee_total;
        this.favour_title = favour_title;
    }

    /**
     * Two messages are equal when all 49 declared fields match. Unknown fields carried over by
     * setBuilder take no part in the comparison.
     */
    @Override // com.squareup.wire.Message
    public boolean equals(Object obj) {
        // Identity short-cut that skips the 49-field walk when both references point to the same
        // object.
        if (obj == this) {
            return true;
        }
        // Also rejects null, since instanceof is false for a null reference, and rejects any
        // object of another message type.
        if (!(obj instanceof OrderTotalCountReq)) {
            return false;
        }
        OrderTotalCountReq orderTotalCountReq = (OrderTotalCountReq) obj;
        // Uses Message's static equals(Object, Object) helper, which treats two nulls as equal, so
        // a field left unset on both sides matches. The && chain stops at the first mismatch, and
        // lists compare element by element in order through List.equals.
        return equals(this.pay_title, orderTotalCountReq.pay_title) && equals(this.start_fee, orderTotalCountReq.start_fee) && equals(this.driving_fee, orderTotalCountReq.driving_fee) && equals(this.driving_distance, orderTotalCountReq.driving_distance) && equals(this.slow_speed_fee, orderTotalCountReq.slow_speed_fee) && equals(this.slow_speed_time, orderTotalCountReq.slow_speed_time) && equals(this.highway_fee, orderTotalCountReq.highway_fee) && equals(this.park_fee, orderTotalCountReq.park_fee) && equals(this.extra_fee, orderTotalCountReq.extra_fee) && equals(this.other_fee, orderTotalCountReq.other_fee) && equals(this.reparation_fee, orderTotalCountReq.reparation_fee) && equals(this.cancle_reparation_fee, orderTotalCountReq.cancle_reparation_fee) && equals(this.wx_pay_tip, orderTotalCountReq.wx_pay_tip) && equals(this.balance_pay_tip, orderTotalCountReq.balance_pay_tip) && equals(this.fixed_price_tip, orderTotalCountReq.fixed_price_tip) && equals(this.coupon_tip, orderTotalCountReq.coupon_tip) && equals(this.pay_button_title, orderTotalCountReq.pay_button_title) && equals(this.driver_late_time, orderTotalCountReq.driver_late_time) && equals(this.oid, orderTotalCountReq.oid) && equals(this.empty_distance, orderTotalCountReq.empty_distance) && equals(this.empty_fee, orderTotalCountReq.empty_fee) && equals(this.night_distance, orderTotalCountReq.night_distance) && equals(this.night_fee, orderTotalCountReq.night_fee) && equals(this.bridge_fee, orderTotalCountReq.bridge_fee) && equals(this.coupon_fee, orderTotalCountReq.coupon_fee) && equals(this.voucher_cnt, orderTotalCountReq.voucher_cnt) && equals(this.voucher_url, orderTotalCountReq.voucher_url) && equals(this.voucher_desc, orderTotalCountReq.voucher_desc) && equals(this.penny_flag, orderTotalCountReq.penny_flag) && equals(this.voucher_pay, orderTotalCountReq.voucher_pay) && equals(this.opera_act, orderTotalCountReq.opera_act) && equals(this.pay_type, orderTotalCountReq.pay_type) && equals(this.coupon_id, orderTotalCountReq.coupon_id) && equals(this.coupon_money, orderTotalCountReq.coupon_money) && equals(this.ext_msg, orderTotalCountReq.ext_msg) && equals(this.order_pay_status, orderTotalCountReq.order_pay_status) && equals(this.order_pay_title, orderTotalCountReq.order_pay_title) && equals(this.order_pay_subject, orderTotalCountReq.order_pay_subject) && equals(this.order_pay_msg, orderTotalCountReq.order_pay_msg) && equals(this.refund_info, orderTotalCountReq.refund_info) && equals(this.sp_title, orderTotalCountReq.sp_title) && equals(this.sp_msg, orderTotalCountReq.sp_msg) && equals(this.dynamic_price_title, orderTotalCountReq.dynamic_price_title) && equals(this.dynamic_price_msg, orderTotalCountReq.dynamic_price_msg) && equals(this.payments, orderTotalCountReq.payments) && equals(this.favour_total, orderTotalCountReq.favour_total) && equals(this.carfee_title, orderTotalCountReq.carfee_title) && equals(this.carfee_total, orderTotalCountReq.carfee_total) && equals(this.favour_title, orderTotalCountReq.favour_title);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        // this.hashCode is the value cached by an earlier call, inherited from Message, and 0
        // means it has not been computed yet. A message whose combined hash happens to be exactly
        // 0 is therefore recomputed on every call, with the same result each time.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        // Every null scalar field contributes 0 to the combination, while a non-null one
        // contributes its own hashCode.
        int hashCode2 = this.pay_title != null ? this.pay_title.hashCode() : 0;
        int hashCode3 = this.start_fee != null ? this.start_fee.hashCode() : 0;
        int hashCode4 = this.driving_fee != null ? this.driving_fee.hashCode() : 0;
        int hashCode5 = this.driving_distance != null ? this.driving_distance.hashCode() : 0;
        int hashCode6 = this.slow_speed_fee != null ? this.slow_speed_fee.hashCode() : 0;
        int hashCode7 = this.slow_speed_time != null ? this.slow_speed_time.hashCode() : 0;
        int hashCode8 = this.highway_fee != null ? this.highway_fee.hashCode() : 0;
        int hashCode9 = this.park_fee != null ? this.park_fee.hashCode() : 0;
        int hashCode10 = this.extra_fee != null ? this.extra_fee.hashCode() : 0;
        int hashCode11 = this.other_fee != null ? this.other_fee.hashCode() : 0;
        int hashCode12 = this.reparation_fee != null ? this.reparation_fee.hashCode() : 0;
        int hashCode13 = this.cancle_reparation_fee != null ? this.cancle_reparation_fee.hashCode() : 0;
        int hashCode14 = this.wx_pay_tip != null ? this.wx_pay_tip.hashCode() : 0;
        int hashCode15 = this.balance_pay_tip != null ? this.balance_pay_tip.hashCode() : 0;
        int hashCode16 = this.fixed_price_tip != null ? this.fixed_price_tip.hashCode() : 0;
        int hashCode17 = this.coupon_tip != null ? this.coupon_tip.hashCode() : 0;
        int hashCode18 = this.pay_button_title != null ? this.pay_button_title.hashCode() : 0;
        int hashCode19 = this.driver_late_time != null ? this.driver_late_time.hashCode() : 0;
        int hashCode20 = this.oid != null ? this.oid.hashCode() : 0;
        int hashCode21 = this.empty_distance != null ? this.empty_distance.hashCode() : 0;
        int hashCode22 = this.empty_fee != null ? this.empty_fee.hashCode() : 0;
        int hashCode23 = this.night_distance != null ? this.night_distance.hashCode() : 0;
        int hashCode24 = this.night_fee != null ? this.night_fee.hashCode() : 0;
        int hashCode25 = this.bridge_fee != null ? this.bridge_fee.hashCode() : 0;
        int hashCode26 = this.coupon_fee != null ? this.coupon_fee.hashCode() : 0;
        int hashCode27 = this.voucher_cnt != null ? this.voucher_cnt.hashCode() : 0;
        int hashCode28 = this.voucher_url != null ? this.voucher_url.hashCode() : 0;
        int hashCode29 = this.voucher_desc != null ? this.voucher_desc.hashCode() : 0;
        int hashCode30 = this.penny_flag != null ? this.penny_flag.hashCode() : 0;
        int hashCode31 = this.voucher_pay != null ? this.voucher_pay.hashCode() : 0;
        // A null list contributes 1, the same value List.hashCode gives an empty list. A null list
        // and an empty one therefore hash alike, matching immutableCopyOf, which turns null into
        // an empty list.
        int hashCode32 = this.opera_act != null ? this.opera_act.hashCode() : 1;
        int hashCode33 = this.pay_type != null ? this.pay_type.hashCode() : 0;
        int hashCode34 = this.coupon_id != null ? this.coupon_id.hashCode() : 0;
        int hashCode35 = this.coupon_money != null ? this.coupon_money.hashCode() : 0;
        int hashCode36 = this.ext_msg != null ? this.ext_msg.hashCode() : 0;
        int hashCode37 = this.order_pay_status != null ? this.order_pay_status.hashCode() : 0;
        int hashCode38 = this.order_pay_title != null ? this.order_pay_title.hashCode() : 0;
        int hashCode39 = this.order_pay_subject != null ? this.order_pay_subject.hashCode() : 0;
        int hashCode40 = this.order_pay_msg != null ? this.order_pay_msg.hashCode() : 0;
        int hashCode41 = this.refund_info != null ? this.refund_info.hashCode() : 0;
        int hashCode42 = this.sp_title != null ? this.sp_title.hashCode() : 0;
        int hashCode43 = this.sp_msg != null ? this.sp_msg.hashCode() : 0;
        int hashCode44 = this.dynamic_price_title != null ? this.dynamic_price_title.hashCode() : 0;
        int hashCode45 = this.dynamic_price_msg != null ? this.dynamic_price_msg.hashCode() : 0;
        // Same null-as-1 rule as opera_act, keeping hashCode consistent with equals for the
        // payments list.
        int hashCode46 = this.payments != null ? this.payments.hashCode() : 1;
        int hashCode47 = this.favour_total != null ? this.favour_total.hashCode() : 0;
        int hashCode48 = this.carfee_title != null ? this.carfee_title.hashCode() : 0;
        int hashCode49 = this.carfee_total != null ? this.carfee_total.hashCode() : 0;
        int hashCode50 = this.favour_title != null ? this.favour_title.hashCode() : 0;
        // Folds the 49 values from left to right: each step multiplies the running total by 37 and
        // adds the next field's hash, and int overflow wraps silently. For two fields hashing 3
        // and 5 this gives 3 * 37 + 5 = 116, while the order 5, 3 gives 5 * 37 + 3 = 188, so field
        // order affects the result.
        int result = (((((((((((((((((((((((((((((((((((((((((((((((hashCode2 * 37 + hashCode3) * 37
                + hashCode4) * 37 + hashCode5) * 37 + hashCode6) * 37 + hashCode7) * 37 + hashCode8) * 37
                + hashCode9) * 37 + hashCode10) * 37 + hashCode11) * 37 + hashCode12) * 37 + hashCode13) * 37
                + hashCode14) * 37 + hashCode15) * 37 + hashCode16) * 37 + hashCode17) * 37 + hashCode18) * 37
                + hashCode19) * 37 + hashCode20) * 37 + hashCode21) * 37 + hashCode22) * 37 + hashCode23) * 37
                + hashCode24) * 37 + hashCode25) * 37 + hashCode26) * 37 + hashCode27) * 37 + hashCode28) * 37
                + hashCode29) * 37 + hashCode30) * 37 + hashCode31) * 37 + hashCode32) * 37 + hashCode33) * 37
                + hashCode34) * 37 + hashCode35) * 37 + hashCode36) * 37 + hashCode37) * 37 + hashCode38) * 37
                + hashCode39) * 37 + hashCode40) * 37 + hashCode41) * 37 + hashCode42) * 37 + hashCode43) * 37
                + hashCode44) * 37 + hashCode45) * 37 + hashCode46) * 37 + hashCode47) * 37 + hashCode48) * 37
                + hashCode49) * 37 + hashCode50;
        // Caching lets later calls return at once. The stored value stays correct because no field
        // of this instance is reassigned after construction.
        this.hashCode = result;
        return result;
    }

    /**
     * Mutable staging area for one message. Its public fields are listed alphabetically, while the
     * setters follow tag order. Assigning a list field directly, rather than through its setter,
     * skips the null-element check the list setters perform.
     */
    public static final class Builder extends Message.Builder<OrderTotalCountReq> {
        public String balance_pay_tip;
        public String bridge_fee;
        public String cancle_reparation_fee;
        public String carfee_title;
        public String carfee_total;
        public String coupon_fee;
        public String coupon_id;
        public String coupon_money;
        public String coupon_tip;
        public String driver_late_time;
        public String driving_distance;
        public String driving_fee;
        public String dynamic_price_msg;
        public String dynamic_price_title;
        public String empty_distance;
        public String empty_fee;
        public String ext_msg;
        public String extra_fee;
        public String favour_title;
        public String favour_total;
        public String fixed_price_tip;
        public String highway_fee;
        public String night_distance;
        public String night_fee;
        public String oid;
        public List<OperationActivityReq> opera_act;
        public String order_pay_msg;
        public Integer order_pay_status;
        public String order_pay_subject;
        public String order_pay_title;
        public String other_fee;
        public String park_fee;
        public String pay_button_title;
        public String pay_title;
        public Integer pay_type;
        public List<Payments> payments;
        public Integer penny_flag;
        public RefundInfoReq refund_info;
        public String reparation_fee;
        public String slow_speed_fee;
        public String slow_speed_time;
        public String sp_msg;
        public String sp_title;
        public String start_fee;
        public Integer voucher_cnt;
        public String voucher_desc;
        public String voucher_pay;
        public String voucher_url;
        public String wx_pay_tip;

        /**
         * Starts with every field null, so build() fails until all 25 required fields have been
         * given non-null values.
         */
        public Builder() {
        }

        /**
         * Copy constructor for editing an existing message. The super call takes over the
         * message's unknown fields, then each declared field is copied one by one.
         */
        public Builder(OrderTotalCountReq orderTotalCountReq) {
            super(orderTotalCountReq);
            // A null argument is accepted and leaves the builder in the same all-null state as the
            // no-argument constructor.
            if (orderTotalCountReq != null) {
                this.pay_title = orderTotalCountReq.pay_title;
                this.start_fee = orderTotalCountReq.start_fee;
                this.driving_fee = orderTotalCountReq.driving_fee;
                this.driving_distance = orderTotalCountReq.driving_distance;
                this.slow_speed_fee = orderTotalCountReq.slow_speed_fee;
                this.slow_speed_time = orderTotalCountReq.slow_speed_time;
                this.highway_fee = orderTotalCountReq.highway_fee;
                this.park_fee = orderTotalCountReq.park_fee;
                this.extra_fee = orderTotalCountReq.extra_fee;
                this.other_fee = orderTotalCountReq.other_fee;
                this.reparation_fee = orderTotalCountReq.reparation_fee;
                this.cancle_reparation_fee = orderTotalCountReq.cancle_reparation_fee;
                this.wx_pay_tip = orderTotalCountReq.wx_pay_tip;
                this.balance_pay_tip = orderTotalCountReq.balance_pay_tip;
                this.fixed_price_tip = orderTotalCountReq.fixed_price_tip;
                this.coupon_tip = orderTotalCountReq.coupon_tip;
                this.pay_button_title = orderTotalCountReq.pay_button_title;
                this.driver_late_time = orderTotalCountReq.driver_late_time;
                this.oid = orderTotalCountReq.oid;
                this.empty_distance = orderTotalCountReq.empty_distance;
                this.empty_fee = orderTotalCountReq.empty_fee;
                this.night_distance = orderTotalCountReq.night_distance;
                this.night_fee = orderTotalCountReq.night_fee;
                this.bridge_fee = orderTotalCountReq.bridge_fee;
                this.coupon_fee = orderTotalCountReq.coupon_fee;
                this.voucher_cnt = orderTotalCountReq.voucher_cnt;
                this.voucher_url = orderTotalCountReq.voucher_url;
                this.voucher_desc = orderTotalCountReq.voucher_desc;
                this.penny_flag = orderTotalCountReq.penny_flag;
                this.voucher_pay = orderTotalCountReq.voucher_pay;
                // copyOf gives the builder its own list, so adding to it or removing from it does
                // not touch the unmodifiable list inside the source message.
                this.opera_act = OrderTotalCountReq.copyOf(orderTotalCountReq.opera_act);
                this.pay_type = orderTotalCountReq.pay_type;
                this.coupon_id = orderTotalCountReq.coupon_id;
                this.coupon_money = orderTotalCountReq.coupon_money;
                this.ext_msg = orderTotalCountReq.ext_msg;
                this.order_pay_status = orderTotalCountReq.order_pay_status;
                this.order_pay_title = orderTotalCountReq.order_pay_title;
                this.order_pay_subject = orderTotalCountReq.order_pay_subject;
                this.order_pay_msg = orderTotalCountReq.order_pay_msg;
                // The nested message is shared by reference with the source message rather than
                // copied.
                this.refund_info = orderTotalCountReq.refund_info;
                this.sp_title = orderTotalCountReq.sp_title;
                this.sp_msg = orderTotalCountReq.sp_msg;
                this.dynamic_price_title = orderTotalCountReq.dynamic_price_title;
                this.dynamic_price_msg = orderTotalCountReq.dynamic_price_msg;
                this.payments = OrderTotalCountReq.copyOf(orderTotalCountReq.payments);
                this.favour_total = orderTotalCountReq.favour_total;
                this.carfee_title = orderTotalCountReq.carfee_title;
                this.carfee_total = orderTotalCountReq.carfee_total;
                this.favour_title = orderTotalCountReq.favour_title;
            }
        }

        /**
         * Each setter stores its argument as given, null included, and returns this so calls can
         * be chained. Passing null clears a value set earlier, which for a required field makes
         * the next build() fail.
         */
        public Builder pay_title(String pay_title) {
            this.pay_title = pay_title;
            return this;
        }

        public Builder start_fee(String start_fee) {
            this.start_fee = start_fee;
            return this;
        }

        public Builder driving_fee(String driving_fee) {
            this.driving_fee = driving_fee;
            return this;
        }

        public Builder driving_distance(String driving_distance) {
            this.driving_distance = driving_distance;
            return this;
        }

        public Builder slow_speed_fee(String slow_speed_fee) {
            this.slow_speed_fee = slow_speed_fee;
            return this;
        }

        public Builder slow_speed_time(String slow_speed_time) {
            this.slow_speed_time = slow_speed_time;
            return this;
        }

        public Builder highway_fee(String highway_fee) {
            this.highway_fee = highway_fee;
            return this;
        }

        public Builder park_fee(String park_fee) {
            this.park_fee = park_fee;
            return this;
        }

        public Builder extra_fee(String extra_fee) {
            this.extra_fee = extra_fee;
            return this;
        }

        public Builder other_fee(String other_fee) {
            this.other_fee = other_fee;
            return this;
        }

        public Builder reparation_fee(String reparation_fee) {
            this.reparation_fee = reparation_fee;
            return this;
        }

        public Builder cancle_reparation_fee(String cancle_reparation_fee) {
            this.cancle_reparation_fee = cancle_reparation_fee;
            return this;
        }

        public Builder wx_pay_tip(String wx_pay_tip) {
            this.wx_pay_tip = wx_pay_tip;
            return this;
        }

        public Builder balance_pay_tip(String balance_pay_tip) {
            this.balance_pay_tip = balance_pay_tip;
            return this;
        }

        public Builder fixed_price_tip(String fixed_price_tip) {
            this.fixed_price_tip = fixed_price_tip;
            return this;
        }

        public Builder coupon_tip(String coupon_tip) {
            this.coupon_tip = coupon_tip;
            return this;
        }

        public Builder pay_button_title(String pay_button_title) {
            this.pay_button_title = pay_button_title;
            return this;
        }

        public Builder driver_late_time(String driver_late_time) {
            this.driver_late_time = driver_late_time;
            return this;
        }

        public Builder oid(String oid) {
            this.oid = oid;
            return this;
        }

        public Builder empty_distance(String empty_distance) {
            this.empty_distance = empty_distance;
            return this;
        }

        public Builder empty_fee(String empty_fee) {
            this.empty_fee = empty_fee;
            return this;
        }

        public Builder night_distance(String night_distance) {
            this.night_distance = night_distance;
            return this;
        }

        public Builder night_fee(String night_fee) {
            this.night_fee = night_fee;
            return this;
        }

        public Builder bridge_fee(String bridge_fee) {
            this.bridge_fee = bridge_fee;
            return this;
        }

        public Builder coupon_fee(String coupon_fee) {
            this.coupon_fee = coupon_fee;
            return this;
        }

        /**
         * Integer setters accept null, which leaves the optional field unset rather than 0.
         */
        public Builder voucher_cnt(Integer voucher_cnt) {
            this.voucher_cnt = voucher_cnt;
            return this;
        }

        public Builder voucher_url(String voucher_url) {
            this.voucher_url = voucher_url;
            return this;
        }

        public Builder voucher_desc(String voucher_desc) {
            this.voucher_desc = voucher_desc;
            return this;
        }

        public Builder penny_flag(Integer penny_flag) {
            this.penny_flag = penny_flag;
            return this;
        }

        public Builder voucher_pay(String voucher_pay) {
            this.voucher_pay = voucher_pay;
            return this;
        }

        /**
         * checkForNulls throws a NullPointerException if the list contains a null element, and
         * passes a null list through unchanged. The list is stored without copying, so changes the
         * caller makes to it before build() end up in the message.
         */
        public Builder opera_act(List<OperationActivityReq> list) {
            this.opera_act = checkForNulls(list);
            return this;
        }

        public Builder pay_type(Integer pay_type) {
            this.pay_type = pay_type;
            return this;
        }

        public Builder coupon_id(String coupon_id) {
            this.coupon_id = coupon_id;
            return this;
        }

        public Builder coupon_money(String coupon_money) {
            this.coupon_money = coupon_money;
            return this;
        }

        public Builder ext_msg(String ext_msg) {
            this.ext_msg = ext_msg;
            return this;
        }

        public Builder order_pay_status(Integer order_pay_status) {
            this.order_pay_status = order_pay_status;
            return this;
        }

        public Builder order_pay_title(String order_pay_title) {
            this.order_pay_title = order_pay_title;
            return this;
        }

        public Builder order_pay_subject(String order_pay_subject) {
            this.order_pay_subject = order_pay_subject;
            return this;
        }

        public Builder order_pay_msg(String order_pay_msg) {
            this.order_pay_msg = order_pay_msg;
            return this;
        }

        /**
         * Stored by reference with no validation of the nested message here. Any required fields
         * inside it are only as complete as whatever built it made them.
         */
        public Builder refund_info(RefundInfoReq refundInfoReq) {
            this.refund_info = refundInfoReq;
            return this;
        }

        public Builder sp_title(String sp_title) {
            this.sp_title = sp_title;
            return this;
        }

        public Builder sp_msg(String sp_msg) {
            this.sp_msg = sp_msg;
            return this;
        }

        public Builder dynamic_price_title(String dynamic_price_title) {
            this.dynamic_price_title = dynamic_price_title;
            return this;
        }

        public Builder dynamic_price_msg(String dynamic_price_msg) {
            this.dynamic_price_msg = dynamic_price_msg;
            return this;
        }

        /**
         * Same null-element check and no-copy rule as opera_act.
         */
        public Builder payments(List<Payments> list) {
            this.payments = checkForNulls(list);
            return this;
        }

        public Builder favour_total(String favour_total) {
            this.favour_total = favour_total;
            return this;
        }

        public Builder carfee_title(String carfee_title) {
            this.carfee_title = carfee_title;
            return this;
        }

        public Builder carfee_total(String carfee_total) {
            this.carfee_total = carfee_total;
            return this;
        }

        public Builder favour_title(String favour_title) {
            this.favour_title = favour_title;
            return this;
        }

        /**
         * Can be called more than once. Each call produces a new message whose lists are fresh
         * immutable copies, so further builder changes never alter messages already built.
         */
        @Override // com.squareup.wire.Message.Builder
        public OrderTotalCountReq build() {
            // Wire's checkRequiredFields scans the REQUIRED annotations and throws
            // IllegalStateException listing each required field still null. No message with a null
            // in tags 1 to 25 leaves this method.
            checkRequiredFields();
            // Passing the builder itself, rather than its values, lets the private constructor
            // also pick up the unknown fields through setBuilder.
            return new OrderTotalCountReq(this);
        }
    }
}
