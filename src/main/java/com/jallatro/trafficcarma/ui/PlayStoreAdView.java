/*
 * An image view whose URI is a store listing link built from an app package name. The package name
 * comes either from the first entry of the PlayStoreAdView styleable in XML or from setPackageName
 * in code, and each set rebuilds the URI through UriImageView's setUri.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.jallatro.trafficcarma.R;

public class PlayStoreAdView extends UriImageView {

    private static final String URI_TEMPLATE = "https://play.google.com/store/apps/details?id=%s";

    private String packageName;

    public PlayStoreAdView(Context context) {
        // The one-, two- and three-argument constructors all chain to the three-argument one,
        // which parses attributes with a default style resource of 0.
        this(context, null);
    }

    public PlayStoreAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayStoreAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onParseAttributes(context, attrs, defStyle, 0);
    }

    public PlayStoreAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onParseAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onParseAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayStoreAdView, defStyleAttr, defStyleRes);

            // getIndexCount covers only attributes present in the XML, so without a package name
            // attribute setPackageName is never called and no URI is set here.
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = a.getIndex(i);
                if (index == 0)
                    setPackageName(a.getString(index));
            }

            a.recycle();
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        // The package name replaces the single %s as the id query value.
        setUri(String.format(URI_TEMPLATE, packageName));
    }
}
