package com.renlalio.trident.app.ui.widget.mpchart.datadecorators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame hosting the note balloon shown over a chart.
 */
public class NoteBalloonFrame extends FrameLayout {

    public NoteBalloonFrame(Context context) {
        super(context);
    }

    public NoteBalloonFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the content with the given view, filling the frame; null clears and hides it.
     */
    public void setReferenceView(View view) {
        removeAllViews();
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
