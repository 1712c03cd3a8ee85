/*
 * Turns a selected report period into a chart time range, loads report data for that range off the
 * main thread, and hands each result to a subclass on the main thread. A radio group pushes
 * periods into a BehaviorSubject, which is combined with a reload subject. Each range then
 * switches the views to LOADING and calls ReportData.load; on success the days-of-data label is
 * updated, the views go to NORMAL and updateChart is called. The same range stream also formats
 * the header date text. onResume builds a fresh CompositeDisposable, calls setupChart and then
 * bindObservables, and onPause disposes those subscriptions. Sharing draws the root view under a
 * title into a bitmap and passes it to ReportShareHelper together with the formatted range.
 */
package com.renlalio.trident.app.stats;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import binding.TextViewSetter;

import com.renlalio.trident.app.database.DataManager;
import com.renlalio.trident.app.database.managers.NotesManager;
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.services.ServiceDirectory;
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys;
import com.renlalio.trident.app.ui.stats.DataRequest;
import com.renlalio.trident.app.ui.stats.ReportData;
import com.renlalio.trident.app.ui.stats.util.ReportShareHelper;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.Clock;
import com.renlalio.trident.app.util.DialogUtils;
import com.renlalio.trident.app.views.charts.ChartReadingsHelper;
import com.freestylelibre3.app.nl.R;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import common.VoidResult;

import glucose.GlucoseFormatter;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.Period;

import glucose.GlucoseReading;

public abstract class ChartLoadingFragment extends AbbottBaseFragment {


    /**
     * Used as a prefix in handleShareError, joined directly to the throwable's message with no
     * separator.
     */
    public static final String UNABLE_TO_SHARE_REPORT = "Unable to share report";

    private static final String TAG = ChartLoadingFragment.class.getName();
    /**
     * Report lengths; periodForId maps the radio buttons to the last four, and a range's
     * daysToLoad later sets the minimum day count in updateDaysOfData.
     */
    protected static final Period NO_TIME = Period.days(0);
    protected static final Period ONE_WEEK = Period.days(7);
    protected static final Period TWO_WEEKS = Period.days(14);
    protected static final Period THIRTY_DAYS = Period.days(30);
    protected static final Period NINETY_DAYS = Period.days(90);

    /**
     * Created with no initial value, so nothing loads until bindObservables pushes the checked
     * button's period or the user changes the selection.
     */
    private final BehaviorSubject<Period> timePeriod = BehaviorSubject.create();
    /**
     * Starts as TRUE so combineLatest can emit as soon as the first period arrives; each reload()
     * emits again, which makes combineLatest re-emit the latest range.
     */
    private final BehaviorSubject<Boolean> reloadSource = BehaviorSubject.createDefault(Boolean.TRUE);
    protected int minimumDaysOfHistoricalDataRequired = 0;

    private Observable<ReportData> mDataSource;
    private Disposable disposableDataSource;

    private Disposable disposableChartTime;

    /**
     * Recreated in onResume and disposed in onPause and onDetach; a disposed CompositeDisposable
     * immediately disposes anything added to it, so a new one must exist before bindObservables
     * runs.
     */
    private CompositeDisposable compositeDisposable;
    private CompositeDisposable disposable;
    private DataManager dataManager;
    private NotesManager notesManager;
    protected GlucoseFormatter gf;

    private View rootView;

    private ImageButton back, forward;
    private View dateBar;
    private TextView dateDisplay;
    private RadioGroup timeGroup;
    protected TextView daysOfData;
    private LoadingLayout loadingView;

    private ImageView shareButton;
    private ImageView info;
    private LinearLayout statsTimeBar;
    private View statsInfoBarView;

    protected TextView notEnoughData;

    private final DataRequest dataRequest;
    private final ZoneMode zoneMode;

