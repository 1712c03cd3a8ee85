/*
 * Base for report screens: it turns a chosen time period into a chart time range, asks the
 * subclass for chart data for that range, and hands the results back to the subclass to draw.
 * Around that it manages the loading state, the date header, the share button and an info dialog.
 * Each period pushed into timePeriod is mapped to a ChartTimeRange ending now. That range is
 * combined with reloadSource, passed through view updates on the main thread, and flatMapped into
 * createChartDataSource, with results ending in renderChart. onResume builds a fresh
 * CompositeDisposable and subscribes, and onPause disposes it, so views bound in onViewCreated are
 * in place before any emission reaches them.
 */
package com.renlalio.trident.app.stats;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import binding.TextViewSetter;

import common.VoidResult;

import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.database.DataManager;
import com.renlalio.trident.app.services.ServiceDirectory;
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys;
import com.renlalio.trident.app.ui.stats.util.ReportShareHelper;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.Clock;
import com.renlalio.trident.app.util.Toaster;
import com.renlalio.trident.app.util.ViewUtils;
import com.renlalio.trident.app.views.charts.ChartOptions;
import com.renlalio.trident.app.views.charts.ChartPoint;
import com.renlalio.trident.app.views.charts.ChartResult;
import com.renlalio.trident.app.views.charts.ChartSeries;
import com.renlalio.trident.app.views.charts.DaysOfDataInfo;
import com.freestylelibre3.app.nl.R;

import formatting.GraphFormatter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Locale;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Period;

/**
 * Subclasses supply the layout, the data source and the renderer. The four resource-id getters
 * return 0 unless overridden, and the info dialog, the share path and both analytics loggers pass
 * their values to getString or setText.
 */
public abstract class LLReportFragment extends AbbottBaseFragment {

    private static final String TAG = LLReportFragment.class.getName();

    private static final Period NO_TIME = Period.days(0);
    /**
     * Protected so subclasses can use it; periodForTimeButton also falls back to it for any
     * unknown button id.
     */
    protected static final Period ONE_DAY = Period.days(1);
    private static final Period ONE_WEEK = Period.days(7);
    private static final Period TWO_WEEKS = Period.days(14);
    private static final Period THIRTY_DAYS = Period.days(30);
    private static final Period NINETY_DAYS = Period.days(90);

    private LoadingLayout loadingView;
    protected ImageButton back;
    protected ImageButton forward;
    private View dateBar;
    private TextView dateDisplay;
    protected TextView targetRange;
    private RadioGroup timeGroup;
    private TextView daysOfData;
    protected ImageView shareButton;
    protected LinearLayout statsTimeBar;
    private View statsInfoBarView;
    protected TextView notEnoughData;
    protected TextView chartSummary;
    ImageView info;
    protected DataManager dataManager;
    protected GraphFormatter gf;
    private View rootView;
    /**
     * Holds the composed chart pipeline built in subscribeToData; it is reassigned on every
     * resume.
     */
    private Observable<ChartResult> mDataSource;

    /**
     * The constructor seeds this with the construction time, and as a BehaviorSubject it replays
     * the latest date to any later subscriber. It is only written here and is protected so
     * subclasses can read it.
     */
    protected final BehaviorSubject<DateTime> currentDate = BehaviorSubject.create();
    /**
     * Starts empty, so the pipeline emits nothing until subscribeToData pushes the checked
     * button's period or a subclass overrides getDataSourceObservable.
     */
    private final BehaviorSubject<Period> timePeriod = BehaviorSubject.create();
    /**
     * Seeded with true so combineLatest already has a value from this side. Each later onNext
     * re-emits the latest range and so triggers a fresh load.
     */
    private final BehaviorSubject<Boolean> reloadSource = BehaviorSubject.createDefault(true);

    /**
     * Recreated in every onResume, because a disposed CompositeDisposable immediately disposes
     * anything added to it afterwards.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Both single disposables are also added to compositeDisposable; disposing them again in
     * onDestroy does no harm, since dispose is idempotent.
     */
    private Disposable disposableDataSource;
    private Disposable disposableChartTime;

