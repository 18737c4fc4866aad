package evridor.sdk;

/**
 * Told of the result of an auth request (AuthRequest2) besides its life-cycle events.
 */
public interface AuthListener2 extends com.jalnetec.nb.RequestListener {
    void onAuth(AuthResult result, MapTileSession session);
}
