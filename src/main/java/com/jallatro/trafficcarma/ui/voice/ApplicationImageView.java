/*
 * An ImageView that tints its image itself: it wraps each drawable and sets a tint list on the
 * wrapper, instead of using the platform image tint. The tint comes from the imageTint layout
 * attribute or from setImageTintList. Every path that changes the image (drawable, resource or
 * URI) ends in setImageDrawable, which applies the stored tint again.
 */
package com.jallatro.trafficcarma.ui.voice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.jallatro.trafficcarma.R;

public class ApplicationImageView extends ImageView {
  /**
   * Tint set on every drawable that passes through setImageDrawable. It is still null while the
   * superclass constructor runs, and null clears the tint on the wrapper.
   */
  private ColorStateList tint;

  public ApplicationImageView(Context context) {
    this(context, null);
  }

  public ApplicationImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ApplicationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    onPostCreate(context, attrs, defStyleAttr);
  }

  private void onPostCreate(Context context, AttributeSet attributes, int defaultStyle) {
    if (attributes != null) {
      TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.ApplicationImageView, defaultStyle, 0);
      int indexCount = array.getIndexCount();
      for (int i = 0; i < indexCount; i++) {
        int index = array.getIndex(i);
        switch (index) {
          case R.styleable.ApplicationImageView_imageTint:
            setImageTintList(array.getColorStateList(index));
            break;
        }
      }
      array.recycle();
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    // A null drawable is not wrapped and simply clears the image.
    if (drawable != null) {
      drawable = DrawableCompat.wrap(drawable);
      DrawableCompat.setTintList(drawable, tint);
    }
    super.setImageDrawable(drawable);
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    // Sends the drawable the superclass just loaded back through setImageDrawable, so the stored
    // tint is applied to it too.
    setImageDrawable(getDrawable());
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    setImageDrawable(getDrawable());
  }

  @Override
  public void setImageTintList(ColorStateList tint) {
    // The field is stored before the reapply so that setImageDrawable reads the new tint. The
    // platform tint list is never set.
    this.tint = tint;
    setImageDrawable(getDrawable());
  }
}