    /**
     * dataRequest and zoneMode are passed unchanged to every ReportData.load call, and zoneMode
     * also goes into each ChartTimeRange built by createChartTime.
     */
    protected ChartLoadingFragment(DataRequest dataRequest, ZoneMode zoneMode) {
        this.dataRequest = dataRequest;
        this.zoneMode = zoneMode;
        dataManager = DataManager.Companion.getInstance();
        notesManager = NotesManager.INSTANCE;
        gf = new GlucoseFormatter();
    }

    /**
     * Any id other than the three known ones falls through to ninety days, including the -1 that
     * RadioGroup returns when no button is checked.
     */
    private static Period periodForId(int id) {
        switch (id) {
            case R.id.time7:
                return ONE_WEEK;
            case R.id.time14:
                return TWO_WEEKS;
            case R.id.time30:
                return THIRTY_DAYS;
            default:
                return NINETY_DAYS;
        }
    }

    /**
     * With a null root every view field stays null, and a layout may lack any of these ids, which
     * is why methods such as updateReportViews check each view before using it.
     */
    private void bindViews(@Nullable View rootView) {
        if (rootView != null) {
            back = rootView.findViewById(R.id.back_button);
            forward = rootView.findViewById(R.id.forward_button);
            dateBar = rootView.findViewById(R.id.bar_chart_include_header);
            dateDisplay = rootView.findViewById(R.id.date_header);
            timeGroup = rootView.findViewById(R.id.time_group);
            daysOfData = rootView.findViewById(R.id.days_of_data);
            loadingView = rootView.findViewById(R.id.chartLoadingView);
            shareButton = rootView.findViewById(R.id.share);
            statsTimeBar = rootView.findViewById(R.id.bar_chart_include_time_bar);
            statsInfoBarView = rootView.findViewById(R.id.bar_chart_include_share_and_info_bar);
            notEnoughData = rootView.findViewById(R.id.not_enough_data);
            info = rootView.findViewById(R.id.info);
        }
    }

    /**
     * Combiner for combineLatest that drops the reload flag, so a reload re-emits the most recent
     * range unchanged.
     */
    private static ChartTimeRange selectChartTime(Boolean reload, ChartTimeRange chartTime) {
        return chartTime;
    }

    private String getTitle() {
        return getString(getTitleResId());
    }
    /**
     * Defaults to 0; getTitle resolves it with getString, so a subclass that shares must return a
     * real string id.
     */
    public int getTitleResId() { return 0; }

    /**
     * Called from the share click, so the screenshot is drawn on the main thread; errors inside
     * the helper are reported through handleShareError.
     */
    private Intent createShareIntent(ChartTimeRange chartTime) {
        Context context = requireActivity().getApplicationContext();

        @Nullable
        final Bitmap bitmap = captureScreenshot();

        final String title = getTitle();
        final String rangeFormatted = formatDateRange(chartTime);

        return ReportShareHelper.Companion
                .getInstance()
                .createShareIntent(context, bitmap, title, rangeFormatted, this::handleShareError);
    }

    /**
     * Must run after compositeDisposable is recreated, since every subscription built here is
     * added to it.
     */
    private void bindObservables() {
        if (loadingView != null)
            loadingView.setRetryAction(this::reload);

        // Cold stream that is subscribed twice below, once for data and once for the header text,
        // so each subscription builds its own combineLatest over the same two subjects; work runs
        // on IO and results arrive on the main thread.
        final Observable<ChartTimeRange> chartTimes = Observable
                .combineLatest(reloadSource,
                        createDataSource(),
                        ChartLoadingFragment::selectChartTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::trackLoadingDisposable);

        // Each range first switches the views to LOADING and is then merged into its load via
        // flatMap; load errors are absorbed inside loadChartData, so they do not end this
        // subscription.
        mDataSource = chartTimes
                .doOnNext(this::onLoadingStarted)
                .doOnNext(ChartLoadingFragment::logDataRequest)
                .flatMap(this::loadChartData);

        // onDataError only sees errors that escape loadChartData, and after one this subscription
        // stays ended until the next onResume rebuilds it.
        disposableDataSource = mDataSource.subscribe(this::onDataLoaded,  this::onDataError);
        compositeDisposable.add(disposableDataSource);

        if (dateDisplay != null) {
            dateDisplay.setTypeface(Typeface.createFromAsset( getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf"));
            dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_report_header));

            // bindView ends this header subscription when dateDisplay detaches from its window.
            disposableChartTime = chartTimes
                    .map(this::formatDateRange)
                    .compose(RxLifecycleAndroid.bindView(dateDisplay))
                    .subscribe(TextViewSetter.forView(dateDisplay));

            compositeDisposable.add(disposableChartTime);
        }

        if (timeGroup != null) {
            timeGroup.setOnCheckedChangeListener(this::onTimeGroupChanged);
            // Seeds the period subject with the checked button's period, so a range is produced
            // before any user change.
            timePeriod.onNext(periodForId(timeGroup.getCheckedRadioButtonId()));
        }
    }

