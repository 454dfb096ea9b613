// Stand-in for MPAndroidChart's LineDataSet: the entries of one line and how to draw it; the real
// library is not served here.
package com.github.mikephil.charting.data

import android.graphics.Color

class LineDataSet(val entries: List<Entry>, val label: String) {
    var color: Int = Color.rgb(140, 234, 255)
    var lineWidth: Float = 1f
    var fillColor: Int = Color.rgb(140, 234, 255)
    var fillAlpha: Int = 85

    internal var valuesShown = true
    internal var circlesShown = true
    internal var filled = false

    fun setDrawValues(enabled: Boolean) {
        valuesShown = enabled
    }

    fun setDrawCircles(enabled: Boolean) {
        circlesShown = enabled
    }

    fun setDrawFilled(filled: Boolean) {
        this.filled = filled
    }
}
