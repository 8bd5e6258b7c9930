/*
 * Holds one instant message as an immutable Wire protobuf message with eight tagged fields, four
 * of them required: mid, type, time and request_id. Values arrive either through the public
 * constructor, which stores them as given, or through the nested Builder, whose setters chain and
 * whose build() checks the required fields before calling the private constructor. equals compares
 * all eight fields, and hashCode folds them in the same order. The hash is cached in the hashCode
 * field inherited from Message.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class InstantMessageMessage extends Message {

    /**
     * Per-field default values; the constructors store whatever they are passed, so an unset field
     * holds null rather than one of these.
     */
    public static final Long DEFAULT_MID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Long DEFAULT_TIME = 0L;
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_TEXT = "";
    public static final String DEFAULT_FID = "";
    public static final Long DEFAULT_REQUEST_ID = 0L;
    public static final ByteString DEFAULT_META = ByteString.EMPTY;

    /**
     * Tags and types fix the wire encoding; changing a tag number stops data written under the old
     * number from decoding into this field.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long mid;

    @ProtoField(tag = 2, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer type;

    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long time;

    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long uid;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String text;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String fid;

    @ProtoField(tag = 7, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long request_id;

    @ProtoField(tag = 8, type = Datatype.BYTES)
    public final ByteString meta;

    /**
     * Reached only from Builder.build(); setBuilder hands the builder to the Message base so state
     * it kept beyond the eight declared fields carries over.
     */
    private InstantMessageMessage(InstantMessageMessage.Builder builder) {
        this(builder.mid, builder.type, builder.time, builder.uid, builder.text, builder.fid, builder.request_id, builder.meta);

        setBuilder(builder);
    }

    public InstantMessageMessage(Long mid, Integer type, Long time, Long uid, String text, String fid, Long request_id, ByteString meta) {
        this.mid = mid;
        this.type = type;
        this.time = time;
        this.uid = uid;
        this.text = text;
        this.fid = fid;
        this.request_id = request_id;
        this.meta = meta;
    }

    /**
     * 重写equals（）
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof InstantMessageMessage))
            return false;
        InstantMessageMessage other = (InstantMessageMessage) obj;
        // Message's null-safe equals helper compares each pair; the eight comparisons are split
        // over two conditions but together require every field to match.
        if (equals(mid, other.mid) && equals(type, other.type) && equals(time, other.time) && equals(uid, other.uid) && equals(text, other.text)) {
            return equals(fid, other.fid) && equals(request_id, other.request_id) && equals(meta, other.meta);
        }

        return false;
    }

    /**
     * 重写hashCode（）
     */
    @Override
    public int hashCode() {
        int result;
        result = this.hashCode;
        // Zero marks the cache as empty, so a message whose fields really hash to 0 is recomputed
        // on every call.
        if (result == 0) {
            // Each later step multiplies by 37 before adding, and a null field still gets the
            // multiply; e.g. mid=1 and type=null give 1, then 1*37=37.
            result = this.mid != null ? this.mid.hashCode() : 0;
            result = this.type != null ? (result * 37 + this.type.hashCode()) : (result * 37);
            result = this.time != null ? (result * 37 + this.time.hashCode()) : (result * 37);
            result = this.uid != null ? (result * 37 + this.uid.hashCode()) : (result * 37);
            result = this.text != null ? (result * 37 + this.text.hashCode()) : (result * 37);
            result = this.fid != null ? (result * 37 + this.fid.hashCode()) : (result * 37);
            result = this.request_id != null ? (result * 37 + this.request_id.hashCode()) : (result * 37);
            result = this.meta != null ? (result * 37 + this.meta.hashCode()) : (result * 37);
            this.hashCode = result;

        }

        return result;
    }

    /**
     * Mutable holder with public fields; setters return this for chaining, and nothing is checked
     * until build() runs.
     */
    public static final class Builder extends Message.Builder<InstantMessageMessage> {

        public Long mid;

        public Integer type;

        public Long time;

        public Long uid;

        public String text;

        public String fid;

        public Long request_id;

        public ByteString meta;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing message so a changed copy can be built; with a null
         * message no field is set.
         */
        public Builder(InstantMessageMessage message) {
            super(message);
            if (message == null)
                return;
            this.mid = message.mid;
            this.type = message.type;
            this.time = message.time;
            this.uid = message.uid;
            this.text = message.text;
            this.fid = message.fid;
            this.request_id = message.request_id;
            this.meta = message.meta;
        }

        public InstantMessageMessage.Builder mid(Long mid) {
            this.mid = mid;
            return this;
        }

        public InstantMessageMessage.Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public InstantMessageMessage.Builder time(Long time) {
            this.time = time;
            return this;
        }

        public InstantMessageMessage.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public InstantMessageMessage.Builder text(String text) {
            this.text = text;
            return this;
        }

        public InstantMessageMessage.Builder fid(String fid) {
            this.fid = fid;
            return this;
        }

        public InstantMessageMessage.Builder request_id(Long request_id) {
            this.request_id = request_id;
            return this;
        }

        public InstantMessageMessage.Builder meta(ByteString meta) {
            this.meta = meta;
            return this;
        }

        @Override
        public InstantMessageMessage build() {
            // checkRequiredFields rejects the build while mid, type, time or request_id is still
            // null.
            checkRequiredFields(); return new InstantMessageMessage(this);
        }
    }
}
