// Stand-in for MPAndroidChart's AxisBase: the label and grid colours of an axis; the real library
// is not served here.
package com.github.mikephil.charting.components

import android.graphics.Color

open class AxisBase {
    var textColor: Int = Color.BLACK
    internal var gridLineColor: Int = Color.GRAY

    fun setGridColor(color: Int) {
        gridLineColor = color
    }
}
