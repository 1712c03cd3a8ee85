/*
 * Shows a view, or hides it with GONE so it takes no layout space.
 */
package com.renlalio.trident.app.util;

import android.view.View;

/**
 * View visibility helpers.
 */
public class ViewUtils {

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
