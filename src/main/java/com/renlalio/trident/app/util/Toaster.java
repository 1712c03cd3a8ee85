package com.renlalio.trident.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public class Toaster {

    /**
     * Shows "title: message", or just the message when the title is null.
     */
    public static void show(Context context, String title, String message) {
        String text = (title == null) ? message : title + ": " + message;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
