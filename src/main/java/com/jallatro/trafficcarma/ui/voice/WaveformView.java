/*
 * Draws an audio waveform as vertical bars centred on a horizontal axis, one bar per amplitude,
 * placed by its timestamp within a set duration. Samples may arrive from another thread:
 * addSample, clearSamples and onDraw all lock the sample map, and redraws are requested with
 * postInvalidate. Colors and stroke widths come from layout attributes or setters, and each setter
 * redraws only on a real change.
 */
package com.jallatro.trafficcarma.ui.voice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jallatro.trafficcarma.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@SuppressWarnings("unused")
public class WaveformView extends View {
  /**
   * An amplitude equal to this makes a bar reach the top and bottom edges; larger values draw past
   * them.
   */
  private static final float MAX_AMPLITUDE = 33_000F;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
  /**
   * Keyed by timestamp in insertion order. A repeated timestamp replaces its amplitude but keeps
   * its first position.
   */
  private final Map<Long, Integer> samples = new LinkedHashMap<>();

  private int axisColor;
  private int axisWidth;
  private long durationMillis;
  private int sampleColor;
  private int sampleWidth;

  public WaveformView(Context context) {
    this(context, null, 0);
  }

  public WaveformView(Context context, AttributeSet attributes) {
    this(context, attributes, 0);
  }

  public WaveformView(Context context, AttributeSet attributes, int defaultStyle) {
    super(context, attributes, defaultStyle);
    onParseAttributes(context, attributes, defaultStyle, 0);
  }

  public WaveformView(Context context, AttributeSet attributes, int defaultStyle, int defaultStyleResource) {
    super(context, attributes, defaultStyle, defaultStyleResource);
    onParseAttributes(context, attributes, defaultStyle, defaultStyleResource);
  }

  private void onParseAttributes(Context context, AttributeSet attributes, int defaultStyle, int defaultStyleResource) {
    // Without attributes, both colors stay 0 (fully transparent) until the setters are called.
    if (attributes == null) {
      return;
    }
    TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.WaveformView, defaultStyle, defaultStyleResource);
    int indexCount = array.getIndexCount();
    for (int i = 0; i < indexCount; i++) {
      int index = array.getIndex(i);
      switch (index) {
        case R.styleable.WaveformView_axisColor:
          ColorStateList axisColorList = array.getColorStateList(index);
          if (axisColorList != null) {
            setAxisColor(axisColorList.getDefaultColor());
          }
          break;
        case R.styleable.WaveformView_axisWidth:
          setAxisWidth(array.getDimensionPixelSize(index, 0));
          break;
        case R.styleable.WaveformView_sampleColor:
          ColorStateList sampleColorList = array.getColorStateList(index);
          if (sampleColorList != null) {
            setSampleColor(sampleColorList.getDefaultColor());
          }
          break;
        case R.styleable.WaveformView_sampleWidth:
          setSampleWidth(array.getDimensionPixelSize(index, 0));
          break;
      }
    }
    array.recycle();
  }


  @Override
  protected void onDraw(Canvas canvas) {
    float h = (float) getHeight();
    float w = (float) getWidth();
    float y = h / 2.0F;

    paint.setColor(sampleColor);
    paint.setStrokeWidth(sampleWidth);

    synchronized (samples) {
      Set<Entry<Long, Integer>> entrySet = samples.entrySet();
      for (Entry<Long, Integer> entry : entrySet) {
        float timestamp = (float) entry.getKey();
        float amplitude = (float) entry.getValue();
        // x is the timestamp's share of durationMillis, scaled to the width. With 10000 ms,
        // timestamp 2500 and a 400 px width, x is 100. It falls inside the view only when
        // durationMillis is positive and the timestamp lies between 0 and it.
        float x = (timestamp / (float) durationMillis) * w;
        // v is half the bar length. Amplitude 16500 with a 200 px height gives y 100 and v 50, so
        // the bar runs from 150 up to 50.
        float v = (amplitude / MAX_AMPLITUDE) * y;
        canvas.drawLine(x, y + v, x, y - v, paint);
      }
    }

    // The axis is drawn last, so it lies over the bars.
    paint.setColor(axisColor);
    paint.setStrokeWidth(axisWidth);
    canvas.drawLine(0, y, w, y, paint);
  }

  @SuppressWarnings("WeakerAccess")
  public void addSample(int amplitude, long timestampMillis) {
    synchronized (samples) {
      // Samples are kept until clearSamples, so the map grows with every new timestamp.
      samples.put(timestampMillis, amplitude);
    }
    // postInvalidate is used because addSample may run off the UI thread.
    postInvalidate();
  }

  public void clearSamples() {
    boolean shouldPostInvalidate = false;
    synchronized (samples) {
      // The flag carries the result out of the lock, so the redraw is posted after the lock is
      // released and only when something was removed.
      if (!samples.isEmpty()) {
        shouldPostInvalidate = true;
        samples.clear();
      }
    }
    if (shouldPostInvalidate) {
      postInvalidate();
    }
  }

  @SuppressWarnings("WeakerAccess")
  public void setAxisColor(int color) {
    if (color != axisColor) {
      axisColor = color;
      postInvalidate();
    }
  }

  public void setAxisWidth(int width) {
    if (width != axisWidth) {
      axisWidth = width;
      postInvalidate();
    }
  }

  /**
   * In milliseconds, the same unit as the sample timestamps; onDraw divides by it.
   */
  public void setDuration(long duration) {
    if (duration != durationMillis) {
      durationMillis = duration;
      postInvalidate();
    }
  }

  public void setSampleColor(int color) {
    if (color != sampleColor) {
      sampleColor = color;
      postInvalidate();
    }
  }

  public void setSampleWidth(int width) {
    if (width != sampleWidth) {
      sampleWidth = width;
      postInvalidate();
    }
  }
}
