// Stand-in for com.devs.vectorchildfinder.VectorChildFinder (not served): loads a vector drawable resource into an
// ImageView so that its named paths can be recoloured.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

public class VectorChildFinder {
    private final VectorDrawableCompat drawable;

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        drawable = VectorDrawableCompat.create(context, vectorRes);
        imageView.setImageDrawable(drawable);
    }

    /** The path named name; throws IllegalArgumentException when the drawable has none. */
    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        VectorDrawableCompat.VFullPath path = drawable.paths.get(name);
        if (path == null) throw new IllegalArgumentException("No path named " + name);
        return path;
    }
}
