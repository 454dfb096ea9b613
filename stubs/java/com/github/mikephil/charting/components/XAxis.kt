// Stand-in for MPAndroidChart's XAxis: where the x labels go; the real library is not served here.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {
    var position: XAxisPosition = XAxisPosition.TOP

    enum class XAxisPosition { TOP, BOTTOM }
}
