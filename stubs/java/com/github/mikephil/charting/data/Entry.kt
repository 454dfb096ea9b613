// Stand-in for MPAndroidChart's Entry (v2 form): a value at an x index; the real library is not served here.
package com.github.mikephil.charting.data

class Entry(val value: Float, val xIndex: Int)
