/*
 * Holds a note's text and its time of day. The time is formatted once at construction as hours and
 * minutes, following the device's 12/24-hour setting, so the getters do no formatting.
 */
package com.renlalio.trident.app.util;

import android.content.Context;

import formatting.TimeFormatter;

import org.joda.time.DateTime;

/**
 * Text and formatted time of a note shown in a balloon.
 */
public class NoteBalloonModel {

    private final String text;
    private final String timeText;

    public NoteBalloonModel(String text, DateTime time, Context context) {
        this.text = text;
        this.timeText = TimeFormatter.formatTime(context, time.toLocalTime(), true);
    }

    public String getText() {
        return text;
    }

    public String getTimeText() {
        return timeText;
    }
}
