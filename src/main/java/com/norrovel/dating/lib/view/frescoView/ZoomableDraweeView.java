/*
 * A DraweeView that gets a default GenericDraweeHierarchy in its constructor, so it has a
 * hierarchy without one being set from outside.
 */
package com.norrovel.dating.lib.view.frescoView;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * A Fresco view for a large picture, with the default hierarchy.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from the view's own resources with the builder's defaults.
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }
}
