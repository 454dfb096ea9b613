// Stand-in for MPAndroidChart's YAxis: how many value labels to show; the real library is not served here.
package com.github.mikephil.charting.components

class YAxis : AxisBase() {
    internal var labels = 6

    /** The labels are always spread evenly from the lowest to the highest value, so force is kept only for the signature. */
    fun setLabelCount(count: Int, @Suppress("UNUSED_PARAMETER") force: Boolean) {
        labels = count.coerceIn(2, 25)
    }
}
