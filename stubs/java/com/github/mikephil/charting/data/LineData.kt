// Stand-in for MPAndroidChart's LineData (v2 form): the x labels and the line data sets; the real
// library is not served here.
package com.github.mikephil.charting.data

class LineData(val xVals: List<String>, dataSet: LineDataSet) {
    val dataSets: List<LineDataSet> = listOf(dataSet)
}
