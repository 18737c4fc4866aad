package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Base for navigation handlers. config is a snapshot of navContext's config. Subclasses that
 * override refreshState must call super to keep it current.
 */
public abstract class BaseHandler implements com.jalnetec.nb.navigation.internal.NavigationStateListener {

  /**
   * The state codes are shorts, while onStateEnter and onStateChanged take int. They widen without
   * loss.
   */
  public static final short STATE_CODE_0 = 0;

  public static final short STATE_CODE_1 = 1;

  public static final short STATE_CODE_2 = 2;

  public static final short STATE_CODE_3 = 3;

  public static final short STATE_CODE_4 = 4;

  public static final short STATE_CODE_5 = 5;

  public static final short STATE_CODE_6 = 6;

  public static final short STATE_CODE_7 = 7;

  public static final short STATE_CODE_8 = 8;

  public static final short STATE_CODE_9 = 9;

  public static final short STATE_CODE_10 = 10;

  public static final short STATE_CODE_11 = 11;

  public static final short STATE_CODE_12 = 12;

  public static final short STATE_CODE_13 = 13;

  public static final short STATE_CODE_14 = 14;

  public static final short STATE_CODE_15 = 15;

  public static final short STATE_CODE_16 = 16;

  public static final short STATE_CODE_17 = 17;

  public static final short STATE_CODE_18 = 18;

  public static final short STATE_CODE_19 = 19;

  public static final short STATE_CODE_20 = 20;

  /**
   * The Navigation context.
   */
  protected com.jalnetec.nb.navigation.internal.DrawCommand navContext;

  /**
   * The handler's current routing state info.
   */
  protected NavigationConfig config;

  /**
   * Each FLAG value is a single bit (1, 2, 1<<16, 1<<17, 1<<18), so OR-ing any of them gives a
   * distinct value.
   */
  public static final int FLAG_1 = 1;

  public static final int FLAG_2 = 2;

  public static final int FLAG_65536 = 65536;

  public static final int FLAG_131072 = 131072;

  public static final int FLAG_262144 = 262144;

  /**
   * The context must not be null, because its navigation config is read here at once.
   */
  BaseHandler(com.jalnetec.nb.navigation.internal.DrawCommand context) {
    this.navContext = context;
    this.config = this.navContext.getSettings();
  }

  /**
   * Reloads the routing state info from the navigation context.
   * @param fix the current GPS fix.
   * @param context the current navigation context.
   * @param collector the result collector for this turn of callback.
   */
  public void process(LocationFix fix,
    com.jalnetec.nb.navigation.internal.NavContext context,
    ResultCollector collector) throws NBException {
    // The config is re-read on every call so that changes made on the context since construction
    // are seen. The fix, context and collector arguments are not used here.
    this.config = this.navContext.getSettings();
  }

  /**
   * Release resources.
   */
  public void destroy() {
  }

  /**
   * Called when entering a state; default implementation does nothing.
   * @param stateCode the state to be entered
   */
  @Override
  public void onStateEnter(int stateCode) {
  }

  /**
   * Called when the state changes; default implementation does nothing.
   * @param stateCode the state code
   */
  @Override
  public void onStateChanged(int stateCode) {
  }

  /**
   * this method is invoked when reset is called , default implementation does nothing
   */
  public void reset() {
  }

}
