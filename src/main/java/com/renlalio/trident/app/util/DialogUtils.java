package com.renlalio.trident.app.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.freestylelibre3.app.nl.R;

/**
 * Simple dialog helpers.
 */
public class DialogUtils {

    /**
     * Shows an alert with the given title (may be null), message and an OK button.
     */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
