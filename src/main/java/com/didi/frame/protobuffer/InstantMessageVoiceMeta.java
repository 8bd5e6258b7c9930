/*
 * Wraps one optional uint32, voice_length, as an immutable Wire message created through its
 * Builder or the public constructor; equals and hashCode compare and hash only that value.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class InstantMessageVoiceMeta extends Message
{


    public static final Integer DEFAULT_VOICE_LENGTH = 0;

    @ProtoField(
            tag = 1,
            type = Datatype.UINT32
    )
    public final Integer voice_length;

    private InstantMessageVoiceMeta(InstantMessageVoiceMeta.Builder builder) {
        this(builder.voice_length);
        this.setBuilder(builder);
    }

    public InstantMessageVoiceMeta(Integer voice_length) {
        this.voice_length = voice_length;
    }

    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof InstantMessageVoiceMeta)) {
            return false;
        } else {
            InstantMessageVoiceMeta other = (InstantMessageVoiceMeta)obj;
            return this.equals(this.voice_length, other.voice_length);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            // With a single field the hash is just its hashCode, e.g. 12 for voice_length=12; null
            // gives 0, which leaves the cache looking empty, so it is recomputed on each call.
            result = this.voice_length != null?this.voice_length.hashCode():0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<InstantMessageVoiceMeta> {
        public Integer voice_length;

        public Builder() {
        }

        /**
         * A null message leaves voice_length null.
         */
        public Builder(InstantMessageVoiceMeta message) {
            super(message);
            if(message != null) {
                this.voice_length = message.voice_length;
            }
        }

        public InstantMessageVoiceMeta.Builder voice_length(Integer voice_length) {
            this.voice_length = voice_length;
            return this;
        }

        /**
         * No field is labelled REQUIRED, so build skips checkRequiredFields and succeeds even with
         * voice_length unset.
         */
        public InstantMessageVoiceMeta build() {
            return new InstantMessageVoiceMeta(this);
        }
    }
}
