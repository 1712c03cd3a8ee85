/*
 * Exercises the average-glucose and daily-patterns report screens of the main activity under
 * Robolectric. Each test seeds readings relative to today's local date, then clicks a button that
 * puts a report fragment in the chart container. It then polls the idled main looper until the
 * asynchronous load has filled the chart or texts. The tests cover bar and line values, the
 * days-of-data count and colour, the empty state, sharing as a PNG through a chooser intent, the
 * info dialog, recovery after a failed load, the period buttons and the date-range text. Helpers
 * find views by id, search view trees for visible text, and wait with a 10 s limit.
 */
package com.renlalio.trident.app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.freestylelibre3.app.nl.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.renlalio.trident.app.MainActivity;
import com.renlalio.trident.app.TestData;
import com.renlalio.trident.app.database.ScanDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs the activity through to resumed. The controller is kept so that a test can
        // later pause and resume it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void averageGlucoseChartsTheMeanOfEachThreeHourSlot() {
        // Hours 5, 5, 7, 13, 14 and 22 fall in three-hour slots 1, 2, 4 and 7. Slot 1 gives
        // (100+120)/2 = 110, slot 2 gives 90, slot 4 gives (150+170)/2 = 160 and slot 7 gives 200.
        // Empty slots show bars of 0.
        reading(1, 5, 100); reading(2, 5, 120); reading(3, 7, 90); reading(4, 13, 150); reading(5, 14, 170); reading(6, 22, 200);
        ChartLoadingFragment screen = (ChartLoadingFragment) open(R.id.show_average_glucose);
        BarChart chart = view(R.id.column_chart);
        await(() -> chart.getData() != null);
        List<String> bars = new ArrayList<>();
        for (Entry e : chart.getData().getDataSetByIndex(0).getEntries()) bars.add(e.getX() + "=" + e.getY());
        assertEquals(Arrays.asList("0.0=0.0", "1.0=110.0", "2.0=90.0", "3.0=0.0", "4.0=160.0", "5.0=0.0", "6.0=0.0", "7.0=200.0"), bars);
        // One label per slot start hour, written in full only at midnight and noon.
        assertEquals(Arrays.asList("12:00 AM", "3", "6", "9", "12:00 PM", "3", "6", "9"), chart.getData().getXLabels());
        // Compared with the fragment's own formatting of a 7-day local range ending now, so
        // today's date is not hard-coded.
        assertEquals(screen.formatDateRange(new ChartTimeRange(null, DateTime.now(), Period.days(7), 1, ZoneMode.LOCAL)), text(R.id.date_header));
        // Readings fall on six distinct days, 1 to 6 days ago.
        assertEquals("6 of 7 days", text(R.id.days_of_data));
        assertEquals(activity.getColor(R.color.red_dark), this.<TextView>view(R.id.days_of_data).getCurrentTextColor());
        assertFalse(view(R.id.not_enough_data).isShown());
        assertTrue(view(R.id.share).isEnabled());
    }

    @Test
    public void dailyPatternsChartsTheMedianOfEachHour() {
        // Hour 5 holds 100, 200 and 120, with median 120. Hour 13 holds 150 and 170; with an even
        // count the median is their mean, 160. Hour 7 holds only 90. Hours without readings get no
        // point at all.
        reading(1, 5, 100); reading(2, 5, 200); reading(3, 5, 120); reading(1, 13, 150); reading(2, 13, 170); reading(3, 7, 90);
        open(R.id.show_daily_patterns);
        LineChart chart = view(R.id.patterns_chart);
        await(() -> chart.getData() != null);
        List<String> points = new ArrayList<>();
        for (Entry e : chart.getData().getDataSetByIndex(0).getEntries()) points.add(e.getX() + "=" + e.getY());
        assertEquals(Arrays.asList("5.0=120.0", "7.0=90.0", "13.0=160.0"), points);
        assertEquals("3 of 7 days", text(R.id.days_of_data));
    }

    @Test
    public void rangeWithoutReadingsShowsNotEnoughDataAndCannotBeShared() {
        open(R.id.show_average_glucose);
        // With no readings the count reads 0, the not-enough-data view shows, sharing is disabled
        // and the chart's data stays null.
        awaitText(R.id.days_of_data, "0 of 7 days");
        assertTrue(view(R.id.not_enough_data).isShown());
        assertFalse(view(R.id.share).isEnabled());
        assertNull(this.<BarChart>view(R.id.column_chart).getData());
    }

    @Test
    public void shareSendsTheReportImageWithTitleAndRange() {
        reading(1, 13, 150);
        assertShares(R.id.show_average_glucose, R.string.average_glucose_info_title);
        assertShares(R.id.show_daily_patterns, R.string.daily_patterns_info_title);
        // Sharing the daily patterns screen logs this event under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("reports_daily_patterns_share")));
    }

    @Test
    public void infoOpensTheScreensExplanation() {
        open(R.id.show_average_glucose);
        Dialog dialog = openInfo();
        assertNotNull(shown(dialog.getWindow().getDecorView(), activity.getString(R.string.average_glucose_dialog_title)));
        TextView item = dialog.findViewById(R.id.txtReportsView);
        assertEquals(activity.getString(R.string.average_glucose_info_title), item.getText().toString());
        assertEquals(R.drawable.ic_average_glucose, shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId());
        dialog.dismiss();
        open(R.id.show_daily_patterns);
        assertNotNull(shown(openInfo().getWindow().getDecorView(), activity.getString(R.string.daily_patterns_info_message)));
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoadsAgain() {
        SQLiteDatabase db = ScanDatabase.Companion.getInstance().getWritableDatabase();
        // Dropping the table makes the next load fail, so the loading view shows its error.
        db.execSQL("DROP TABLE readings");
        open(R.id.show_average_glucose);
        View loading = view(R.id.chartLoadingView);
        String error = activity.getString(R.string.loading_error);
        await(() -> shown(loading, error) != null);
        // The retry text must be visible inside the loading view alongside the error.
        TextView retry = shown(loading, activity.getString(R.string.retry));
        assertNotNull(retry);
        // Recreates a readings table with id, time, mgdl and scan columns so that the seeded
        // reading and the retry can succeed.
        db.execSQL("CREATE TABLE readings (id INTEGER PRIMARY KEY, time INTEGER NOT NULL, mgdl INTEGER NOT NULL, scan INTEGER NOT NULL)");
        reading(1, 13, 150);
        retry.performClick();
        BarChart chart = view(R.id.column_chart);
        await(() -> chart.getData() != null);
        assertNotNull(chart.getData());
        // After the retry succeeds, no visible error text remains in the loading view.
        assertNull(shown(loading, error));
    }

    @Test
    public void timeButtonsChooseThePeriodAndNoneFallsBack() {
        int[] buttons = {R.id.time14, R.id.time30, R.id.time90};
        // The period in days for each button, matched by index.
        int[] days = {14, 30, 90};
        for (int screen : new int[] {R.id.show_average_glucose, R.id.show_daily_patterns}) {
            open(screen);
            awaitText(R.id.days_of_data, "0 of 7 days"); // time7 is checked at start
            for (int i = 0; i < buttons.length; i++) {
                view(buttons[i]).performClick();
                awaitText(R.id.days_of_data, "0 of " + days[i] + " days");
            }
            // Unchecked while paused, so the resume pushes the period for no checked button; unchecking
            // while running also pushes the old button's period, and that load may finish last.
            controller.pause();
            this.<RadioGroup>view(R.id.time_group).clearCheck();
            controller.resume();
            // With nothing checked, average glucose falls back to 90 days and daily patterns to 1
            // day.
            awaitText(R.id.days_of_data, screen == R.id.show_average_glucose ? "0 of 90 days" : "0 of 1 days");
        }
    }

    @Test
    public void dateHeaderFormatsTheRange() {
        ChartLoadingFragment screen = (ChartLoadingFragment) open(R.id.show_average_glucose);
        // Cases for one day, one month, two months and two years. An end at midnight excludes its
        // own day, which gives 5 March alone and 25 to 31 December.
        String[][] cases = {
                {"2024-03-05T08:00", "2024-03-05T18:00", "5 March 2024"},
                {"2024-03-01T10:00", "2024-03-08T10:00", "1 \u2013 8 March 2024"},
                {"2024-02-26T10:00", "2024-03-04T10:00", "26 Feb \u2013 4 Mar 2024"},
                {"2023-12-28T10:00", "2024-01-04T10:00", "28 Dec 2023 \u2013 4 Jan 2024"},
                {"2024-03-05T00:00", "2024-03-06T00:00", "5 March 2024"},
                {"2023-12-25T00:00", "2024-01-01T00:00", "25 \u2013 31 December 2023"}};
        for (String[] c : cases) {
            assertEquals(c[2], screen.formatDateRange(new ChartTimeRange(DateTime.parse(c[0]), DateTime.parse(c[1]), Period.days(7), 1, ZoneMode.LOCAL)));
        }
    }

    @Test
    public void daysOfDataCountEachDayOnce() {
        // Two readings on the same day still count as one day.
        reading(1, 12, 100); reading(1, 13, 110);
        for (int day = 2; day <= 6; day++) reading(day, 12, 100);
        reading(0, 12, 100); reading(7, 12, 100); // exactly one of these two lies in the last 7 days
        open(R.id.show_average_glucose);
        // Days 1 to 6 plus one of day 0 or day 7 make 7. A full count turns the text dark grey
        // instead of red.
        awaitText(R.id.days_of_data, "7 of 7 days");
        assertEquals(Color.DKGRAY, this.<TextView>view(R.id.days_of_data).getCurrentTextColor());
        open(R.id.show_daily_patterns);
        awaitText(R.id.days_of_data, "7 of 7 days");
    }

    private void assertShares(int screenButton, int title) {
        Fragment screen = open(screenButton);
        await(() -> text(R.id.days_of_data).length() > 0);
        // Deleted first, so the decode below reads the image written by this share and not one
        // left over from an earlier share.
        File file = new File(activity.getCacheDir(), "reports/report.png");
        file.delete();
        view(R.id.share).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream points at the same cache file, exposed through the app's file provider.
        assertEquals("content://com.freestylelibre3.app.nl.fileprovider/reports/report.png",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        // The saved image must be taller than the fragment's own view.
        assertTrue(image.getHeight() > screen.requireView().getHeight());
        assertEquals(activity.getString(title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the screen's date-range header.
        assertEquals(text(R.id.date_header), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Dialog openInfo() {
        view(R.id.info).performClick();
        idle();
        // The dialog opened by the info click is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void reading(int daysAgo, int hour, int mgdl) {
        // Builds the reading time from today's local date minus daysAgo, at the given hour, and
        // always passes true as the last argument.
        TestData.reading(LocalDate.now().minusDays(daysAgo).toDateTime(new LocalTime(hour, 0)).getMillis(), mgdl, true);
    }

    private Fragment open(int button) {
        view(button).performClick();
        idle();
        // Returns whichever fragment now sits in the chart container, so callers can cast it to
        // the screen they opened.
        return activity.getSupportFragmentManager().findFragmentById(R.id.chart_container);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /** The shown TextView under root with exactly this text, or null. */
    private static TextView shown(View root, String text) {
        // Depth-first search: a TextView matches only if it is shown and its text is equal, and
        // the first match in child order is returned.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void awaitText(int id, String expected) {
        await(() -> expected.equals(text(id)));
        assertEquals(expected, text(id));
    }

    /** Idles the main looper until the condition holds or 10 s pass; the caller then asserts. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Idles before the first check and again after each 10 ms sleep, so results posted during
        // the sleep are delivered before the next check.
        for (idle(); !condition.getAsBoolean() && System.currentTimeMillis() < end; idle()) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
