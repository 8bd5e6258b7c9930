/*
 * Holds a required string order_id and an optional string is_vip, built through Builder or the
 * public constructor. build() runs checkRequiredFields, so a missing order_id stops construction.
 * The private constructor then copies both builder fields and calls setBuilder. equals and
 * hashCode use the same two fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TaxiDriverHasGetCashReq extends Message {

    public static final String DEFAULT_ORDER_ID = "";
    /**
     * is_vip is a string field, so its value is passed through as text with no check on its
     * content; an absent value stays null.
     */
    public static final String DEFAULT_IS_VIP = "";

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String order_id;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String is_vip;

    private TaxiDriverHasGetCashReq(Builder builder) {
        this(builder.order_id, builder.is_vip);
        setBuilder(builder);
    }

    public TaxiDriverHasGetCashReq(String order_id, String is_vip) {
        this.order_id = order_id;
        this.is_vip = is_vip;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof TaxiDriverHasGetCashReq)) return false;
        TaxiDriverHasGetCashReq o = (TaxiDriverHasGetCashReq) other;
        return equals(order_id, o.order_id)
                && equals(is_vip, o.is_vip);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // When order_id and is_vip are both null the hash is 0. That value reads as not yet
            // computed, so it is recomputed on each call.
            result = order_id != null ? order_id.hashCode() : 0;
            result = result * 37 + (is_vip != null ? is_vip.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<TaxiDriverHasGetCashReq> {

        public String order_id;
        public String is_vip;

        public Builder() {
        }

        /**
         * With a null message both fields stay null, so build() rejects the builder until order_id
         * is set.
         */
        public Builder(TaxiDriverHasGetCashReq message) {
            super(message);
            if (message == null) return;
            this.order_id = message.order_id;
            this.is_vip = message.is_vip;
        }

        public Builder order_id(String order_id) {
            this.order_id = order_id;
            return this;
        }

        public Builder is_vip(String is_vip) {
            this.is_vip = is_vip;
            return this;
        }

        @Override
        public TaxiDriverHasGetCashReq build() {
            checkRequiredFields();
            return new TaxiDriverHasGetCashReq(this);
        }
    }
}
