/*
 * A FrameLayout that holds an image and an overlay, plus a URI stored only as a value. The child
 * views content, imageView and overlayView are not created here; a subclass fills them after
 * inflating its layout and then calls onPostViews. Until then, setImageDrawable and
 * setOnClickListener only store their values in fields, and onPostViews replays them onto the
 * children. Attributes are read in the constructor, so android:src and src_uri from a layout are
 * stored before the children exist.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.view.ViewCompat;

import com.jallatro.trafficcarma.R;

public class UriImageView extends FrameLayout{
    /***************************************************************************
     *                              Properties
     ***************************************************************************/

    protected View content;
    /**
     * imageView and overlayView are null until a subclass assigns them after inflation; the
     * setters check for null before touching them.
     */
    protected ImageView imageView;
    protected View overlayView;

    /**
     * Stored here so the value survives until the child views exist and can be re-applied in
     * onPostViews.
     */
    private Drawable imageDrawable;
    private Uri uri;
    private OnClickListener onClickListener;

    /***************************************************************************
     *                             Initialization
     ***************************************************************************/

    public UriImageView(@NonNull Context context){
        this(context, null);
    }

    public UriImageView(@NonNull Context context, @Nullable AttributeSet attrs){
        this(context, attrs, 0);
    }

    public UriImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr){
        super(context, attrs, defStyleAttr);
        onParseAttributes(context, attrs, defStyleAttr, 0);
    }

    public UriImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        onParseAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /***************************************************************************
     *                              Setup Methods
     ***************************************************************************/

    private void onParseAttributes(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes){
        // Without an attribute set there is nothing to read; the drawable and URI stay null.
        if(attrs == null)
            return;

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UriImageView, defStyleAttr, defStyleRes);

        // Only the attributes actually present are visited, so an absent attribute leaves its
        // field unchanged rather than applying a default. If both attributes are present, both are
        // applied.
        int count = array.getIndexCount();

        for(int i=0; i<count; i++){
            int index = array.getIndex(i);

            switch(index){
                case R.styleable.UriImageView_android_src:
                    this.setImageDrawable(array.getDrawable(index));
                    break;
                case R.styleable.UriImageView_src_uri:
                    this.setUri(array.getString(index));
                    break;
            }
        }

        array.recycle();
    }

    protected void onPostViews(){
        // Example: a content elevation of 4px gives 8px of padding on every side; 2.3px gives 4.6,
        // truncated to 4.
        int padding = (int)(ViewCompat.getElevation(content) * 2f);
        this.setPadding(padding, padding, padding, padding);
        // With clipToPadding off, children may still draw into the padding area added above.
        this.setClipToPadding(false);

        // Replays the values stored before the child views existed, now that imageView and
        // overlayView can receive them.
        setImageDrawable(imageDrawable);
        setOnClickListener(onClickListener);
    }

    /***************************************************************************
     *                          Setters & Getters
     ***************************************************************************/

    public Drawable getImageDrawable(){
        return imageDrawable;
    }

    public void setImageDrawable(Drawable imageDrawable){
        this.imageDrawable = imageDrawable;

        if(imageView != null){
            imageView.setImageDrawable(imageDrawable);
        }
    }

    public Uri getUri(){
        return uri;
    }

    public void setUri(Uri uri){
        this.uri = uri;
    }

    /**
     * Converts the string with Uri.parse; the parsed result replaces any earlier URI.
     */
    public void setUri(String uri){
        this.uri = Uri.parse(uri);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;

        if(overlayView != null){
            // A new wrapper is installed on each call. It captures the listener passed to this
            // call, so a null listener leaves a wrapper that does nothing.
            overlayView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    if(onClickListener != null){
                        // The outer view, not the overlay, is passed as the click source.
                        onClickListener.onClick(UriImageView.this);
                    }
                }
            });
        }
    }
}
