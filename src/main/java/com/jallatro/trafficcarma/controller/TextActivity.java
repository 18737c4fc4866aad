/*
 * Screen that shows a title and a body text taken from its launch intent and closes itself when
 * asked.
 */
package com.jallatro.trafficcarma.controller;

import android.content.Intent;
import android.widget.TextView;

/**
 * Activity used to display a static text value<br/>
 *
 */
public class TextActivity extends ApplicationActivity {
  /**
   * Key names start with the class name so they do not clash with other extras in the same intent.
   */
  public static final String EXTRA_TITLE = TextActivity.class.getName() + ".EXTRA_TITLE";
  public static final String EXTRA_TEXT = TextActivity.class.getName() + ".EXTRA_TEXT";

  protected TextView titleView;

  protected TextView textView;

  protected void onPostViews() {
    Intent intent = getIntent();
    String title = intent.getStringExtra(EXTRA_TITLE);
    String text = intent.getStringExtra(EXTRA_TEXT);

    // A missing extra gives null, which TextView shows as empty text.
    titleView.setText(title);
    textView.setText(text);
  }

  protected void onClose() {
    finish();
  }
}
