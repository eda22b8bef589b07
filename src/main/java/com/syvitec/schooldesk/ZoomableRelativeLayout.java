package com.syvitec.schooldesk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of an assignment row; init gives it ZoomableView's pinch-zoom, which springs back when
 * the fingers lift.
 */
public class ZoomableRelativeLayout extends RelativeLayout {

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context) {
        new ZoomableView(context, this, true);
    }
}
