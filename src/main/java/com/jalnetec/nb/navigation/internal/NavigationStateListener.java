/*
 * Declares byte state codes and callbacks for state changes and state entry; the callbacks take
 * int values.
 */
package com.jalnetec.nb.navigation.internal;

public interface NavigationStateListener {
  public static final byte STATE_INIT = 2;
  public static final byte STATE_PLAYING = 3;
  public static final byte STATE_PAUSED = 4;
  public static final byte STATE_STOPPED = 5;

  public static final byte STATE_FINISHED = 6;

  public void onStateChanged(int aState);
  public void onStateEnter(int aState);
}
