/*
 * Wraps a single optional text label, fee_label, as a Wire protocol-buffer message, built either
 * directly from the String or through its Builder. Equality and the lazily cached hash both depend
 * only on that label.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class FeeBottom extends Message {
    /**
     * A message built without a label still holds null in fee_label, not this empty default.
     */
    public static final String DEFAULT_FEE_LABEL = "";

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String fee_label;

    public static final class Builder extends Message.Builder<FeeBottom> {
        public String fee_label;

        public Builder() {
        }

        public Builder(FeeBottom feeBottom) {
            super(feeBottom);
            if (feeBottom == null) {
                return;
            }
            this.fee_label = feeBottom.fee_label;
        }

        @Override // com.squareup.wire.Message.Builder
        public FeeBottom build() {
            // There are no required fields, so build() runs no check, and an empty builder yields
            // a message with a null label.
            return new FeeBottom(this);
        }

        public Builder fee_label(String fee_label) {
            this.fee_label = fee_label;
            return this;
        }
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FeeBottom)) {
            return false;
        }
        // The helper is null-safe: two messages with null labels are equal.
        return equals(this.fee_label, ((FeeBottom) obj).fee_label);
    }

    public FeeBottom(String fee_label) {
        this.fee_label = fee_label;
    }

    private FeeBottom(Builder builder) {
        this(builder.fee_label);
        setBuilder(builder);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        int i = this.hashCode;
        int i2 = i;
        if (i == 0) {
            // The hash is the label's String hash, or 0 for null. A null label leaves the cache at
            // 0, so the hash is recomputed on each call, which costs little here.
            i2 = this.fee_label != null ? this.fee_label.hashCode() : 0;
            this.hashCode = i2;
        }
        return i2;
    }
}