    public LLReportFragment() {
        setCurrentDate(new DateTime());
        this.dataManager = DataManager.Companion.getInstance();
        this.gf = new GraphFormatter();
    }

    public int getTitleResId() {
        return 0;
    }

    public int getMessageResId() {
        return 0;
    }

    public int getHeaderResId() {
        return 0;
    }

    public int getIconResId() {
        return 0;
    }

    protected abstract int getLayoutResId();

    protected void onPrepare() {}
    protected abstract Observable<ChartResult<ChartSeries<ChartPoint>, ChartOptions>> createChartDataSource(ChartTimeRange chartTimeRange);
    protected abstract void renderChart(ChartResult<ChartSeries<ChartPoint>, ChartOptions> result);

    /**
     * Any id without a case, including the -1 that getCheckedRadioButtonId returns when no button
     * is checked, maps to ONE_DAY.
     */
    private static Period periodForTimeButton(int buttonId) {
        switch (buttonId) {
            case R.id.time7: {
                return ONE_WEEK;
            }
            case R.id.time14: {
                return TWO_WEEKS;
            }
            case R.id.time30: {
                return THIRTY_DAYS;
            }
            case R.id.time90: {
                return NINETY_DAYS;
            }
            default: {
                return ONE_DAY;
            }
        }
    }

    private String getHeaderText() {
        return this.getString(this.getHeaderResId());
    }

    /**
     * Calls captureReport synchronously, so the bitmap reflects the views at the moment of the
     * share click; onShareError is handed over as the failure callback.
     */
    private Intent createShareIntent(ChartTimeRange dataRange) {
        return ReportShareHelper.Companion
            .getInstance()
            .createShareIntent(
                this.getActivity().getApplicationContext(),
                this.captureReport(),
                this.getHeaderText(),
                this.formatDateRange(dataRange),
                this::onShareError
            );
    }

    /**
     * rangeModel is cold and subscribed twice, once for chart data and once for the date header.
     * Each subscription therefore maps periods separately and builds its own ChartTimeRange from
     * Clock now.
     */
    private void subscribeToData() {
        // combineLatest waits until both sources have emitted, and selectRequest drops the
        // Boolean. Switching to the main thread means the doOnNext view updates below run on the
        // UI thread.
        final Observable<ChartTimeRange> rangeModel = Observable
            .combineLatest(this.reloadSource, this.getDataSourceObservable().doOnSubscribe(this::trackReloadDisposable), LLReportFragment::selectRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(this::trackChartDisposable);
        // Retry re-emits on reloadSource, which re-delivers the latest range for a new load.
        if (null != this.loadingView) {
            this.loadingView.setRetryAction(this::requestReload);
        }
        // Order per range: show loading, log, arm the share button with this range, then move to
        // computation for the load. flatMap subscribes to each new range's source without
        // cancelling earlier ones.
        this.disposableDataSource = (this.mDataSource = rangeModel
            .doOnNext(this::showLoading)
            .doOnNext(LLReportFragment::logDataRequest)
            .doOnNext(this::enableShareButton)
            .observeOn(Schedulers.computation())
            .flatMap(this::loadChartData))
            .subscribe(
                this::onChartLoaded,
                this::onChartError
            );
        // Registered so that onPause tears the pipeline down.
        this.compositeDisposable.add(this.disposableDataSource);
        if (null != this.dateDisplay) {
            this.dateDisplay.setTypeface(
                Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf")
            );
            this.dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_size_report_header));
            // Each emitted range is formatted with formatDateRange and written into the header
            // view.
            this.disposableChartTime = rangeModel
                .map(this::formatDateRange)
                .subscribe(TextViewSetter.forView(this.dateDisplay));
            this.compositeDisposable.add(this.disposableChartTime);
        }