    /**
     * Logs the detailed message and shows only the generic error text to the user; returns null as
     * its VoidResult.
     */
    private VoidResult handleShareError(Throwable throwable) {
        final String message = UNABLE_TO_SHARE_REPORT + throwable.getMessage();
        Logger.error(TAG, message);
        showErrorMessage(getString(R.string.errorMsgUnexpected));
        return null;
    }

    /**
     * Header title id used by the info dialog, the screenshot title and both analytics methods;
     * each default of 0 must be overridden before those paths run.
     */
    public int getHeaderTitleResId() {return 0;}
    public int getDialogTitleResId() { return 0;}
    public int getIconResId() { return 0;}

    /**
     * Logs the info analytics event first, then shows the header text with the subclass icon drawn
     * on its left.
     */
    private void showInfoDialog() {
        logInfoAnalytics();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View view = inflater.inflate(R.layout.reports_item_view, null);
        TextView txtReportsView = view.findViewById(R.id.txtReportsView);
        txtReportsView.setText(getHeaderTitleResId());
        txtReportsView.setCompoundDrawablePadding(10);
        txtReportsView.setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0, 0,0);
        new AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert)
                .setView(view)
                .setTitle(getDialogTitleResId())
                .setPositiveButton(getString(R.string.ok), ChartLoadingFragment::cancelDialog)
                .create()
                .show();
    }


    /**
     * Hook called in onResume before bindObservables, so chart settings are in place before any
     * data arrives.
     */
    protected void setupChart() {
    }


    private void onInfoClicked(View view) {
        showInfoDialog();
    }


    private void onShareClicked(ChartTimeRange chartTime, View view) {
        share(chartTime);
    }

    /**
     * Builds a range that ends at the current clock time and covers the given period; the null
     * first argument and the 1 are passed through as they stand.
     */
    private ChartTimeRange createChartTime(Period period) {
        return new ChartTimeRange(null, new DateTime(Clock.Companion.now()), period, 1, zoneMode);
    }

    private void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void initListeners() {
        if (info != null) {
            info.setOnClickListener(this::onInfoClicked);
        }
    }

    /**
     * Called on the main thread for each successful load, after the days label has been updated
     * and the views have been set to NORMAL.
     */
    protected abstract void updateChart(ReportData data);

    /**
     * Order matters: updateReportViews(NORMAL) shows notEnoughData, and updateChart runs last so a
     * subclass can then set that view for the actual data.
     */
    private void onDataLoaded(ReportData data) {
        updateDaysOfData(data);
        updateReportViews(LoadingLayout.LoadingState.NORMAL);
        updateChart(data);
    }

    private void updateDaysOfData(ReportData data) {
        new StringBuilder()
                .append("updateDaysOfData(): Got data for ")
                .append(data.chartTime.getStart())
                .append(" to ")
                .append(data.chartTime.getEnd());

        if (daysOfData != null) {
            // The range length is treated as the required day count, e.g. 14 for TWO_WEEKS.
            final int minDaysRequired = data.chartTime.daysToLoad.getDays();
            // Readings are bucketed by calendar day, so several readings on one date count once:
            // readings at 08:00 and 20:00 on one day plus one on the next day give 2.
            final Set<LocalDate> uniqueReadingDays = new HashSet<>();
            for (GlucoseReading reading : ChartReadingsHelper.getReadings(data.historicGlucoseReadings))
                uniqueReadingDays.add(new DateTime(reading.getTimestamp()).withTimeAtStartOfDay().toLocalDate());

            daysOfData.setText(String.format(getResources().getString(R.string.days_of_data),
                    uniqueReadingDays.size(),
                    minDaysRequired));

            // Example: 10 unique days against 14 required gives dark red, while 14 or more gives
            // dark grey.
            final int color = uniqueReadingDays.size() < minDaysRequired ?
                    getResources().getColor(R.color.red_dark) :
                    Color.DKGRAY;

            daysOfData.setTextColor(color);
            daysOfData.setVisibility(View.VISIBLE);
        }
    }

    private void onDataError(Throwable throwable) {
        Logger.error(TAG, "updating chart: " + throwable.getMessage());
        updateReportViews(LoadingLayout.LoadingState.ERROR);
    }

    /**
     * Emits the new period, which produces a new range and so a new load.
     */
    private void onTimeGroupChanged(RadioGroup radioGroup, int checkedId) {
        timePeriod.onNext(periodForId(checkedId));
    }

    private void trackLoadingDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void onLoadingStarted(ChartTimeRange chartTime) {
        updateReportViews(LoadingLayout.LoadingState.LOADING);
    }

    private static void logDataRequest(ChartTimeRange chartTime) {
        String.format("Requesting data for %s to %s", chartTime.getStart(), chartTime.getEnd());
    }

    private static void logLoadError(Throwable throwable) {
        Logger.error(TAG, "initObservables Error loading chart data: " + throwable.getMessage());
    }

    /**
     * Share is enabled only in NORMAL; daysOfData is hidden in every other state and is shown
     * again only by updateDaysOfData.
     */
    private void updateReportViews(LoadingLayout.LoadingState state) {
        try {
            if (loadingView != null) {
                loadingView.setState(state);
            }
            if (daysOfData != null && state != LoadingLayout.LoadingState.NORMAL) {
                daysOfData.setVisibility(View.GONE);
            }

            if (shareButton != null) {
                shareButton.setEnabled(state == LoadingLayout.LoadingState.NORMAL);
            }

            // Shown in NORMAL here; subclasses decide its final visibility in updateChart, which
            // runs right after this in onDataLoaded.
            if (notEnoughData != null) {
                int visibility = (state == LoadingLayout.LoadingState.NORMAL) ? View.VISIBLE : View.GONE;
                notEnoughData.setVisibility(visibility);
            }
        } catch (Exception exception) {
            Logger.error("ChartLoadingFragment", "Error updateReportViews " + exception.getMessage());
        }
    }

    private void onChartError(Throwable throwable) {
        updateReportViews(LoadingLayout.LoadingState.ERROR);
    }

    /**
     * Load errors are logged and turn the views to ERROR before the stream falls back to an empty
     * source.
     */
    private ObservableSource loadChartData(ChartTimeRange chartTime) {
        // Each load runs on IO and delivers on the main thread; the empty fallback completes
        // without an item, so the outer stream stays alive for the next range or reload.
        return ReportData.load(dataManager, notesManager, chartTime, dataRequest, zoneMode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ChartLoadingFragment::logLoadError)
                .doOnError(this::onChartError)
                .onErrorResumeNext(Observable.empty());
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }


    /**
     * hide() keeps callers from pushing periods, and new subscribers get the latest period
     * replayed.
     */
    protected Observable<Period> getTimePeriodStream() {
        return timePeriod.hide();
    }

    /**
     * Also installed as the loading view's retry action; emitting TRUE makes the latest range load
     * again.
     */
    public void reload() {
        reloadSource.onNext(Boolean.TRUE);
    }

    private void showErrorMessage(String errorMessage) {
        DialogUtils.showAlert(requireContext(), null, errorMessage);
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before listeners are set; subclasses call this first and then look up
        // their own views in the returned root.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        bindViews(rootView);
        initListeners();
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * These subscriptions also sit in compositeDisposable, and disposing an already disposed
     * Disposable does nothing.
     */
    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (disposableDataSource != null && !disposableDataSource.isDisposed()) {
            disposableDataSource.dispose();
            disposableDataSource = null;
        }
        if (disposableChartTime != null && !disposableChartTime.isDisposed()) {
            disposableChartTime.dispose();
            disposableChartTime = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        super.onDetach();
    }

    /**
     * Returns the previous visibility, or GONE without changing anything when the view is null.
     */
    protected int setViewVisibility(View view, int visibility) {
        int original = View.GONE;
        if (view != null) {
            original = view.getVisibility();
            view.setVisibility(visibility);
        }//original won't be visible then
        return original;
    }

    @Override
    public void onPause() {
        // Ends every subscription added since onResume, including loads still in flight.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The new composite must exist before setupChart and bindObservables run, since
        // bindObservables adds its subscriptions to it.
        compositeDisposable = new CompositeDisposable();
        setupChart();
        bindObservables();
    }

    /**
     * Hides the three top controls, forces a layout at the current size, draws the title and then
     * the root below it, and afterwards sets the controls to VISIBLE instead of restoring the
     * values returned by setViewVisibility.
     */
    public Bitmap captureScreenshot() {
        //this is done to not take the top control while capturing bitmap
        setViewVisibility(statsInfoBarView, View.INVISIBLE);
        setViewVisibility(info, View.INVISIBLE);
        setViewVisibility(timeGroup, View.INVISIBLE);

        //measure and layout the rootView with the specified width and height
        int width = rootView.getWidth();
        int height = rootView.getHeight();
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        rootView.measure(measuredWidth, measuredHeight);
        rootView.layout(0, 0, width, height);

        //create a bitmap bigger enough to contain rootview with a Title in the top of it.
        //create the screenshot title
        TextView screenshotTitle = createScreenshotTitle();
        // Example: a 1000 px root and an 80 px title give a 1080 px bitmap, and the root is drawn
        // starting at y = 80.
        Bitmap bitmap = Bitmap.createBitmap(width, height + screenshotTitle.getHeight(), Bitmap.Config.ARGB_8888);

        //draw the bitmap
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first keeps transparent parts of the views from becoming transparent
        // pixels in the shared image.
        canvas.drawColor(Color.WHITE);
        screenshotTitle.draw(canvas);

        canvas.translate(0, screenshotTitle.getHeight());
        rootView.draw(canvas);

        //turn back the possible temporary modifications
        setViewVisibility(timeGroup, View.VISIBLE);
        setViewVisibility(info, View.VISIBLE);
        setViewVisibility(statsInfoBarView, View.VISIBLE);
        return bitmap;
    }

    /**
     * Inflates the title layout twice: the first copy is measured with at most the root width to
     * find its height, and the second is laid out with that height and returned, detached, to be
     * drawn straight onto a canvas.
     */
    protected TextView createScreenshotTitle() {

        // create the LayoutInflater, LayoutInflater is used to create view object and insert them into rootView
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //layout that will be used for the screenshot Title
        View layoutTitle = inflater.inflate(R.layout.screenshot_title, null);
        //put the text into it
        ((TextView) layoutTitle).setText(getHeaderTitleResId());

        //it needs to be set the proper width for the title
        layoutTitle.measure(View.MeasureSpec.makeMeasureSpec(rootView.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //layout of the Title
        View reportTitle = inflater.inflate(R.layout.screenshot_title, null);
        reportTitle.layout(0, 0, rootView.getWidth(), layoutTitle.getMeasuredHeight());
        //now we can fill the title
        ((TextView) reportTitle).setText(getHeaderTitleResId());

        return (TextView) reportTitle;
    }

    /**
     * Logs the share event, then opens a system chooser around the intent built for the given
     * range.
     */
    void share(ChartTimeRange rangeToShare) {
        logShareAnalytics();
        startActivity(Intent.createChooser(createShareIntent(rangeToShare),
                getString(R.string.sendChooserTitle)));
    }

    public void disableShare() {
        if (shareButton != null) {
            shareButton.setEnabled(false);
        }
    }

    /**
     * The listener captures this range, so a later share uses the range of the data on screen.
     */
    public void enableShare(ChartTimeRange chartTime) {
        if (shareButton != null) {
            shareButton.setEnabled(true);
            shareButton.setOnClickListener(v -> onShareClicked(chartTime, v));
        }
    }

    /**
     * Subclasses may override this to supply another range stream; the default maps each period to
     * a range ending now and adds its subscription to compositeDisposable.
     */
    protected Observable<ChartTimeRange> createDataSource() {
        return getTimePeriodStream()
                .map(this::createChartTime)
                .doOnSubscribe(this::addDisposable);
    }

    protected String formatDateRange(ChartTimeRange c) {
        DateTime end = c.getEnd();
        //Subtract a minute so that, if they picked 4/15 - 4/16, it really just shows
        //4/15 - 4/15
        if (end.getHourOfDay() == 0) {
            end = end.minusMillis(DateTimeConstants.MILLIS_PER_MINUTE);
        }
        final DateTime start = c.getStart();
        int startFormatId = R.string.reportHeaderDayOnlyFormat;
        int endFormatId = R.string.reportHeaderFullDateFormat;
        // Format choice: different years use the short-month full format for both ends; different
        // months use short month then short-month full; otherwise the start shows the day only and
        // the end the full date, e.g. 1 to 14 of one month.
        if (end.getYear() != start.getYear()) {
            startFormatId = R.string.reportHeaderShortMonthFullFormat;
            endFormatId = R.string.reportHeaderShortMonthFullFormat;
        } else if (end.getMonthOfYear() != start.getMonthOfYear()) {
            startFormatId = R.string.reportHeaderShortMonthFormat;
            endFormatId = R.string.reportHeaderShortMonthFullFormat;
        } else if (end.getDayOfMonth() == start.getDayOfMonth()) { //one day only
            return FastDateFormat.getInstance(getString(R.string.reportHeaderFullDateFormat), Locale.getDefault())
                    .format(end.toDate());
        }

        final FastDateFormat startFormat =
                FastDateFormat.getInstance(getString(startFormatId), Locale.getDefault());
        final FastDateFormat endFormat =
                FastDateFormat.getInstance(getString(endFormatId), Locale.getDefault());
        // The range format takes the start text first and the end text second.
        return getString(R.string.reportHeaderDateRangeFormat,
                startFormat.format(start.toDate()),
                endFormat.format(end.toDate()));
    }

    /**
     * Compares the resolved header title text with three known titles; any other title logs
     * nothing.
     */
    protected void logInfoAnalytics() {
        if (TextUtils.equals(getString(getHeaderTitleResId()), getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.TimeInTarget_Info.getKey());
        }else if (TextUtils.equals(getString(getHeaderTitleResId()), getString(R.string.gmi_info_title))){
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.GMI_Info.getKey());
        }else if (TextUtils.equals(getString(getHeaderTitleResId()), getString(R.string.sensor_usage_info_title))){
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.SensorUsage_Info.getKey());
        }
    }

    /**
     * Same title matching as logInfoAnalytics, but it sends the share event keys.
     */
    protected void logShareAnalytics(){
        if (TextUtils.equals(getString(getHeaderTitleResId()), getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.TimeInTarget_Share.getKey());
        }else if (TextUtils.equals(getString(getHeaderTitleResId()), getString(R.string.gmi_info_title))){
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.GMI_Share.getKey());
        }else if (TextUtils.equals(getString(getHeaderTitleResId()), getString(R.string.sensor_usage_info_title))){
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.SensorUsage_Share.getKey());
        }
    }
}
