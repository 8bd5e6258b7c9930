/*
 * One line of a fee breakdown, held as an immutable Wire message with seven optional fields: five
 * strings (fee_id, fee_label, fee_value, fee_color, fee_url) and two INT32 codes (fee_type,
 * fee_cust). OrderRealtimeFeeReq carries these as its repeated fee_info list. Nothing is required,
 * so both the constructor and Builder.build accept any combination of nulls.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 费用项
 */
public final class FeeInfoItem extends Message {

  /**
   * Only the two integer fields have defaults, and the constructors do not apply them. The string
   * fields have no default constant and stay null when unset.
   */
  public static final Integer DEFAULT_FEE_TYPE = 0;
  public static final Integer DEFAULT_FEE_CUST = 0;

  /**
   * Tags 1 to 7 identify the fields on the wire. Java field names can change freely, but changing
   * a tag stops already-encoded data from decoding into the same field.
   */
  @ProtoField( tag = 1, type = STRING ) public final String fee_id;
  @ProtoField( tag = 2, type = INT32 ) public final Integer fee_type;
  @ProtoField( tag = 3, type = STRING ) public final String fee_label;
  /**
   * fee_value is a STRING, not a number, so no arithmetic or rounding happens here. The text is
   * kept exactly as sent.
   */
  @ProtoField( tag = 4, type = STRING ) public final String fee_value;
  @ProtoField( tag = 5, type = INT32 ) public final Integer fee_cust;
  @ProtoField( tag = 6, type = STRING ) public final String fee_color;
  @ProtoField( tag = 7, type = STRING ) public final String fee_url;

  public FeeInfoItem( String fee_id, Integer fee_type, String fee_label, String fee_value, Integer fee_cust, String fee_color, String fee_url ) {
    this.fee_id = fee_id;
    this.fee_type = fee_type;
    this.fee_label = fee_label;
    this.fee_value = fee_value;
    this.fee_cust = fee_cust;
    this.fee_color = fee_color;
    this.fee_url = fee_url;
  }

  private FeeInfoItem( Builder builder ) {
    this( builder.fee_id, builder.fee_type, builder.fee_label, builder.fee_value, builder.fee_cust, builder.fee_color, builder.fee_url );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof FeeInfoItem ) ) return false;
    FeeInfoItem o = (FeeInfoItem) other;
    // All seven fields are compared, including fee_color and fee_url, so two items that differ
    // only in colour are not equal.
    return equals( fee_id, o.fee_id )
        && equals( fee_type, o.fee_type )
        && equals( fee_label, o.fee_label )
        && equals( fee_value, o.fee_value )
        && equals( fee_cust, o.fee_cust )
        && equals( fee_color, o.fee_color )
        && equals( fee_url, o.fee_url );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // Worked example with only fee_type = 2 set: 0, then 2, then 74, 2738, 101306, 3748322 and
      // finally 138687914. Larger field hashes wrap around in int arithmetic.
      result = fee_id != null ? fee_id.hashCode() : 0;
      result = result * 37 + ( fee_type != null ? fee_type.hashCode() : 0 );
      result = result * 37 + ( fee_label != null ? fee_label.hashCode() : 0 );
      result = result * 37 + ( fee_value != null ? fee_value.hashCode() : 0 );
      result = result * 37 + ( fee_cust != null ? fee_cust.hashCode() : 0 );
      result = result * 37 + ( fee_color != null ? fee_color.hashCode() : 0 );
      result = result * 37 + ( fee_url != null ? fee_url.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FeeInfoItem> {

    public String fee_id;
    public Integer fee_type;
    public String fee_label;
    public String fee_value;
    public Integer fee_cust;
    public String fee_color;
    public String fee_url;

    public Builder() {
    }

    public Builder fee_id( String fee_id ) {
      this.fee_id = fee_id;
      return this;
    }

    public Builder fee_type( Integer fee_type ) {
      this.fee_type = fee_type;
      return this;
    }

    public Builder fee_label( String fee_label ) {
      this.fee_label = fee_label;
      return this;
    }

    public Builder fee_value( String fee_value ) {
      this.fee_value = fee_value;
      return this;
    }

    public Builder fee_cust( Integer fee_cust ) {
      this.fee_cust = fee_cust;
      return this;
    }

    public Builder fee_color( String fee_color ) {
      this.fee_color = fee_color;
      return this;
    }

    public Builder fee_url( String fee_url ) {
      this.fee_url = fee_url;
      return this;
    }

    /**
     * There are no REQUIRED fields, so build constructs directly without checkRequiredFields.
     */
    @Override public FeeInfoItem build() {
      return new FeeInfoItem( this );
    }
  }
}
