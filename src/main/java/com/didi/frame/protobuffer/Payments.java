/*
 * Immutable protobuf message describing one payment option, built through its nested Builder and
 * compared by value. Builder setters collect the five values, and build passes them to the public
 * constructor and then hands the builder to the base class through setBuilder. No field is marked
 * REQUIRED, so build runs no required-field check, and any field, or all of them, may be null in
 * the result.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 支付方式
 */
public final class Payments extends Message {

  /**
   * Fallback for an absent payment_mode. The constructor never applies it, so an unset
   * payment_mode stays null and a reader must substitute this value itself.
   */
  public static final Integer DEFAULT_PAYMENT_MODE = 0;

  @ProtoField( tag = 1, type = INT32 ) public final Integer payment_mode;
  @ProtoField( tag = 2, type = STRING ) public final String payment_name;
  @ProtoField( tag = 3, type = STRING ) public final String icon_url;
  @ProtoField( tag = 4, type = STRING ) public final String act_url;
  @ProtoField( tag = 5, type = STRING ) public final String extra_msg;

  public Payments( Integer payment_mode, String payment_name, String icon_url, String act_url, String extra_msg ) {
    this.payment_mode = payment_mode;
    this.payment_name = payment_name;
    this.icon_url = icon_url;
    this.act_url = act_url;
    this.extra_msg = extra_msg;
  }

  /**
   * Reached only from Builder.build. It forwards the builder's fields positionally, so their order
   * must match the public constructor's parameters.
   */
  private Payments( Builder builder ) {
    this( builder.payment_mode, builder.payment_name, builder.icon_url, builder.act_url, builder.extra_msg );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof Payments ) ) return false;
    Payments o = (Payments) other;
    return equals( payment_mode, o.payment_mode )
        && equals( payment_name, o.payment_name )
        && equals( icon_url, o.icon_url )
        && equals( act_url, o.act_url )
        && equals( extra_msg, o.extra_msg );
  }

  /**
   * Computes the hash once and keeps it in the inherited hashCode field, folding each field with
   * multiplier 37 and using 0 for null. A result of 0 cannot be told apart from "not computed
   * yet", so it is recomputed on every call. For example, payment_mode 0 with all four strings
   * null gives 0*37*37*37*37 = 0.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = payment_mode != null ? payment_mode.hashCode() : 0;
      result = result * 37 + ( payment_name != null ? payment_name.hashCode() : 0 );
      result = result * 37 + ( icon_url != null ? icon_url.hashCode() : 0 );
      result = result * 37 + ( act_url != null ? act_url.hashCode() : 0 );
      result = result * 37 + ( extra_msg != null ? extra_msg.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Payments> {

    public Integer payment_mode;
    public String payment_name;
    public String icon_url;
    public String act_url;
    public String extra_msg;

    public Builder() {
    }

    public Builder payment_mode( Integer payment_mode ) {
      this.payment_mode = payment_mode;
      return this;
    }

    public Builder payment_name( String payment_name ) {
      this.payment_name = payment_name;
      return this;
    }

    public Builder icon_url( String icon_url ) {
      this.icon_url = icon_url;
      return this;
    }

    public Builder act_url( String act_url ) {
      this.act_url = act_url;
      return this;
    }

    public Builder extra_msg( String extra_msg ) {
      this.extra_msg = extra_msg;
      return this;
    }

    @Override public Payments build() {
      return new Payments( this );
    }
  }
}
