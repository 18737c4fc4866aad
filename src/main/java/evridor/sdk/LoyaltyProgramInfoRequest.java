/*
 * Command that asks for loyalty program information by phone. It puts the TextValue's text as the
 * phone attribute of a get-loyalty-program-information-request child of the query.
 */
package evridor.sdk;

public class LoyaltyProgramInfoRequest extends CouponCommand
{
  TextValue textValue;

  public LoyaltyProgramInfoRequest(TextValue text, RequestStatusListener listener)
  {
    super(text, listener);
    this.textValue = text;
  }

  @Override
  public void populateQuery(com.jalnetec.tps.TpsElement aQuery)
  {
    com.jalnetec.tps.TpsElement root = new com.jalnetec.tps.TpsElement("get-loyalty-program-information-request");
    aQuery.addChild(root);
    com.jalnetec.tps.attrio.AttrStrings.setString(root, "phone", this.textValue.getText());
  }
}
