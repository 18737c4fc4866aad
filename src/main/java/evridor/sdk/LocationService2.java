/*
 * Defines the lifecycle contract for the listening service: registering a listener config,
 * starting with search parameters, stopping and cancelling. The static factory is the way to
 * obtain an instance.
 */
package evridor.sdk;

import com.jalnetec.ab.asr.internal.ASRController;
import com.jalnetec.nb.NBContext;

public abstract class LocationService2 {
   public static final int STATE_UNINITIALIZED = 0;
   public static final int STATE_STARTED = 2;
   public static final int STATE_STOPPED = 3;
   public static final int STATE_ERROR = 4;
   public static final int STATE_INITIALIZED = 1;


   protected LocationService2() {}

   /**
    * Rejects a null or invalid context, then a null listener, both with IllegalArgumentException.
    * The context is cast to NbContext, so another NBContext implementation fails with
    * ClassCastException.
    */
   public static LocationService2 create(MapEventListener listener, NBContext ctx) {
      if(ctx == null || !ctx.isValid()) {
         throw new IllegalArgumentException("NBContext can\'t be null");
      } else if(listener == null) {
         throw new IllegalArgumentException("listener can\'t be null");
      } else {
         return new ASRController(listener, (com.jalnetec.nb.NbContext) ctx);
      }
   }

   public abstract void registerListener(RequestConfig config);

   public abstract void start(SearchParams2 params, ProgressListener listener);

   public abstract void cancelSpeechRecognition();

   public abstract void stopListening();
}
