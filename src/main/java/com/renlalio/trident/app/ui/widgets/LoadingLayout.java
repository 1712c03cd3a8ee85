/*
 * An overlay that shows either a centred progress spinner or a centred error text with a retry
 * button, chosen by a three-value state. The constructor builds both children in code. It starts
 * in NORMAL, where both are hidden and the content underneath shows.
 */
package com.renlalio.trident.app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.freestylelibre3.app.nl.R;

/**
 * Overlay showing a progress spinner while loading, or an error text with a retry button.
 */
public class LoadingLayout extends FrameLayout {

    public enum LoadingState { LOADING, NORMAL, ERROR }

    private ProgressBar progressBar;
    private LinearLayout errorGroup;
    /**
     * Looked up at click time, so the action can be set or replaced after construction. Clicking
     * retry while it is null does nothing.
     */
    private Runnable retryAction;

    public LoadingLayout(Context context) {
        // Delegates so that both constructors build the same children.
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorGroup = new LinearLayout(context);
        errorGroup.setOrientation(LinearLayout.VERTICAL);
        errorGroup.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView errorText = new TextView(context);
        errorText.setText(R.string.loading_error);
        errorGroup.addView(errorText);
        Button retryButton = new Button(context);
        retryButton.setText(R.string.retry);
        retryButton.setOnClickListener(v -> {
            if (retryAction != null) {
                retryAction.run();
            }
        });
        errorGroup.addView(retryButton);
        addView(errorGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // New views are visible by default, so without this the spinner and the error group would
        // both show on creation.
        setState(LoadingState.NORMAL);
    }

    /**
     * Shows the spinner only in LOADING and the error text and button only in ERROR.
     */
    public void setState(LoadingState state) {
        progressBar.setVisibility(state == LoadingState.LOADING ? View.VISIBLE : View.GONE);
        errorGroup.setVisibility(state == LoadingState.ERROR ? View.VISIBLE : View.GONE);
    }

    public void setRetryAction(Runnable action) {
        this.retryAction = action;
    }
}
