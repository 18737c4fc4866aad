/*
 * Abstract base with a factory that checks the NBContext and hands back the shared
 * SmsMessageHandler. Each successful call sets the given callback as that handler's listener, so
 * the last caller's callback replaces earlier ones.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;

public abstract class ContextualFactory {

  protected ContextualFactory() {}

  public abstract void setLanguage(String filePath);

  public static ContextualFactory create(ActionCallback callback, NBContext context) {

    // context must be non-null and valid, otherwise an IllegalArgumentException is thrown
    if (context != null && context.isValid()) {
      SmsMessageHandler handler = SmsMessageHandler.getInstance();
      handler.setListener(callback);
      return handler;
    } else {
      throw new IllegalArgumentException("Invalid Context");
    }


  }

}
