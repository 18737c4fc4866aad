/*
 * Holds one coupon action (an action string plus optional coupon, media and extra records) and
 * writes or reads it as a versioned binary record. The package-level writeEvent and readEvent wrap
 * the private serialize and deserialize, which must stay in step: an int version, the action as
 * modified UTF-8, then for coupon, media and extra in that order a boolean presence flag followed
 * by that record when true. The public constructor and the setters store the result of each record
 * type's copyOf, not the argument itself.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CouponActionEvent
{
  public static final String URL = "url";
  public static final String CLICK = "click";
  public static final String CLIP = "clip";
  public static final String VIEW = "view";
  public static final String SCAN = "scan";
  public static final String CALL = "call";
  public static final String NAVIGATE = "navigate";
  /**
   * Written first by serialize; deserialize rejects any other value with an IOException before
   * reading anything else.
   */
  private static final int VERSION = 1;
  private RetailerData media;
  private LoyaltyCard extra;
  private String action;
  private DataCoupon coupon;

  /**
   * Used only by readEvent, which fills the fields through deserialize.
   */
  private CouponActionEvent()
  {
  }

  public CouponActionEvent(String action, ProductInfo2 couponData)
  {
    this.action = action;
    requireNonNull(couponData, "coupon data cannot be null");
    this.coupon = DataCoupon.copyOf(couponData);
  }

  static void writeEvent(DataOutputStream out, CouponActionEvent e)
    throws IOException
  {
    e.serialize(out);
  }

  private void requireNonNull(Object v, String message) {
    if (v == null)
      throw new IllegalArgumentException(message);
  }

  private void deserialize(DataInputStream in) throws IOException
  {
    int version = in.readInt();
    if (version != VERSION) {
      throw new IOException("Unsupported data format version.  CouponActionEvent only supports version 1.");
    }
    this.action = in.readUTF();

    // Each optional record is preceded by its presence flag; a false flag leaves that field null.
    if (in.readBoolean()) {
      this.coupon = DataCoupon.read(in);
    }

    if (in.readBoolean()) {
      this.media = RetailerData.readFrom(in);
    }

    if (in.readBoolean())
      this.extra = LoyaltyCard.deserialize(in);
  }

  static CouponActionEvent readEvent(DataInputStream in)
    throws IOException
  {
    CouponActionEvent result = new CouponActionEvent();
    result.deserialize(in);
    return result;
  }

  private void serialize(DataOutputStream out) throws IOException {
    out.writeInt(VERSION);
    // DataOutputStream.writeUTF throws NullPointerException for a null string, so an event with no
    // action cannot be written.
    out.writeUTF(this.action);

    // Flag, then record, in the same order deserialize reads them; reordering these blocks makes
    // readEvent misread what writeEvent wrote.
    out.writeBoolean(this.coupon != null);
    if (this.coupon != null) {
      this.coupon.serialize(out);
    }

    out.writeBoolean(this.media != null);
    if (this.media != null) {
      this.media.serialize(out);
    }

    out.writeBoolean(this.extra != null);
    if (this.extra != null)
      this.extra.serialize(out);
  }

  public void setExtra(NamedNumbered extra)
  {
    this.extra = LoyaltyCard.copyOf(extra);
  }

  public void setMedia(PlaceItem source)
  {
    this.media = RetailerData.copyOf(source);
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getAction() {
    return this.action;
  }

  public DataCoupon getCoupon() {
    return this.coupon;
  }

  public RetailerData getMedia() {
    return this.media;
  }

  public LoyaltyCard getExtra() {
    return this.extra;
  }
}
