package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook SDK 4.x (see com.facebook.FacebookSdk): the Like button of a
 * Facebook object; Facebook itself is not reached, so it only keeps what it is set to.
 */
public class LikeView extends FrameLayout {

    public enum ObjectType {
        UNKNOWN, OPEN_GRAPH, PAGE
    }

    public enum Style {
        STANDARD, BUTTON, BOX_COUNT
    }

    public enum AuxiliaryViewPosition {
        BOTTOM, INLINE, TOP
    }

    private String objectId;
    private ObjectType objectType = ObjectType.UNKNOWN;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }
}
