// Stand-in for Android Material Color Picker Dialog's ColorPickerCallback
// (com.pes.androidmaterialcolorpickerdialog): told the colour picked; the real library is not served here.
package com.pes.androidmaterialcolorpickerdialog

interface ColorPickerCallback {
    fun onColorChosen(color: Int)
}
