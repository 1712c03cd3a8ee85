/*
 * Shows a glucose line chart for a chosen end date and time span, loading its data off the main
 * thread and redrawing whenever the date, the span or a retry request changes. Three static
 * BehaviorSubjects hold the end date, the span and a reload trigger, so every instance of every
 * subclass shares them and sees their latest values when it subscribes. Each onResume builds a
 * fresh CompositeDisposable and subscribes to a combined range stream three ways: chart data,
 * report title and date header; onPause and onDetach dispose all of it. Subclasses supply the
 * layout, chart mode and the title, icon and message resources, and the host activity can receive
 * reading and note selections through ChartListener.
 */
package com.renlalio.trident.app.stats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.renlalio.trident.app.core.appConfig.AlarmConfig;
import com.renlalio.trident.app.core.appConfig.AppConfig;
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys;
import com.renlalio.trident.app.database.ScanDatabase;
import com.renlalio.trident.app.frameworks.alarms.AlarmManager;
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.startup.Bootstrapper;
import com.renlalio.trident.app.ui.home.viewmodel.ScanBannerViewModel;
import com.renlalio.trident.app.ui.home.viewmodel.HomeFragmentViewModel;
import com.renlalio.trident.app.ui.widget.mpchart.datadecorators.NoteBalloonFrame;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.Clock;
import com.renlalio.trident.app.util.NoteBalloonModel;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.renlalio.trident.app.views.charts.ChartModel;
import com.renlalio.trident.app.views.charts.TextNoteEntry;
import com.renlalio.trident.app.views.charts.ChartMode;
import com.renlalio.trident.app.views.charts.NoteBalloonView;
import com.renlalio.trident.app.views.charts.ChartViewModel;
import com.renlalio.trident.app.views.charts.ChartBuilder;
import com.renlalio.trident.app.views.charts.ChartInput;
import com.renlalio.trident.app.views.charts.ChartReadingsHelper;
import com.renlalio.trident.app.views.charts.ChartDataBundle;
import com.renlalio.trident.app.views.charts.ReadingEntry;
import com.renlalio.trident.app.views.charts.MarkInterval;
import com.renlalio.trident.app.views.charts.NotesEntry;
import com.renlalio.trident.app.views.charts.NoteBalloonData;
import com.freestylelibre3.app.nl.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Period;

import binding.TextViewSetter;

import glucose.GlucoseReading;

import settings.AlarmType;
import settings.AppUserSettings;
import settings.ChartHelper;

import units.GlucoseUnit;

/**
 * Subclasses must return a layout that contains the chart and loading views; the report views are
 * looked up only when the home view model does not hide them.
 */
public abstract class LLGlucoseChartFragment extends AbbottBaseFragment implements OnChartValueSelectedListener {
    private static final String TAG = LLGlucoseChartFragment.class.getName();
    protected static final Period NO_TIME = Period.days(0);
    protected static final Period ONE_DAY = Period.days(1);
    protected static final Period ONE_WEEK = Period.days(7);
    protected static final Period TWO_WEEKS = Period.days(14);
    protected static final Period THIRTY_DAYS = Period.days(30);
    protected static final Period NINETY_DAYS = Period.days(90);
    /**
     * Static, so a date set by one instance is the one every other instance reads from; a new
     * subscriber gets the latest value at once.
     */
    protected static BehaviorSubject<DateTime> currentDate = BehaviorSubject.create();
    /**
     * Also read directly with getValue() when the day count is shown, so it must hold a value
     * before data arrives; the constructor makes sure it does.
     */
    private static BehaviorSubject<Period> timePeriod = BehaviorSubject.create();
    /**
     * Starts at true so the combined stream can emit on first subscription; each later onNext
     * re-emits the latest range and so forces a reload.
     */
    private static BehaviorSubject<Boolean> reloadSource = BehaviorSubject.createDefault(true);
    /**
     * The spaced dash (a hyphen or the header's en dash) and slash patterns match the separator with
     * its spaces, so the spaces around the separator are removed along with it when the title is
     * built.
     */
    private static final Pattern PATTERN_HYPHEN = Pattern.compile(" [-–] ");
    private static final Pattern PATTERN_SLASH = Pattern.compile(" / ", Pattern.LITERAL);
    private static final Pattern PATTERN_SPACE_UNDERSCORE = Pattern.compile(" ");
    private static final Pattern PATTERN_SLASH_UNDERSCORE = Pattern.compile("/");
    private static final String REPORT_FORMAT = "%s_%s";
    private static final String SPACE = " ";
    private static final String SLASH = "/";
    private static final String UNDERSCORE = "_";
    protected ChartHelper chartHelper;
    protected AppUserSettings appUserSettings;
    protected LLLineChartView glucoseChart;
    protected ScanBannerViewModel scanBannerViewModel;
    /**
     * Set only when the host context implements ChartListener, and cleared in onDetach, so callers
     * must check it for null.
     */
    protected ChartListener listener = null;
    private HomeFragmentViewModel homeFragmentViewModel;
    private AlarmManager alarmManager;
    private TextView dateDisplay;
    private ImageView shareButton;
    private RadioGroup timeGroup;
    private TextView daysOfData;
    private ImageView info;
    private LoadingLayout loadingView;
    private View rootView;
    private Disposable reportNameDisposable;
    private Disposable dateHeaderDisposable;
    private Disposable dataSourceDisposable;
    private String reportName = "";
    /**
     * Replaced on every onResume and cleared on pause and detach; the add helpers below assume it
     * exists, so they are only valid while resumed.
     */
    private CompositeDisposable compositeDisposable;