        // The listener is attached before the initial push so later taps also reach timePeriod. On
        // a later resume the subject already holds a period, so new subscribers receive the
        // replayed one and then this one.
        if (null != this.timeGroup) {
            this.timeGroup.setOnCheckedChangeListener(this::onTimeGroupChanged);
            this.timePeriod.onNext(
                periodForTimeButton(
                    this.timeGroup.getCheckedRadioButtonId()
                )
            );
        }
    }

    /**
     * Only the range matters; the reload value exists solely to make combineLatest emit again.
     */
    private static ChartTimeRange selectRequest(Boolean reload, ChartTimeRange model) {
        return model;
    }

    /**
     * Ids missing from a subclass layout leave their field null, which is why setLoadingState, the
     * share helpers and others check for null before use.
     */
    private void bindViews(View view) {
        if (view != null) {
            this.back = view.findViewById(R.id.back_button);
            this.forward = view.findViewById(R.id.forward_button);
            this.dateBar = view.findViewById(R.id.bar_graph_date_bar);
            this.dateDisplay = view.findViewById(R.id.date_header);
            this.timeGroup = view.findViewById(R.id.time_group);
            this.daysOfData = view.findViewById(R.id.days_of_data);
            this.loadingView = view.findViewById(R.id.chartLoadingView);
            this.shareButton = view.findViewById(R.id.share);
            this.statsTimeBar = view.findViewById(R.id.bar_graph_stats_time_bar);
            this.statsInfoBarView = view.findViewById(R.id.bar_graph_stats_share_and_info_bar);
            this.notEnoughData = view.findViewById(R.id.bar_graph_no_data_dashboard);
            this.chartSummary = view.findViewById(R.id.bar_graph_chart_summary);
            this.info = view.findViewById(R.id.info);
            this.targetRange = view.findViewById(R.id.graph_glucose_target_range);
        }
    }

    /**
     * dataRange is the range captured when enableShareButton last set this listener.
     */
    private void onShareClicked(View view, ChartTimeRange dataRange) {
        this.shareReport(dataRange);
    }

    @SuppressLint("CheckResult")
    private static void logDataRequest(ChartTimeRange model) {
        String.format("Requesting data for %s to %s", model.getStart(), model.getEnd());
    }

    /**
     * Builds a range ending at the current clock time covering the given period, in local zone
     * mode.
     */
    private static ChartTimeRange buildChartRequest(Period period) {
        return new ChartTimeRange(null, new DateTime(Clock.Companion.now()), period, 1, ZoneMode.LOCAL);
    }

    /**
     * Logs, shows the generic error toast and returns null as the VoidResult the share helper
     * expects.
     */
    private VoidResult onShareError(Throwable e) {
        String message = "Unable to share report" + e.getMessage();
        Logger.error(TAG, message);
        this.showToast(getString(R.string.errorMsgUnexpected));
        return null;
    }

    private void onInfoClicked(View view) {
        this.showInfoDialog();
    }

    /**
     * Receives only errors that reach the outer pipeline, because per-range load errors are
     * swallowed in loadChartData. After this the subscription is finished until the next onResume.
     */
    private void onChartError(Throwable e) {
        String message = "Error updating chart: " + e.getMessage();
        Logger.error(TAG, message);
        this.setLoadingState(LoadingLayout.LoadingState.ERROR);
    }

    @SuppressLint("CheckResult")
    private void onTimeGroupChanged(RadioGroup radioGroup, int buttonId) {
        this.timePeriod.onNext(periodForTimeButton(buttonId));
    }

    /**
     * Both tracking hooks add the inner subscriptions to the same composite, so onPause disposes
     * them with the rest.
     */
    private void trackReloadDisposable(Disposable disposable) {
        this.compositeDisposable.add(disposable);
    }

    private void trackChartDisposable(Disposable disposable) {
        this.compositeDisposable.add(disposable);
    }

    private void showLoading(ChartTimeRange timeRange) {
        this.setLoadingState(LoadingLayout.LoadingState.LOADING);
    }

    /**
     * After this runs, onErrorResumeNext completes the failed range's source empty, so the outer
     * pipeline stays alive for the next range.
     */
    private void onChartLoadError(Throwable error) {
        String message = "Error loading chart data: " + error.getMessage();
        Logger.error(TAG, message);
        this.setLoadingState(LoadingLayout.LoadingState.ERROR);
    }

    /**
     * Each range's source is subscribed on computation and delivered on the main thread, so
     * onChartLoaded and renderChart touch views on the UI thread.
     */
    private ObservableSource loadChartData(final ChartTimeRange timeRange) {
        return this.createChartDataSource(timeRange)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(this::onChartLoadError)
            .onErrorResumeNext(Observable.empty());
    }

    /**
     * NORMAL re-enables the share button, and updateChart then disables it again when the result
     * has no data, so this order decides the button's final state.
     */
    private void onChartLoaded(ChartResult<ChartSeries<ChartPoint>, ChartOptions> result) {
        this.showDaysOfData(result);
        this.setLoadingState(LoadingLayout.LoadingState.NORMAL);
        this.updateChart(result);
    }

    private static void cancelDialog(DialogInterface dialog, int button) {
        dialog.cancel();
    }

    /**
     * daysOfData is not null-checked here. If info is not a DaysOfDataInfo, the view stays as
     * setLoadingState left it, which is GONE after any loading state.
     */
    private void showDaysOfData(ChartResult<ChartSeries<ChartPoint>, ChartOptions> result) {
        if (result.getInfo() instanceof DaysOfDataInfo) {
            DaysOfDataInfo daysOfDataInfo = (DaysOfDataInfo) result.getInfo();
            this.daysOfData.setText(daysOfDataInfo.getText());
            this.daysOfData.setTextColor(daysOfDataInfo.getColor());
            this.daysOfData.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        if (null != this.info) {
            this.info.setOnClickListener(this::onInfoClicked);
        }
    }

    /**
     * Only NORMAL enables sharing; LOADING and ERROR disable it and hide the days-of-data and
     * not-enough-data views. Any exception while touching views is logged and swallowed.
     */
    private void setLoadingState(LoadingLayout.LoadingState state) {
        try {
            if (null != this.loadingView) {
                this.loadingView.setState(state);
            }

            if (null != this.daysOfData && state != LoadingLayout.LoadingState.NORMAL) {
                this.daysOfData.setVisibility(View.GONE);
            }

            if (null != this.shareButton) {
                this.shareButton.setEnabled(state == LoadingLayout.LoadingState.NORMAL);
            }

            if (null != this.notEnoughData && state != LoadingLayout.LoadingState.NORMAL) {
                this.notEnoughData.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error("LLReportFragment", "Error updateReportViews " + e.getMessage());
        }
    }

    /**
     * hide() keeps callers from casting the stream back to the subject and pushing periods
     * themselves.
     */
    protected Observable<Period> getTimePeriodObservable() {
        return this.timePeriod.hide();
    }

    private void showToast(String message) {
        Toaster.show(this.getContext(), null, message);
    }

    public void requestReload() {
        this.reloadSource.onNext(true);
    }

    @SuppressWarnings("SameParameterValue")
    public void setCurrentDate(DateTime dateTime) {
        String.format("Setting currentDate to %s", dateTime);
        this.currentDate.onNext(dateTime);
    }

    /**
     * The analytics event is sent before the intent is built. Any exception, including one from
     * captureReport or a missing activity, ends in a log entry and the generic error toast.
     */
    void shareReport(ChartTimeRange dataRange) {
        try {
            logShareEvent();
            final Intent shareChooserIntent = Intent.createChooser(
                this.createShareIntent(dataRange),
                this.getString(R.string.sendChooserTitle)
            );
            this.startActivity(shareChooserIntent);
        } catch (Exception e) {
            final String message = "Error shareReport " + e.getMessage();
            Logger.error(TAG, message);
            this.showToast(getString(R.string.errorMsgUnexpected));
        }
    }

    /**
     * Inflates the title row with the subclass icon on its left, then shows it with the subclass
     * message; OK simply cancels the dialog.
     */
    void showInfoDialog() {
        logInfoEvent();

        final View view = LayoutInflater.from(this.requireContext()).inflate(R.layout.reports_item_view, null);
        final TextView reportsView =  view.findViewById(R.id.txtReportsView);
        reportsView.setText(this.getTitleResId());
        reportsView.setCompoundDrawablePadding(10);
        reportsView.setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0,0,0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(
            this.requireContext(),
            R.style.Abbott_Dialog_Alert
        )
            .setView(view)
            .setMessage(this.getMessageResId())
            .setPositiveButton(this.getString(R.string.ok), LLReportFragment::cancelDialog);

        builder.create().show();
    }

    /**
     * Returns the previous visibility, or GONE when the view is null, so a caller could restore
     * it.
     */
    protected int setViewVisibility(View screenView, int visibility) {
        int originalState = View.GONE;
        if (screenView != null) {
            originalState = screenView.getVisibility();
            screenView.setVisibility(visibility);

        }
        return originalState;
    }

    /**
     * Resolves the subclass title and compares the text with four known info titles. Any other
     * title sends no info event.
     */
    protected void logInfoEvent() {
        if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.daily_patterns_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.DailyPatterns_Info.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.low_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.LowGlucoseEvents_Info.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.average_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.AverageGlucose_Info.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.daily_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.DailyGraph_Info.getKey());
        }
    }

    /**
     * Same text-matching scheme as logInfoEvent, over seven known titles; an unmatched title sends
     * nothing.
     */
    protected void logShareEvent() {
        if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.daily_patterns_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.DailyPatterns_Share.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.TimeInTarget_Share.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.low_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.LowGlucoseEvents_Share.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.average_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.AverageGlucose_Share.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.daily_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.DailyGraph_Share.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.gmi_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.GMI_Share.getKey());
        }

        else if (TextUtils.equals(this.getString(getTitleResId()), this.getString(R.string.sensor_usage_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.SensorUsage_Share.getKey());
        }
    }

    /**
     * The subclass always renders first. A null data payload then disables sharing and shows the
     * not-enough-data view; otherwise that view is hidden.
     */
    protected void updateChart(ChartResult<ChartSeries<ChartPoint>, ChartOptions> result) {
        this.renderChart(result);
        if (null == result.getData()) {
            this.disableShareButton();
            ViewUtils.show(this.notEnoughData);
        }
        else {
            ViewUtils.hide(this.notEnoughData);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);

        this.rootView = layoutInflater.inflate(this.getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != this.disposableDataSource && !this.disposableDataSource.isDisposed()) {
            this.disposableDataSource.dispose();
            this.disposableDataSource = null;
        }

        if (null != this.disposableChartTime && !this.disposableChartTime.isDisposed()) {
            this.disposableChartTime.dispose();
            this.disposableChartTime = null;
        }
    }

    @Override
    public void onDetach() {
        if(null != this.compositeDisposable) {
            this.compositeDisposable.dispose();
        }

        super.onDetach();
    }

    @Override
    public void onPause() {
        if(null != this.compositeDisposable) {
            this.compositeDisposable.dispose();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.compositeDisposable = new CompositeDisposable();
        this.onPrepare();
        this.subscribeToData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.bindViews(view);
        this.initListeners();
    }

    /**
     * Hides the share/info bar, the time selector and the info icon, re-lays out the root view at
     * its current size and draws it below a title into one white bitmap. Afterwards all three are
     * set to VISIBLE, whatever their earlier state.
     */
    public Bitmap captureReport() {
        setViewVisibility(statsInfoBarView, View.INVISIBLE);
        setViewVisibility(timeGroup, View.INVISIBLE);
        setViewVisibility(info, View.INVISIBLE);

        final int width = this.rootView.getWidth();
        final int height = this.rootView.getHeight();
        final int measureWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        final int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        this.rootView.measure(measureWidth, measuredHeight);
        this.rootView.layout(0, 0, width, height);

        final TextView screenshotTitle = this.createScreenshotTitle();

        // The bitmap is root height plus title height. For example, a 1080x1600 root with a 120 px
        // title gives 1080x1720, with the root drawn from y=120. A root not yet laid out has width
        // 0, and createBitmap rejects a zero size with an exception.
        final Bitmap merged = Bitmap.createBitmap(width, height + screenshotTitle.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas mergedCanvas = new Canvas(merged);
        mergedCanvas.drawColor(Color.WHITE);
        screenshotTitle.draw(mergedCanvas);
        mergedCanvas.translate(0, screenshotTitle.getHeight());
        this.rootView.draw(mergedCanvas);

        setViewVisibility(timeGroup, View.VISIBLE);
        setViewVisibility(statsInfoBarView, View.VISIBLE);
        setViewVisibility(info, View.VISIBLE);

        return merged;
    }

    /**
     * The first inflation is measured with the root width as a limit, only to learn the wrapped
     * title height. The second is laid out at the full root width and that height, then given the
     * text and returned for drawing.
     */
    protected TextView createScreenshotTitle() {
        final Activity activity = this.getActivity();
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final TextView measuredTitle = (TextView) inflater.inflate(R.layout.screenshot_title, null);
        measuredTitle.setText(this.getTitleResId());
        measuredTitle.measure(
            View.MeasureSpec.makeMeasureSpec(this.rootView.getWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        final TextView titleWithSize = (TextView) inflater.inflate(R.layout.screenshot_title, null);
        titleWithSize.layout(0, 0,
            this.rootView.getWidth(),
            measuredTitle.getMeasuredHeight()
        );
        titleWithSize.setText(this.getTitleResId());
        return titleWithSize;
    }

    public void disableShareButton() {
        if (null == this.shareButton) {
            return;
        }

        this.shareButton.setEnabled(false);
    }

    /**
     * Replaces the click listener on every range emission, so a share always uses the most recent
     * range; exceptions here are swallowed.
     */
    public void enableShareButton(ChartTimeRange timeRange) {
        try {
            if(null == this.shareButton) {
                return;
            }
            this.shareButton.setEnabled(true);
            this.shareButton.setOnClickListener(v -> onShareClicked(v, timeRange));
        } catch (Exception e) {
            final String message = "Error enableShareButton " + e.getMessage();
        }
    }

    /**
     * Subclasses may override this to drive the pipeline from another source; the default maps
     * each period to a range ending now.
     */
    protected Observable<ChartTimeRange> getDataSourceObservable() {
        return this.getTimePeriodObservable()
            .map(LLReportFragment::buildChartRequest);
    }

    protected String formatDateRange(ChartTimeRange dataRange) {
        // minus minute so graph that spans to next day's "00:00:00.000" is considered the earlier day
        DateTime endTime = dataRange.getEnd();
        // Checks only the hour, so any end time in the 00:xx hour moves back a minute. 00:00 on
        // Mar 10 becomes 23:59 on Mar 9, while 00:30 stays on the same day.
        if (endTime.getHourOfDay() == 0) {
            endTime = endTime.minusMillis(DateTimeConstants.MILLIS_PER_MINUTE);
        }
        final DateTime startTime = dataRange.getStart();
        @StringRes int fromFormat = R.string.reportHeaderDayOnlyFormat;
        @StringRes int toFormat = R.string.reportHeaderFullDateFormat;
        // With the end adjusted, Mar 3 to Mar 10 00:00 keeps the day-only start format, Jan 28 to
        // Feb 4 uses short-month formats, and a range across years uses the full short-month
        // format on both sides.
        if (endTime.getYear() != startTime.getYear()) {
            fromFormat = R.string.reportHeaderShortMonthFullFormat;
            toFormat = R.string.reportHeaderShortMonthFullFormat;

        } else if (endTime.getMonthOfYear() != startTime.getMonthOfYear()) {
            fromFormat = R.string.reportHeaderShortMonthFormat;
            toFormat = R.string.reportHeaderShortMonthFullFormat;

        } else if (endTime.getDayOfMonth() == startTime.getDayOfMonth()) {
            return FastDateFormat
                .getInstance(this.getString(R.string.reportHeaderFullDateFormat), Locale.getDefault())
                .format(endTime.toDate());
        }
        final FastDateFormat fromFormatter = FastDateFormat.getInstance(
            this.getString(fromFormat), Locale.getDefault()
        );
        final FastDateFormat toFormatter = FastDateFormat.getInstance(
            this.getString(toFormat), Locale.getDefault()
        );
        return this.getString(R.string.reportHeaderDateRangeFormat, fromFormatter.format(startTime.toDate()), toFormatter.format(endTime.toDate()));
    }
}
