/*
 * Average glucose: one column per 3-hour slot of the day, the mean mg/dL of the range's readings
 * in that slot.
 */
package com.renlalio.trident.app.stats

import com.freestylelibre3.app.nl.R
import com.github.mikephil.charting.data.BarEntry
import com.renlalio.trident.app.ui.stats.DataRequest
import com.renlalio.trident.app.ui.stats.ReportData
import org.joda.time.DateTime

class AverageGlucoseFragment : ColumnChartFragment(DataRequest.READINGS) {
    override fun getTitleResId() = R.string.average_glucose_info_title
    override fun getHeaderTitleResId() = R.string.average_glucose_info_title
    override fun getDialogTitleResId() = R.string.average_glucose_dialog_title
    override fun getIconResId() = R.drawable.ic_average_glucose

    override fun createChartEntries(data: ReportData): List<BarEntry> {
        val bySlot = data.historicGlucoseReadings.groupBy { DateTime(it.timestamp).hourOfDay / 3 }
        return (0 until 8).map { slot -> BarEntry(slot.toFloat(), bySlot[slot]?.map { it.mgdl }?.average()?.toFloat() ?: 0f) }
    }
}
