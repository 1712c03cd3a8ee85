/*
 * Drives the daily graph fragment inside the main activity under Robolectric. Readings and notes
 * are seeded through TestData before the activity starts, and the fragment is moved to a fixed end
 * time. Each test then polls the main looper until the asynchronously loaded chart, header or
 * days-of-data text appears, and only then asserts. Some tests call loadModel directly with a
 * 7-day UTC range, and others tap chart pixels to reach selection and note balloons. Chart x
 * values are hours relative to the range end, so a reading 50 hours before END sits at x = -50.
 */
package com.renlalio.trident.app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.freestylelibre3.app.nl.R;
import com.github.mikephil.charting.data.LineData;
import com.renlalio.trident.app.MainActivity;
import com.renlalio.trident.app.TestData;
import com.renlalio.trident.app.ui.widget.mpchart.datadecorators.NoteBalloonFrame;
import com.renlalio.trident.app.views.charts.ChartModel;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.renlalio.trident.app.views.charts.NoteBalloonView;
import com.renlalio.trident.app.views.charts.NotesEntry;
import com.renlalio.trident.app.views.charts.TextNoteEntry;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyGraphTest {
    /**
     * Fixed UTC end instant; every seeded time is an offset from it, so headers, day counts and x
     * positions do not depend on the test clock.
     */
    private static final DateTime END = new DateTime(2026, 3, 9, 12, 0, DateTimeZone.UTC);
    private static final long HOUR = 3_600_000L;
    private MainActivity activity;
    private DailyGraphFragment fragment;
    private LLLineChartView chart;

    @Before
    public void openDailyGraph() {
        long end = END.getMillis();
        // Readings fall on 7 March 10:00, 8 March 10:00, 9 March 09:00 and 9 March 11:00, which is
        // three distinct days.
        TestData.reading(end - 50 * HOUR, 90, true);
        TestData.reading(end - 26 * HOUR, 200, false);
        TestData.reading(end - 3 * HOUR, 150, false);
        TestData.reading(end - HOUR, 120, true);
        TestData.note(end - 2 * HOUR, "Lunch");
        // Two notes at the same time, 5 hours before END, so they share one chart entry.
        TestData.note(end - 5 * HOUR, "Run");
        TestData.note(end - 5 * HOUR, "Snack");
        activity = Robolectric.setupActivity(MainActivity.class);
        // Lets startup work posted to the main looper finish before the fragment and chart are
        // looked up.
        idle();
        fragment = (DailyGraphFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chart_container);
        chart = activity.findViewById(R.id.glucose_line_chart);
        fragment.setCurrentDate(END);
        // Loaded for END once the oldest reading sits 50 hours before the chart's end.
        await(() -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntries().get(0).getX() == -50f);
    }

    @Test
    public void loadsReadingsNotesHeaderAndDaysOfData() {
        LineData data = chart.getData();
        // Four readings give four entries, but three notes give only two. Run and Snack share x =
        // -5 and become one NotesEntry, which comes first. The lone Lunch note at x = -2 stays a
        // TextNoteEntry.
        assertEquals(4, data.getDataSetByIndex(0).getEntryCount());
        assertEquals(2, data.getDataSetByIndex(1).getEntryCount());
        assertTrue(data.getDataSetByIndex(1).getEntries().get(0).getData() instanceof NotesEntry);
        assertTrue(data.getDataSetByIndex(1).getEntries().get(1).getData() instanceof TextNoteEntry);
        // The 7-day range ending 9 March covers 2 to 9 March, with the shared month and year
        // written once.
        awaitText(R.id.date_header, "2 – 9 March 2026");
        TextView days = activity.findViewById(R.id.days_of_data);
        awaitText(R.id.days_of_data, "3 of 7 days");
        // Red for 3 days; the other report test shows dark grey for a full 7 of 7.
        assertEquals(activity.getResources().getColor(R.color.red_dark), days.getCurrentTextColor());
    }

    @Test
    public void tapsOnReadingsAndNotesReachTheActivity() {
        // Hits the reading 1 hour before END at 120 mg/dL; the note taps below use y = 0, where
        // note entries are plotted.
        tap(-1, 120);
        assertTrue(((TextView) activity.findViewById(R.id.selected_reading)).getText().toString().startsWith("120 mg/dL at "));
        tap(-2, 0);
        assertEquals("Lunch", balloonText());
        tap(-5, 0);
        // Grouped notes are joined with a newline in their entry's order.
        assertEquals("Run\nSnack", balloonText());
    }

    @Test
    public void highAlarmThresholdReachesChartOnlyWhenEnabled() {
        alarm(true);
        // The stored 180.7 threshold arrives as 180, so the fraction is dropped rather than
        // rounded to 181.
        assertEquals(Integer.valueOf(180), fragment.loadModel(range(END)).getDataBundle().getInput().getHighGlucoseThreshold());
        alarm(false);
        // Disabling the alarm gives null even though the threshold value is still stored.
        assertNull(fragment.loadModel(range(END)).getDataBundle().getInput().getHighGlucoseThreshold());
    }

    @Test
    public void lastScanFlagOnlyWithinMeasurableRange() {
        // Each scan is placed one hour later than the one before it, so it is the latest reading
        // in its own range. The flag expectations show that 30 and 360 are not highlighted while
        // 40 and 350 are.
        int[] values = {30, 40, 350, 360};
        boolean[] flags = {false, true, true, false};
        for (int i = 0; i < values.length; i++) {
            DateTime scan = END.plusHours(i + 1);
            TestData.reading(scan.getMillis(), values[i], true);
            ChartModel model = fragment.loadModel(range(scan));
            assertEquals("last scan " + values[i], flags[i], model.getDataBundle().getReadingDataSet().isDrawHighlightIndicators());
        }
    }

    @Test
    public void rangeWithoutReadingsGivesEmptyModel() {
        // The range ends 60 hours before END, earlier than the oldest reading at 50 hours, so the
        // model carries a null data bundle rather than an empty one.
        assertNull(fragment.loadModel(range(END.minusHours(60))).getDataBundle());
    }

    @Test
    public void reportNameIsHeaderWithoutSpaces() throws Exception {
        // The field is private and declared on LLGlucoseChartFragment, so it is read by reflection
        // from the fragment instance.
        Field reportName = LLGlucoseChartFragment.class.getDeclaredField("reportName");
        reportName.setAccessible(true);
        await(() -> {
            try {
                // The header 2 – 9 March 2026 with spaces replaced by underscores, the spaced dash
                // reduced to a hyphen, and Daily_Graph_ in front.
                return "Daily_Graph_2-9_March_2026".equals(reportName.get(fragment));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Daily_Graph_2-9_March_2026", reportName.get(fragment));
    }

    @Test
    public void dateHeaderFormats() {
        // Month-crossing ranges abbreviate both months, and year-crossing ranges also show both
        // years.
        header(new DateTime(2026, 3, 3, 12, 0, DateTimeZone.UTC), "24 Feb – 3 Mar 2026");
        header(new DateTime(2026, 1, 3, 12, 0, DateTimeZone.UTC), "27 Dec 2025 – 3 Jan 2026");
        // An end at exactly midnight leaves 9 March out, so the 7 days end on 8 March.
        header(new DateTime(2026, 3, 9, 0, 0, DateTimeZone.UTC), "2 – 8 March 2026");
        ((RadioGroup) activity.findViewById(R.id.time_group)).clearCheck(); // one day
        // With no button checked, the range from 9 March 00:00 shows only the single day 8 March.
        awaitText(R.id.date_header, "8 March 2026");
    }

    private void header(DateTime end, String expected) {
        fragment.setCurrentDate(end);
        awaitText(R.id.date_header, expected);
    }

    private void alarm(boolean enabled) {
        // Writes the keys the chart input reads its high-glucose threshold from. commit writes
        // synchronously before the next loadModel call.
        activity.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putBoolean("alarm.highGlucose.enabled", enabled)
                .putFloat("alarm.highGlucose.threshold", 180.7f).commit();
    }

    private static ChartTimeRange range(DateTime end) {
        // Seven-day range ending at end with a null start, used when calling loadModel directly,
        // outside the fragment's own range.
        return new ChartTimeRange(null, end, Period.days(7), 2, ZoneMode.UTC);
    }

    private void tap(float x, float y) {
        // Converts chart values to view pixels, so the tap lands on the data point whatever size
        // the view was laid out at.
        PointF p = chart.getPixelForValues(x, y);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // A down and an up 50 ms apart at the same point form a tap. Idling afterwards delivers
        // whatever the selection handlers post.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    private String balloonText() {
        NoteBalloonFrame frame = activity.findViewById(R.id.note_balloon_frame);
        // Exactly one balloon after each tap, so tapping a second note leaves one balloon rather
        // than adding another.
        assertEquals(1, frame.getChildCount());
        return ((NoteBalloonView) frame.getChildAt(0)).getModel().getText();
    }

    private void awaitText(int id, String expected) {
        TextView view = activity.findViewById(id);
        await(() -> expected.equals(view.getText().toString()));
        assertEquals(expected, view.getText().toString());
    }

    /**
     * Polls with real sleeps because loaded results arrive through the main looper and are only
     * delivered when it is idled. After 10 s it returns quietly without failing, so callers assert
     * afterwards where it matters.
     */
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