    public LLGlucoseChartFragment() {
        super();
        // Constructing any instance resets the shared date to now and the shared span to 12 hours,
        // affecting other live instances too.
        setCurrentDate(new DateTime(Clock.Companion.now()));
        timePeriod.onNext(Period.hours(12));
        appUserSettings = AppUserSettings.INSTANCE;
        chartHelper = new ChartHelper();
        alarmManager = AlarmManager.getInstance();
    }

    /**
     * Maps the checked radio button to a span; any other id, including -1 when nothing is checked,
     * falls back to one day.
     */
    private static Period periodForRadioId(int checkedId) {
        final Period period;

        switch (checkedId) {
            case R.id.time7:
                period = ONE_WEEK;
                break;

            case R.id.time14:
                period = TWO_WEEKS;
                break;

            case R.id.time30:
                period = THIRTY_DAYS;
                break;

            case R.id.time90:
                period = NINETY_DAYS;
                break;

            default:
                period = ONE_DAY;
                break;
        }
        return period;
    }

    /**
     * Returns an empty name when the subclass gives no title resource or the fragment is detached.
     * Example: title "T" and header "3 - 9 March" become "T_3 - 9 March", then "T_3-9 March", then
     * "T_3-9_March".
     */
    private String buildChartTitle(ChartTimeRange query) {
        String name = "";
        int nameResId = getTitleResId();
        if ((nameResId == 0) || getContext() == null) {
            return name;
        } else {
            name = String.format(REPORT_FORMAT, getResources().getString(nameResId),
                    PATTERN_SLASH.matcher(
                            PATTERN_HYPHEN.matcher(buildDateHeader(query))
                                    .replaceAll(Matcher.quoteReplacement("-")))
                            .replaceAll(Matcher.quoteReplacement("/")));
            // Spaces are replaced first and slashes second, so the result has neither and every
            // gap becomes one underscore.
            return PATTERN_SLASH_UNDERSCORE.matcher(PATTERN_SPACE_UNDERSCORE.matcher(name).replaceAll("_")).replaceAll("_");
        }
    }

    /**
     * hide() keeps subscribers from casting back to the subject and pushing values; the
     * subscription is tracked so a pause disposes it.
     */
    private Observable<DateTime> currentDateObservable() {
        return currentDate.hide()
                .doOnSubscribe(b -> addCurrentDateDisposable(b));
    }

    private Observable<Period> timePeriodObservable() {
        return timePeriod.hide().doOnSubscribe(b -> addTimePeriodDisposable(b));
    }

    /**
     * Applies the chart setup with no view model, so the chart starts empty before any data has
     * loaded.
     */
    private void configureChart() {
        ChartBuilder.Companion.applyViewModel(getContext(), glucoseChart, null);
    }

