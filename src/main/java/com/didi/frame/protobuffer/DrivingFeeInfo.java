/*
 * Holds one snapshot of trip fee figures as an immutable Wire protocol-buffer message: distances,
 * slow-running times, per-category fees with their "act" counterparts, display and actual totals,
 * a timestamp, and optional combo, fast-car and dynamic-price data. Values come in either through
 * the 27-argument public constructor or through the nested Builder. The Builder's build() first
 * checks that every REQUIRED field (tags 1–17) is non-null, then passes its fields to the private
 * Builder constructor. The field list, constructor parameters, equals and hashCode all follow tag
 * order 1 to 27, so a new field must be added in each of these places, plus the Builder copy
 * constructor and a setter. The hash is computed lazily and cached in the inherited hashCode
 * field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DrivingFeeInfo extends Message {
    /**
     * Default constants for every field, all 0, 0.0f or the empty string, assigned in the static
     * block below. Nothing in this class puts them into a field that was left null, so a reader
     * that wants a fallback has to apply the matching DEFAULT_ itself.
     */
    public static final Float DEFAULT_EMPTY_ACT_FEE;
    public static final Float DEFAULT_COMBO_FEE;
    public static final Float DEFAULT_EMPTY_FEE;
    public static final Integer DEFAULT_FASTCAR_TIME;
    public static final Float DEFAULT_FASTCAR_TIME_FEE;
    public static final String DEFAULT_DYNAMIC_PRICE_TITLE;
    public static final Float DEFAULT_CUR_DISTANCE;
    public static final Float DEFAULT_NIGHT_FEE;
    public static final Float DEFAULT_NORMAL_FEE;
    public static final String DEFAULT_DYNAMIC_PRICE_MSG;
    public static final Float DEFAULT_NORMAL_DISTANCE;
    public static final Float DEFAULT_COMBO_REMAIN_DISTANCE;
    public static final Float DEFAULT_NORMAL_ACT_FEE;
    public static final Float DEFAULT_COMBO_USE_DISTANCE;
    public static final Float DEFAULT_NIGHT_ACT_FEE;
    public static final Integer DEFAULT_SLOW_TIME;
    public static final Integer DEFAULT_SLOW_CUR_TIME;
    public static final Float DEFAULT_NIGHT_DISTANCE;
    public static final Float DEFAULT_START_FEE;
    public static final Float DEFAULT_ACTUAL_FEE;
    public static final Integer DEFAULT_TIMESTAMP;
    public static final Integer DEFAULT_COMBO_REMAIN_TIME;
    public static final String DEFAULT_COMBO_TIPS;
    public static final Float DEFAULT_EMPTY_DISTANCE;
    public static final Float DEFAULT_SLOW_FEE;
    public static final Integer DEFAULT_COMBO_USE_TIME;
    public static final Float DEFAULT_DISPLAY_FEE;

    /**
     * Tags 1 to 17 are labelled REQUIRED: Builder.build() rejects a builder where any of them is
     * still null, while the public constructor performs no such check. The tag number is what goes
     * on the wire, so renumbering one breaks compatibility with already-encoded data.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.FLOAT)
    public final Float normal_distance;
    /**
     * Declared out of tag order; Wire matches fields by tag value, not by declaration position, so
     * this placement has no effect on encoding.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 10, type = Message.Datatype.FLOAT)
    public final Float empty_act_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.FLOAT)
    public final Float cur_distance;
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.FLOAT)
    public final Float empty_distance;
    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.FLOAT)
    public final Float night_distance;
    @ProtoField(label = Message.Label.REQUIRED, tag = 5, type = Message.Datatype.INT32)
    public final Integer slow_time;
    @ProtoField(label = Message.Label.REQUIRED, tag = 6, type = Message.Datatype.INT32)
    public final Integer slow_cur_time;
    @ProtoField(label = Message.Label.REQUIRED, tag = 7, type = Message.Datatype.FLOAT)
    public final Float normal_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 8, type = Message.Datatype.FLOAT)
    public final Float normal_act_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 9, type = Message.Datatype.FLOAT)
    public final Float empty_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 11, type = Message.Datatype.FLOAT)
    public final Float night_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 12, type = Message.Datatype.FLOAT)
    public final Float night_act_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 13, type = Message.Datatype.FLOAT)
    public final Float slow_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 14, type = Message.Datatype.FLOAT)
    public final Float display_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 15, type = Message.Datatype.FLOAT)
    public final Float actual_fee;
    @ProtoField(label = Message.Label.REQUIRED, tag = 16, type = Message.Datatype.INT32)
    public final Integer timestamp;
    @ProtoField(label = Message.Label.REQUIRED, tag = 17, type = Message.Datatype.FLOAT)
    public final Float start_fee;
    /**
     * Tags 18 to 27 carry no label, so they are optional: build() accepts them as null and they
     * may stay null in the finished message.
     */
    @ProtoField(tag = 18, type = Message.Datatype.FLOAT)
    public final Float combo_fee;
    @ProtoField(tag = 19, type = Message.Datatype.FLOAT)
    public final Float combo_use_distance;
    @ProtoField(tag = 20, type = Message.Datatype.INT32)
    public final Integer combo_use_time;
    @ProtoField(tag = 21, type = Message.Datatype.FLOAT)
    public final Float combo_remain_distance;
    @ProtoField(tag = 22, type = Message.Datatype.INT32)
    public final Integer combo_remain_time;
    @ProtoField(tag = 23, type = Message.Datatype.STRING)
    public final String combo_tips;
    @ProtoField(tag = 24, type = Message.Datatype.INT32)
    public final Integer fastcar_time;
    @ProtoField(tag = 25, type = Message.Datatype.FLOAT)
    public final Float fastcar_time_fee;
    @ProtoField(tag = 26, type = Message.Datatype.STRING)
    public final String dynamic_price_title;
    @ProtoField(tag = 27, type = Message.Datatype.STRING)
    public final String dynamic_price_msg;

    /**
     * Mutable staging object whose fields are public; each setter returns this so calls chain, for
     * example new Builder().normal_distance(3.5f).timestamp(100)... then build(). Only build()
     * validates, so a half-filled builder is fine until that call.
     */
    public static final class Builder extends Message.Builder<DrivingFeeInfo> {
        public String combo_tips;
        public Float combo_use_distance;
        public Integer combo_use_time;
        public Float display_fee;
        public Float combo_fee;
        public String dynamic_price_msg;
        public Float empty_distance;
        public Float empty_fee;
        public Integer combo_remain_time;
        public Float fastcar_time_fee;
        public Float slow_fee;
        public Float cur_distance;
        public String dynamic_price_title;
        public Float normal_distance;
        public Float normal_fee;
        public Integer slow_cur_time;
        public Float combo_remain_distance;
        public Float night_distance;
        public Float actual_fee;
        public Float start_fee;
        public Float night_act_fee;
        public Integer fastcar_time;
        public Float night_fee;
        public Float normal_act_fee;
        public Float empty_act_fee;
        public Integer slow_time;
        public Integer timestamp;

        /**
         * Starts with every field null; all 17 required fields must be set before build()
         * succeeds.
         */
        public Builder() {
        }

        /**
         * Copies all 27 values from an existing message so a caller can change a few and build a
         * new one. The values are boxed numbers or Strings, which are immutable, so sharing the
         * references does not tie the two messages together.
         */
        public Builder(DrivingFeeInfo drivingFeeInfo) {
            super(drivingFeeInfo);
            // A null source leaves a blank builder, the same as the no-argument constructor, after
            // the superclass has been given the null.
            if (drivingFeeInfo == null) {
                return;
            }
            this.normal_distance = drivingFeeInfo.normal_distance;
            this.cur_distance = drivingFeeInfo.cur_distance;
            this.empty_distance = drivingFeeInfo.empty_distance;
            this.night_distance = drivingFeeInfo.night_distance;
            this.slow_time = drivingFeeInfo.slow_time;
            this.slow_cur_time = drivingFeeInfo.slow_cur_time;
            this.normal_fee = drivingFeeInfo.normal_fee;
            this.normal_act_fee = drivingFeeInfo.normal_act_fee;
            this.empty_fee = drivingFeeInfo.empty_fee;
            this.empty_act_fee = drivingFeeInfo.empty_act_fee;
            this.night_fee = drivingFeeInfo.night_fee;
            this.night_act_fee = drivingFeeInfo.night_act_fee;
            this.slow_fee = drivingFeeInfo.slow_fee;
            this.display_fee = drivingFeeInfo.display_fee;
            this.actual_fee = drivingFeeInfo.actual_fee;
            this.timestamp = drivingFeeInfo.timestamp;
            this.start_fee = drivingFeeInfo.start_fee;
            this.combo_fee = drivingFeeInfo.combo_fee;
            this.combo_use_distance = drivingFeeInfo.combo_use_distance;
            this.combo_use_time = drivingFeeInfo.combo_use_time;
            this.combo_remain_distance = drivingFeeInfo.combo_remain_distance;
            this.combo_remain_time = drivingFeeInfo.combo_remain_time;
            this.combo_tips = drivingFeeInfo.combo_tips;
            this.fastcar_time = drivingFeeInfo.fastcar_time;
            this.fastcar_time_fee = drivingFeeInfo.fastcar_time_fee;
            this.dynamic_price_title = drivingFeeInfo.dynamic_price_title;
            this.dynamic_price_msg = drivingFeeInfo.dynamic_price_msg;
        }

        /**
         * Setters accept null, which clears a field; clearing one of tags 1–17 makes a later
         * build() fail.
         */
        public Builder night_fee(Float night_fee) {
            this.night_fee = night_fee;
            return this;
        }

        public Builder night_act_fee(Float night_act_fee) {
            this.night_act_fee = night_act_fee;
            return this;
        }

        public Builder combo_remain_distance(Float combo_remain_distance) {
            this.combo_remain_distance = combo_remain_distance;
            return this;
        }

        public Builder combo_use_time(Integer combo_use_time) {
            this.combo_use_time = combo_use_time;
            return this;
        }

        public Builder cur_distance(Float cur_distance) {
            this.cur_distance = cur_distance;
            return this;
        }

        public Builder dynamic_price_title(String dynamic_price_title) {
            this.dynamic_price_title = dynamic_price_title;
            return this;
        }

        public Builder empty_distance(Float empty_distance) {
            this.empty_distance = empty_distance;
            return this;
        }

        public Builder combo_use_distance(Float combo_use_distance) {
            this.combo_use_distance = combo_use_distance;
            return this;
        }

        public Builder normal_distance(Float normal_distance) {
            this.normal_distance = normal_distance;
            return this;
        }

        public Builder combo_fee(Float combo_fee) {
            this.combo_fee = combo_fee;
            return this;
        }

        public Builder normal_act_fee(Float normal_act_fee) {
            this.normal_act_fee = normal_act_fee;
            return this;
        }

        public Builder combo_tips(String combo_tips) {
            this.combo_tips = combo_tips;
            return this;
        }

        public Builder normal_fee(Float normal_fee) {
            this.normal_fee = normal_fee;
            return this;
        }

        public Builder empty_act_fee(Float empty_act_fee) {
            this.empty_act_fee = empty_act_fee;
            return this;
        }

        public Builder night_distance(Float night_distance) {
            this.night_distance = night_distance;
            return this;
        }

        public Builder actual_fee(Float actual_fee) {
            this.actual_fee = actual_fee;
            return this;
        }

        public Builder fastcar_time_fee(Float fastcar_time_fee) {
            this.fastcar_time_fee = fastcar_time_fee;
            return this;
        }

        public Builder dynamic_price_msg(String dynamic_price_msg) {
            this.dynamic_price_msg = dynamic_price_msg;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public DrivingFeeInfo build() {
            // Runs Wire's required-field check before construction, so a builder missing any of
            // tags 1–17 throws here instead of yielding a message.
            checkRequiredFields();
            return new DrivingFeeInfo(this);
        }

        public Builder fastcar_time(Integer fastcar_time) {
            this.fastcar_time = fastcar_time;
            return this;
        }

        public Builder slow_cur_time(Integer slow_cur_time) {
            this.slow_cur_time = slow_cur_time;
            return this;
        }

        public Builder timestamp(Integer timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder empty_fee(Float empty_fee) {
            this.empty_fee = empty_fee;
            return this;
        }

        public Builder slow_fee(Float slow_fee) {
            this.slow_fee = slow_fee;
            return this;
        }

        public Builder combo_remain_time(Integer combo_remain_time) {
            this.combo_remain_time = combo_remain_time;
            return this;
        }

        public Builder display_fee(Float display_fee) {
            this.display_fee = display_fee;
            return this;
        }

        public Builder start_fee(Float start_fee) {
            this.start_fee = start_fee;
            return this;
        }

        public Builder slow_time(Integer slow_time) {
            this.slow_time = slow_time;
            return this;
        }
    }

    static {
        // Each default is boxed once at class load and shared; the Integer defaults below are
        // autoboxed from 0.
        DEFAULT_COMBO_REMAIN_DISTANCE = Float.valueOf(0.0f);
        DEFAULT_CUR_DISTANCE = Float.valueOf(0.0f);
        DEFAULT_COMBO_USE_DISTANCE = Float.valueOf(0.0f);
        DEFAULT_EMPTY_ACT_FEE = Float.valueOf(0.0f);
        DEFAULT_COMBO_FEE = Float.valueOf(0.0f);
        DEFAULT_EMPTY_FEE = Float.valueOf(0.0f);
        DEFAULT_FASTCAR_TIME = 0;
        DEFAULT_FASTCAR_TIME_FEE = Float.valueOf(0.0f);
        DEFAULT_DYNAMIC_PRICE_TITLE = "";
        DEFAULT_NIGHT_FEE = Float.valueOf(0.0f);
        DEFAULT_NORMAL_FEE = Float.valueOf(0.0f);
        DEFAULT_DYNAMIC_PRICE_MSG = "";
        DEFAULT_NORMAL_DISTANCE = Float.valueOf(0.0f);
        DEFAULT_NORMAL_ACT_FEE = Float.valueOf(0.0f);
        DEFAULT_NIGHT_ACT_FEE = Float.valueOf(0.0f);
        DEFAULT_SLOW_TIME = 0;
        DEFAULT_SLOW_CUR_TIME = 0;
        DEFAULT_NIGHT_DISTANCE = Float.valueOf(0.0f);
        DEFAULT_START_FEE = Float.valueOf(0.0f);
        DEFAULT_ACTUAL_FEE = Float.valueOf(0.0f);
        DEFAULT_TIMESTAMP = 0;
        DEFAULT_COMBO_REMAIN_TIME = 0;
        DEFAULT_COMBO_TIPS = "";
        DEFAULT_EMPTY_DISTANCE = Float.valueOf(0.0f);
        DEFAULT_SLOW_FEE = Float.valueOf(0.0f);
        DEFAULT_COMBO_USE_TIME = 0;
        DEFAULT_DISPLAY_FEE = Float.valueOf(0.0f);
    }

    /**
     * Two messages are equal when all 27 fields match pairwise through the inherited null-safe
     * equals helper, so null equals null but null differs from 0.0f. Floats compare through
     * Float.equals, under which NaN equals NaN and 0.0f differs from -0.0f.
     */
    @Override // com.squareup.wire.Message
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DrivingFeeInfo)) {
            return false;
        }
        DrivingFeeInfo drivingFeeInfo = (DrivingFeeInfo) obj;
        // The && chain checks fields in tag order and stops at the first pair that differs.
        return equals(this.normal_distance, drivingFeeInfo.normal_distance) && equals(this.cur_distance, drivingFeeInfo.cur_distance) && equals(this.empty_distance, drivingFeeInfo.empty_distance) && equals(this.night_distance, drivingFeeInfo.night_distance) && equals(this.slow_time, drivingFeeInfo.slow_time) && equals(this.slow_cur_time, drivingFeeInfo.slow_cur_time) && equals(this.normal_fee, drivingFeeInfo.normal_fee) && equals(this.normal_act_fee, drivingFeeInfo.normal_act_fee) && equals(this.empty_fee, drivingFeeInfo.empty_fee) && equals(this.empty_act_fee, drivingFeeInfo.empty_act_fee) && equals(this.night_fee, drivingFeeInfo.night_fee) && equals(this.night_act_fee, drivingFeeInfo.night_act_fee) && equals(this.slow_fee, drivingFeeInfo.slow_fee) && equals(this.display_fee, drivingFeeInfo.display_fee) && equals(this.actual_fee, drivingFeeInfo.actual_fee) && equals(this.timestamp, drivingFeeInfo.timestamp) && equals(this.start_fee, drivingFeeInfo.start_fee) && equals(this.combo_fee, drivingFeeInfo.combo_fee) && equals(this.combo_use_distance, drivingFeeInfo.combo_use_distance) && equals(this.combo_use_time, drivingFeeInfo.combo_use_time) && equals(this.combo_remain_distance, drivingFeeInfo.combo_remain_distance) && equals(this.combo_remain_time, drivingFeeInfo.combo_remain_time) && equals(this.combo_tips, drivingFeeInfo.combo_tips) && equals(this.fastcar_time, drivingFeeInfo.fastcar_time) && equals(this.fastcar_time_fee, drivingFeeInfo.fastcar_time_fee) && equals(this.dynamic_price_title, drivingFeeInfo.dynamic_price_title) && equals(this.dynamic_price_msg, drivingFeeInfo.dynamic_price_msg);
    }

    /**
     * Positional constructor in tag order 1 to 27. Many neighbouring parameters share the Float
     * type, so a swapped argument still compiles and silently stores values in the wrong fields.
     * No required-field check happens here, so nulls in tags 1–17 are accepted.
     */
    public DrivingFeeInfo(Float normal_distance, Float cur_distance, Float empty_distance, Float night_distance, Integer slow_time, Integer slow_cur_time, Float normal_fee, Float normal_act_fee, Float empty_fee, Float empty_act_fee, Float night_fee, Float night_act_fee, Float slow_fee, Float display_fee, Float actual_fee, Integer timestamp, Float start_fee, Float combo_fee, Float combo_use_distance, Integer combo_use_time, Float combo_remain_distance, Integer combo_remain_time, String combo_tips, Integer fastcar_time, Float fastcar_time_fee, String dynamic_price_title, String dynamic_price_msg) {
        this.normal_distance = normal_distance;
        this.cur_distance = cur_distance;
        this.empty_distance = empty_distance;
        this.night_distance = night_distance;
        this.slow_time = slow_time;
        this.slow_cur_time = slow_cur_time;
        this.normal_fee = normal_fee;
        this.normal_act_fee = normal_act_fee;
        this.empty_fee = empty_fee;
        this.empty_act_fee = empty_act_fee;
        this.night_fee = night_fee;
        this.night_act_fee = night_act_fee;
        this.slow_fee = slow_fee;
        this.display_fee = display_fee;
        this.actual_fee = actual_fee;
        this.timestamp = timestamp;
        this.start_fee = start_fee;
        this.combo_fee = combo_fee;
        this.combo_use_distance = combo_use_distance;
        this.combo_use_time = combo_use_time;
        this.combo_remain_distance = combo_remain_distance;
        this.combo_remain_time = combo_remain_time;
        this.combo_tips = combo_tips;
        this.fastcar_time = fastcar_time;
        this.fastcar_time_fee = fastcar_time_fee;
        this.dynamic_price_title = dynamic_price_title;
        this.dynamic_price_msg = dynamic_price_msg;
    }

    /**
     * Reached only from Builder.build(), after the required fields have been checked.
     */
    private DrivingFeeInfo(Builder builder) {
        this(builder.normal_distance, builder.cur_distance, builder.empty_distance, builder.night_distance, builder.slow_time, builder.slow_cur_time, builder.normal_fee, builder.normal_act_fee, builder.empty_fee, builder.empty_act_fee, builder.night_fee, builder.night_act_fee, builder.slow_fee, builder.display_fee, builder.actual_fee, builder.timestamp, builder.start_fee, builder.combo_fee, builder.combo_use_distance, builder.combo_use_time, builder.combo_remain_distance, builder.combo_remain_time, builder.combo_tips, builder.fastcar_time, builder.fastcar_time_fee, builder.dynamic_price_title, builder.dynamic_price_msg);
        // Hands the builder to the Message base class so state kept there carries over into the
        // new message.
        setBuilder(builder);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        // this.hashCode is the cache inherited from Message, where 0 means not yet computed.
        int i = this.hashCode;
        int i2 = i;
        // A message whose computed hash is itself 0, for example one with every field null or
        // zero, always misses the cache and is rehashed on every call.
        if (i == 0) {
            int hashCode = this.normal_distance != null ? this.normal_distance.hashCode() : 0;
            int hashCode2 = this.cur_distance != null ? this.cur_distance.hashCode() : 0;
            int hashCode3 = this.empty_distance != null ? this.empty_distance.hashCode() : 0;
            int hashCode4 = this.night_distance != null ? this.night_distance.hashCode() : 0;
            int hashCode5 = this.slow_time != null ? this.slow_time.hashCode() : 0;
            int hashCode6 = this.slow_cur_time != null ? this.slow_cur_time.hashCode() : 0;
            int hashCode7 = this.normal_fee != null ? this.normal_fee.hashCode() : 0;
            int hashCode8 = this.normal_act_fee != null ? this.normal_act_fee.hashCode() : 0;
            int hashCode9 = this.empty_fee != null ? this.empty_fee.hashCode() : 0;
            int hashCode10 = this.empty_act_fee != null ? this.empty_act_fee.hashCode() : 0;
            int hashCode11 = this.night_fee != null ? this.night_fee.hashCode() : 0;
            int hashCode12 = this.night_act_fee != null ? this.night_act_fee.hashCode() : 0;
            int hashCode13 = this.slow_fee != null ? this.slow_fee.hashCode() : 0;
            int hashCode14 = this.display_fee != null ? this.display_fee.hashCode() : 0;
            int hashCode15 = this.actual_fee != null ? this.actual_fee.hashCode() : 0;
            int hashCode16 = this.timestamp != null ? this.timestamp.hashCode() : 0;
            int hashCode17 = this.start_fee != null ? this.start_fee.hashCode() : 0;
            int hashCode18 = this.combo_fee != null ? this.combo_fee.hashCode() : 0;
            int hashCode19 = this.combo_use_distance != null ? this.combo_use_distance.hashCode() : 0;
            int hashCode20 = this.combo_use_time != null ? this.combo_use_time.hashCode() : 0;
            int hashCode21 = this.combo_remain_distance != null ? this.combo_remain_distance.hashCode() : 0;
            int hashCode22 = this.combo_remain_time != null ? this.combo_remain_time.hashCode() : 0;
            int hashCode23 = this.combo_tips != null ? this.combo_tips.hashCode() : 0;
            int hashCode24 = this.fastcar_time != null ? this.fastcar_time.hashCode() : 0;
            int hashCode25 = this.fastcar_time_fee != null ? this.fastcar_time_fee.hashCode() : 0;
            int hashCode26 = this.dynamic_price_title != null ? this.dynamic_price_title.hashCode() : 0;
            // Folds the 27 field hashes in tag order as h = h*37 + next, with null counting as 0;
            // int overflow simply wraps. For example, if only timestamp (tag 16) is 5 and
            // everything else is null, every other term is 0. The result is then 5 multiplied by
            // 37 eleven times, once for each of the 11 later fields, wrapped to 32 bits.
            i2 = (((((((((((((((((((((((((hashCode * 37 + hashCode2) * 37 + hashCode3) * 37 + hashCode4) * 37 + hashCode5) * 37 + hashCode6) * 37 + hashCode7) * 37 + hashCode8) * 37 + hashCode9) * 37 + hashCode10) * 37 + hashCode11) * 37 + hashCode12) * 37 + hashCode13) * 37 + hashCode14) * 37 + hashCode15) * 37 + hashCode16) * 37 + hashCode17) * 37 + hashCode18) * 37 + hashCode19) * 37 + hashCode20) * 37 + hashCode21) * 37 + hashCode22) * 37 + hashCode23) * 37 + hashCode24) * 37 + hashCode25) * 37 + hashCode26) * 37 + (this.dynamic_price_msg != null ? this.dynamic_price_msg.hashCode() : 0);
            // The cached value cannot go stale because every field is final.
            this.hashCode = i2;
        }
        return i2;
    }
}
