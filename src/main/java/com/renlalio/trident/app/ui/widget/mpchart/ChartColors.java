/*
 * Gives six fixed RGB colours in a set order for chart data sets. The list comes from
 * Arrays.asList, so callers cannot add or remove entries.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * Default colour palette for chart data sets.
 */
public class ChartColors {

    public static List<Integer> getDefaultColors(Context context) {
        return Arrays.asList(
                Color.rgb(31, 119, 180),
                Color.rgb(255, 127, 14),
                Color.rgb(44, 160, 44),
                Color.rgb(214, 39, 40),
                Color.rgb(148, 103, 189),
                Color.rgb(140, 86, 75));
    }
}
