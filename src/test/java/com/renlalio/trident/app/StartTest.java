/*
 * Launches the main activity under Robolectric and checks that the chart container then holds the
 * daily graph fragment.
 */
package com.renlalio.trident.app;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.renlalio.trident.app.stats.DailyGraphFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensWithTheDailyGraph() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idles the main looper so posted fragment transactions run before the check.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.freestylelibre3.app.nl.R.id.chart_container) instanceof DailyGraphFragment);
    }
}
