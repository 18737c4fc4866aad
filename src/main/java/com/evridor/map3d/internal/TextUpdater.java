package com.evridor.map3d.internal;

/**
 * Sets the given text on a MapDebugView when run.
 */
class TextUpdater implements Runnable {

  final MapDebugView view;
  final String text;

  TextUpdater(final MapDebugView view, final String text) {
    this.view = view;
    this.text = text;
  }

  /**
   * Fields are final, so the text set is the one captured at construction.
   */
  @Override
  public void run() {
    view.setText(text);
  }
}
