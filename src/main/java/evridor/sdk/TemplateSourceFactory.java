/*
 * Hands TemplateSource creation for a RequestChannel straight to TemplateFactory.create.
 */
package evridor.sdk;

import com.jalnetec.tps.TemplateFactory;
import com.jalnetec.tps.TemplateSource;

public class TemplateSourceFactory
{
  public static TemplateSource create(RequestChannel channel)
  {
    return TemplateFactory.create(channel);
  }
}
