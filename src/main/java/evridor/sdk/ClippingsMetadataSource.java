/*
 * Builds the query for this command by appending a "get-existing-clippings-request" child that
 * carries the request's contact, written through TpsElementWriter.addRotation, and the request's
 * index as the "max-image-size" number.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class ClippingsMetadataSource extends CouponCommand {
  ContactIterationRequest params;

  /**
    * Instantiates a new clippings metadata source.
    * @param h h.
    * @param l l.
    */
  public ClippingsMetadataSource(final ContactIterationRequest h, final RequestStatusListener l) {
    super(h, l);
    // Keeps the request under its own type so populateQuery can read the contact and the index.
    this.params = h;
  }

  @Override
  public void populateQuery(final TpsElement query) {
    final TpsElement node =
      new TpsElement("get-existing-clippings-request");
    query.addChild(node);

    TpsElementWriter.addRotation(node,
                                        params.getContact());

    TypedAttrReader.setNumber(node, "max-image-size",
                                        params.getIndex());
  }
}
