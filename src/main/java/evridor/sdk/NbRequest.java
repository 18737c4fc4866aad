/*
 * An abstract NBRequest base whose create factory always returns an ErsRequest bound to the given
 * listener and context. Subclasses implement process.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class NbRequest implements NBRequest {
   protected NbRequest() { }

   public static NbRequest create(ERSInformationListener ersiListener, NBContext context) {
      return new ErsRequest(ersiListener, context);
   }

   public abstract void process(KeyRegistry serviceInfo);
}