    /**
     * Requires compositeDisposable and homeFragmentViewModel to be set, which is why it is called
     * only from onResume after both exist.
     */
    private void initObservables() {
        if (loadingView != null) {
            loadingView.setRetryAction(() -> retryLoad());
        }
        // The reload flag is dropped by combineSource; it only serves to re-emit the current
        // range. chartTime is cold, so each of the three subscriptions below builds its own
        // upstream chain and subscribes to the subjects again.
        Observable<ChartTimeRange> chartTime = Observable.combineLatest(reloadSource, createSourceObservable().doOnSubscribe(disposable -> addDataSourceDisposable(disposable)),
                (reload, query) -> combineSource(reload, query)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(disposable -> addChartTimeDisposable(disposable));
        // Loading state is shown on the main thread, the database work in loadModel runs on the io
        // scheduler, and the result is applied back on the main thread. An error ends this
        // subscription, but loadModel catches its own exceptions and returns an empty model
        // instead.
        dataSourceDisposable = chartTime.doOnNext(chartTimeRange -> showLoading(chartTimeRange)).
                doOnNext(chartTimeRange -> logDataRequest(chartTimeRange)).
                observeOn(Schedulers.io()).
                map(query -> loadModel(query)).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(dataModel -> onChartDataLoaded(dataModel), throwable -> logChartError(throwable));
        compositeDisposable.add(dataSourceDisposable);
        // Keeps reportName in step with each new range; no scheduler is chosen here beyond the
        // main-thread delivery set on chartTime.
        reportNameDisposable = chartTime.map(query -> buildChartTitle(query)).subscribe(title -> setReportName(title));
        compositeDisposable.add(reportNameDisposable);

        // Report views are null when hidden, so this block and the null checks inside it keep
        // hidden layouts from being touched.
        if (!homeFragmentViewModel.isReportViewsHidden()) {
            //Set up the date display
            if (dateDisplay != null) {
                Typeface reportDateTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/SourceSansPro-Semibold.ttf");
                dateDisplay.setTypeface(reportDateTypeface);
                dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_report_header));
                // bindView ends this header subscription when the text view leaves the window, on
                // top of the composite disposal on pause.
                dateHeaderDisposable = chartTime.map(query -> buildDateHeader(query)).
                        compose(RxLifecycleAndroid.bindView(dateDisplay)).
                        subscribe(TextViewSetter.forView(dateDisplay));
                compositeDisposable.add(dateHeaderDisposable);
            }

            //Set up the period selection interactions
            if (timeGroup != null) {
                timeGroup.setOnCheckedChangeListener((group, checkedId) -> onTimeGroupChecked(group, checkedId));
                // Pushes the period of the currently checked button so the chart matches the radio
                // group, replacing the 12-hour default from the constructor.
                timePeriod.onNext(periodForRadioId(timeGroup.getCheckedRadioButtonId()));
            }
        }
    }

    /**
     * Report views are bound only when not hidden; when hidden they stay null and every later use
     * checks for that.
     */
    private void bindViews(View view) {
        if (!homeFragmentViewModel.isReportViewsHidden()) {
            dateDisplay = view.findViewById(R.id.date_header);
            shareButton = view.findViewById(R.id.share);
            timeGroup = view.findViewById(R.id.time_group);
            daysOfData = view.findViewById(R.id.days_of_data);
            info = view.findViewById(R.id.info);
        }
        loadingView = view.findViewById(R.id.chartLoadingView);
        glucoseChart = view.findViewById(R.id.glucose_line_chart);
    }

    private void addCurrentDateSubscription(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void addTimePeriodSubscription(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Builds the range that ends at the given date and spans the given period, in UTC zone mode.
     */
    private static ChartTimeRange createQuery(DateTime currentDate, Period timePeriod) {
        return new ChartTimeRange(null, currentDate, timePeriod, 2, ZoneMode.UTC);
    }

    private void addQuerySubscription(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void addCurrentDateDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void addTimePeriodDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void onInfoClicked(View view) {
        showInfoDialog();
    }

    /**
     * The range is ignored; any new range puts the report views into the loading state.
     */
    private void showLoading(ChartTimeRange query) {
        updateReportViews(LoadingLayout.LoadingState.LOADING);
    }

    private static void logDataRequest(ChartTimeRange query) {
        String.format("initObservables chartTime.doOnNext Requesting data for %s to %s", query.getStart(), query.getEnd());
    }

    /**
     * Days of data are shown first and then the share button is enabled, before the chart itself
     * is redrawn.
     */
    private void onChartDataLoaded(ChartModel dataModel) {
        updateDaysOfData(dataModel);
        updateReportViews(LoadingLayout.LoadingState.NORMAL);
        updateChartIfUnmasked(dataModel);
    }

    private static void logChartError(Throwable throwable) {
        Logger.error(TAG, "initObservables mDataSource.subscribe Error updating chart: " + throwable.getMessage());
    }

    private void setReportName(String title) {
        reportName = title;
    }

    /**
     * Static because it only writes the shared span, which then flows through
     * createSourceObservable to a new load.
     */
    private static void onTimeGroupChecked(RadioGroup group, int checkedId) {
        timePeriod.onNext(periodForRadioId(checkedId));
    }

    private void addDataSourceDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void addChartTimeDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Attached to the loading view's retry action; emitting on reloadSource reruns the load for
     * the current range without changing it.
     */
    private void retryLoad() {
        reloadSource.onNext(true);
    }

    private void showInfoDialog() {
        new AlertDialog.Builder(requireActivity(), R.style.Abbott_Dialog_Alert)
                .setMessage(getMessageResId())
                .setTitle(getTitleResId())
                .setIcon(getIconResId())
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Compares days found with days requested from the shared span. Example: 5 of 7 days shows red
     * text, 7 of 7 shows dark gray; with the 12-hour default, getDays() is 0, so any result shows
     * gray.
     */
    private void updateDaysOfData(ChartModel dataModel) {
        int daysOfDataAvailable = dataModel.getDaysOfData();
        if (daysOfData != null) {
            int daysRequested = timePeriod.getValue().getDays();
            daysOfData.setText(String.format(getResources().getString(R.string.days_of_data),
                    daysOfDataAvailable, daysRequested));
            daysOfData.setTextColor(daysOfDataAvailable < daysRequested
                    ? getResources().getColor(R.color.red_dark)
                    : Color.DKGRAY);
            daysOfData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the day count during any state other than NORMAL and allows sharing only in NORMAL;
     * errors here are logged rather than thrown.
     */
    private void updateReportViews(LoadingLayout.LoadingState loadingState) {
        try {
            if (!homeFragmentViewModel.isReportViewsHidden()) {
                if (daysOfData != null) {
                    if (loadingState != LoadingLayout.LoadingState.NORMAL) {
                        daysOfData.setVisibility(View.GONE);
                    }
                }
                if (shareButton != null) {
                    shareButton.setEnabled(loadingState == LoadingLayout.LoadingState.NORMAL);
                }
            }
        } catch (Exception ex) {
            Logger.error("LLGlucoseChartFragment", "Error updateReportViews " + ex.getMessage());
        }
    }

    private void initListeners() {
        if (info != null) {
            info.setOnClickListener(view -> onInfoClicked(view));
        }
    }

    /**
     * The balloon frame belongs to the activity, not this fragment's layout, so it is looked up
     * there; clearing its reference view hides any shown note.
     */
    private void hideNoteBalloon() {
        NoteBalloonFrame noteBalloonFrame = getActivity().findViewById(R.id.note_balloon_frame);
        if (noteBalloonFrame != null) {
            noteBalloonFrame.setReferenceView(null);
        }
    }

    /**
     * Chooses header formats by comparing the start and end of the range: different years,
     * different months, the same day, or the same month with different days.
     */
    private String buildDateHeader(ChartTimeRange query) {
        DateTime queryStop = query.getEnd();

        // Example: a range ending at 00:00 on the 8th becomes 23:59 on the 7th, so a range ending
        // at midnight does not show an extra day.
        if (queryStop.getHourOfDay() == 0) {
            // An end at midnight is shown as the previous day.
            queryStop = queryStop.minusMillis(DateTimeConstants.MILLIS_PER_MINUTE);
        }

        DateTime queryStart = query.getStart();
        int startFormatId = R.string.reportHeaderDayOnlyFormat;
        int endFormatId = R.string.reportHeaderFullDateFormat;

        // Across years both ends use the short month full format; across months the start drops to
        // the short month format while the end keeps the full one.
        if (queryStop.getYear() != queryStart.getYear()) {
            startFormatId = R.string.reportHeaderShortMonthFullFormat;
            endFormatId = R.string.reportHeaderShortMonthFullFormat;
        } else if (queryStop.getMonthOfYear() != queryStart.getMonthOfYear()) {
            startFormatId = R.string.reportHeaderShortMonthFormat;
            endFormatId = R.string.reportHeaderShortMonthFullFormat;
        } else if (queryStop.getDayOfMonth() == queryStart.getDayOfMonth()) {
            return FastDateFormat.getInstance(getString(R.string.reportHeaderFullDateFormat),
                    Locale.getDefault())
                    .format(queryStop.toDate());
        }

        // Reached by every range that does not start and end on the same day; when no branch above
        // changed the ids, the start shows the day only and the end the full date.
        FastDateFormat startDateFormatter = FastDateFormat.getInstance(getString(startFormatId),
                Locale.getDefault());
        FastDateFormat endDateFormatter = FastDateFormat.getInstance(getString(endFormatId),
                Locale.getDefault());

        return getString(R.string.reportHeaderDateRangeFormat,
                startDateFormatter.format(queryStart.toDate()),
                endDateFormatter.format(queryStop.toDate()));
    }

    protected abstract int getLayoutResId();

    protected abstract ChartMode getChartMode();

    public abstract int getTitleResId();

    public abstract int getIconResId();

    public abstract int getMessageResId();

    /**
     * Runs on the io scheduler. Collects alarm thresholds and settings, builds the chart input and
     * data, then sets a flag on the data set holding the last scan. Any exception is logged and
     * yields an empty model instead of ending the stream.
     */
    protected ChartModel loadModel(ChartTimeRange query) {
        try {
            Integer highGlucoseThreshold = null;
            Integer lowGlucoseThreshold = null;
            AppConfig appConfig = AppConfig.INSTANCE;
            // A threshold is taken only when its alarm config exists, is enabled and has a
            // threshold; otherwise it stays null and is passed on as null.
            if (appConfig != null) {
                AlarmConfig highAlarmConfig = appConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.getTypeName());
                if (highAlarmConfig != null) {
                    Boolean isEnabled = highAlarmConfig.getEnabled();
                    if (isEnabled != null && isEnabled) {
                        Double dbHighGlucoseThreshold = highAlarmConfig.getThreshold();
                        if (dbHighGlucoseThreshold != null) {
                            // intValue truncates, so a stored 180.7 becomes 180.
                            highGlucoseThreshold = dbHighGlucoseThreshold.intValue();
                        }
                    }
                }

                AlarmConfig lowAlarmConfig = appConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.getTypeName());
                if (lowAlarmConfig != null) {
                    Boolean isEnabled = lowAlarmConfig.getEnabled();
                    if (isEnabled != null && isEnabled) {
                        Double dbLowGlucoseThreshold = lowAlarmConfig.getThreshold();
                        if (dbLowGlucoseThreshold != null) {
                            lowGlucoseThreshold = dbLowGlucoseThreshold.intValue();
                        }
                    }
                }
            } else {
                Boolean highAlarmDefaultEnabled = (Boolean) appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultEnabled.toString());
                if (highAlarmDefaultEnabled != null && highAlarmDefaultEnabled) {
                    highGlucoseThreshold = alarmManager.getActiveHighGlucoseAlarmThreshold();

                }
                Boolean lowAlarmDefaultEnabled = (Boolean) appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString());
                if (lowAlarmDefaultEnabled != null && lowAlarmDefaultEnabled) {
                    lowGlucoseThreshold = alarmManager.getActiveLowGlucoseAlarmThreshold();

                }
            }

            new StringBuilder().append("loadModel highGlucoseThreshold ").append(highGlucoseThreshold)
                    .append(" lowGlucoseThreshold ").append(lowGlucoseThreshold);
            boolean isAltGlucoseScreensEnabled = false;
            boolean valueFromConfig = false;
            // parseBoolean is true only for the text "true" in any case, so any other stored value
            // leaves the flag false.
            if(appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString()) != null) {
                valueFromConfig = Boolean.parseBoolean(appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString()).toString());
            }
            if(valueFromConfig) {
                isAltGlucoseScreensEnabled = valueFromConfig;
            }

            boolean shouldUseUserThresholds = false;
            // Same parsing as above: only a value whose text is "true" turns on user thresholds.
            if(appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString()) != null) {
                String userThresholdSetting = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString()).toString();
                shouldUseUserThresholds = Boolean.parseBoolean(userThresholdSetting);
            }

            // Reads scans from the shared scan database with marks every 3 hours and the current
            // scan banner view model, using the range end as the chart's reference time.
            ChartInput chartInput = ChartReadingsHelper.createChartInput(
                    getChartMode(), query.getEnd(), appUserSettings.getTargetRangeLow(), appUserSettings.getTargetRangeHigh(),
                    highGlucoseThreshold, lowGlucoseThreshold, appUserSettings.getGlucoseUnit(),
                    getChartMode().getDisplayType(), ScanDatabase.Companion.getInstance(), MarkInterval.MARK_EVERY_3_HOURS, getTridentMainViewModel().getCurrentScanBannerViewModel(),
                    isAltGlucoseScreensEnabled, shouldUseUserThresholds);
            // No input means nothing to chart; an empty model with -1 is returned so the caller
            // still finishes loading.
            if (chartInput == null) {
                return new ChartModel(null, null, null, -1);
            }

            ChartDataBundle dataBundle = ChartBuilder.Companion.buildChartData(getContext(), chartInput, isAltGlucoseScreensEnabled);
            ReadingEntry lastScanModel = chartInput.getLastScanModel();

            if (lastScanModel != null) {
                new StringBuilder().append("loadModel (lastScanModel != null) lastScanModel.getReading() lc ")
                        .append(lastScanModel.getReading().getLcValue()).append(" mgdl ").append(lastScanModel.getReading().getMgdl());
                if (dataBundle != null) {
                    // Looks up chart entries at the last scan's x value and uses the last one
                    // found, so with several entries at that x the one added last wins.
                    List<Entry> readingEntryList = dataBundle.getReadingDataSet().getEntriesForXValue(lastScanModel.getXValue());
                    if (!readingEntryList.isEmpty()) {
                        Entry readingEntry = readingEntryList.get(readingEntryList.size() - 1);
                        LineDataSet dataSet = (LineDataSet) dataBundle.getLineData().getDataSetForEntry(readingEntry);
                        // The upper bound depends on the chart's unit, yet it is compared with
                        // getMgdl() in both branches below.
                        int highAlarmThreshold = chartInput.getGlucoseUnit() == GlucoseUnit.MG_PER_DECILITER ? 350 : 378;
                        boolean enableGrids = false;
                        if (getChartMode() == ChartMode.RESULTS) {
                            if(!shouldUseUserThresholds) {
                                // Example in mg/dL: a last scan of 200 gives 40 <= 200 <= 350, so
                                // the flag is true; 30 or 360 gives false.
                                enableGrids = lastScanModel.getReading().getMgdl() >= 40 &&
                                        lastScanModel.getReading().getMgdl() <= highAlarmThreshold;
                            } else {
                                // With user thresholds, both the standard and the user range
                                // status must be inRange and the value must still be at most the
                                // bound.
                                enableGrids = lastScanModel.getReading().getRangeStatus() == GlucoseReading.RangeStatus.inRange && lastScanModel.getReading().getUserRangeStatus() == GlucoseReading.RangeStatus.inRange
                                        && lastScanModel.getReading().getMgdl() <= highAlarmThreshold;
                            }
                        } else if (getChartMode() == ChartMode.LOGBOOK) {
                            // Logbook mode always sets the flag; other modes leave it false.
                            enableGrids = true;
                        }
                        if (dataSet != null) {
                            dataSet.setDrawHighlightIndicators(enableGrids);
                        }
                    }
                }
                // The last scan's reading travels with the data so the caller has both; without a
                // last scan the model carries no reading.
                return new ChartModel(dataBundle, lastScanModel.getReading(), null, -1);
            }
            return new ChartModel(dataBundle, null, null, -1);
        } catch (Exception ex) {
            Logger.error(TAG, "Error loadModel " + ex.getMessage());
        }
        return new ChartModel(null, null, null, -1);
    }

    /**
     * Writes the shared subject, so every subscribed instance reloads for the new date.
     */
    public void setCurrentDate(DateTime date) {
        currentDate.onNext(date);
    }

    /**
     * Ignores taps with no entry or highlight, then acts on the type of data attached to the
     * entry.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        if ((entry == null) || (highlight == null)) {
            return;
        }
        // A reading tap closes any open note balloon before reporting the reading to the listener.
        if (entry.getData() instanceof ReadingEntry) {
            hideNoteBalloon();
            ReadingEntry readingEntry = (ReadingEntry) entry.getData();
            if (listener != null) {
                listener.onReadingSelected(readingEntry.getReading(), true);
            }
        } else if (entry.getData() instanceof NotesEntry) {
            NotesEntry notesEntry = (NotesEntry) entry.getData();
            // Note entries with an empty note list are ignored, and nothing is shown without a
            // listener.
            if (!notesEntry.getNotes().isEmpty()) {
                if (listener != null) {
                    NoteBalloonData data = new NoteBalloonData(notesEntry, highlight, glucoseChart, this, requireContext());
                    listener.onNoteBalloonSelected(data, true);
                }
            }
        } else if (entry.getData() instanceof TextNoteEntry) {
            TextNoteEntry textNoteEntry = (TextNoteEntry) entry.getData();
            // Text notes are shown directly in the activity's balloon frame, without going through
            // the listener; the frame is raised and re-laid out so it appears above the chart.
            NoteBalloonModel noteBalloonModel = new NoteBalloonModel(textNoteEntry.getNoteText(), textNoteEntry.getNoteTime(), requireContext());
            NoteBalloonView noteBalloonView = new NoteBalloonView(noteBalloonModel,
                    highlight,
                    glucoseChart,
                    getContext());
            NoteBalloonFrame noteBalloonFrame = getActivity().findViewById(R.id.note_balloon_frame);
            if (noteBalloonFrame != null) {
                noteBalloonFrame.setReferenceView(noteBalloonView);
                noteBalloonFrame.setVisibility(View.VISIBLE);
                noteBalloonFrame.bringToFront();
                noteBalloonFrame.forceLayout();
            }
        }
    }

    @Override
    public void onNothingSelected() {
        hideNoteBalloon();
    }

    /**
     * Does nothing in masked mode or for a null model. With a view model the chart is rebuilt and
     * this fragment re-registered as its selection listener; without one the chart view model is
     * cleared.
     */
    protected void updateChart(ChartModel dataModel) {
        if (!homeFragmentViewModel.isMaskedMode()) {
            if (dataModel != null) {
                ChartViewModel chartViewModel = dataModel.getChartViewModel();
                if (chartViewModel != null) {
                    ChartBuilder.Companion.applyViewModel(getContext(), glucoseChart, chartViewModel);
                    glucoseChart.setOnChartValueSelectedListener(this);
                } else {
                    glucoseChart.setViewModel(null);
                }
            }
        }
    }

    /**
     * Called from the main-thread stage of the data stream after the report views are updated.
     */
    protected void updateChartIfUnmasked(ChartModel dataModel) {
        if (!homeFragmentViewModel.isMaskedMode()) {
            updateChart(dataModel);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChartListener) {
            listener = (ChartListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this fragment; homeFragmentViewModel must exist before
        // onResume, bindViews and updateChart use it.
        homeFragmentViewModel = new ViewModelProvider(this, Bootstrapper.INSTANCE.getHomeViewModelFactory()).get(HomeFragmentViewModel.class);
        scanBannerViewModel = new ViewModelProvider(this, Bootstrapper.INSTANCE.getScanBannerViewModelFactory()).get(ScanBannerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are bound and listeners attached before the subscriptions, which start later in
        // onResume.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        bindViews(rootView);
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Clearing disposes all tracked subscriptions; the listener is dropped so no callback
        // reaches a detached host.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Clearing stops all chart, title and header updates while paused; onResume replaces the
        // composite and subscribes again.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new composite is needed every resume because the old one was cleared on pause; in
        // masked mode no chart is configured and nothing subscribes.
        compositeDisposable = new CompositeDisposable();
        if (!homeFragmentViewModel.isMaskedMode()) {
            configureChart();
            initObservables();
        }
    }

    /**
     * For subclasses; valid only between onResume and onPause, while the composite exists.
     */
    protected void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Emits a new range whenever the shared date or span changes, and at once on subscribe because
     * both subjects already hold values; subclasses can override this to supply ranges another
     * way.
     */
    protected Observable<ChartTimeRange> createSourceObservable() {
        return Observable.combineLatest(
                currentDateObservable().doOnSubscribe(b -> addCurrentDateSubscription(b)),
                timePeriodObservable().doOnSubscribe(b -> addTimePeriodSubscription(b)),
                (currentDate, timePeriod) -> createQuery(currentDate, timePeriod)).
                doOnSubscribe(b -> addQuerySubscription(b));
    }

    /**
     * The reload flag only triggers emission, so the latest range is passed through unchanged.
     */
    private static ChartTimeRange combineSource(Boolean reload, ChartTimeRange query) {
        return query;
    }

    /**
     * Implemented by the host activity; the boolean is always true in the calls shown here.
     */
    public interface ChartListener {
        void onReadingSelected(GlucoseReading reading, boolean isScanGlucoseModel);

        void onNoteBalloonSelected(NoteBalloonData noteBalloonData, boolean isScanGlucoseModel);
    }
}
