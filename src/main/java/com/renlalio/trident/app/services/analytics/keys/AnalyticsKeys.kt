/*
 * Names of the analytics events sent by the app.
 */
package com.renlalio.trident.app.services.analytics.keys

object AnalyticsKeys {
    /** Info button taps on the report screens. */
    enum class ReportsInfo(val key: String) {
        TimeInTarget_Info("reports_time_in_target_info"),
        GMI_Info("reports_gmi_info"),
        SensorUsage_Info("reports_sensor_usage_info"),
        DailyPatterns_Info("reports_daily_patterns_info"),
        LowGlucoseEvents_Info("reports_low_glucose_events_info"),
        AverageGlucose_Info("reports_average_glucose_info"),
        DailyGraph_Info("reports_daily_graph_info"),
    }

    /** Share button taps on the report screens. */
    enum class ReportsShare(val key: String) {
        TimeInTarget_Share("reports_time_in_target_share"),
        GMI_Share("reports_gmi_share"),
        SensorUsage_Share("reports_sensor_usage_share"),
        DailyPatterns_Share("reports_daily_patterns_share"),
        LowGlucoseEvents_Share("reports_low_glucose_events_share"),
        AverageGlucose_Share("reports_average_glucose_share"),
        DailyGraph_Share("reports_daily_graph_share"),
    }
}
