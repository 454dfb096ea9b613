// Stand-in for Android Material Color Picker Dialog's ColorPicker
// (com.pes.androidmaterialcolorpickerdialog): a dialog with red, green and blue sliders and a preview
// that returns the chosen opaque colour; the real library is not served here.
package com.pes.androidmaterialcolorpickerdialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

class ColorPicker(
    activity: Activity,
    private var red: Int,
    private var green: Int,
    private var blue: Int
) : Dialog(activity) {

    private var callback: ColorPickerCallback? = null
    private var autoClose = false

    /** Closes the dialog once a colour has been chosen. */
    fun enableAutoClose() {
        autoClose = true
    }

    fun setCallback(listener: ColorPickerCallback) {
        callback = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val padding = (16 * density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)

        val preview = TextView(context)
        preview.setHeight((64 * density).toInt())
        preview.gravity = android.view.Gravity.CENTER
        root.addView(preview)

        fun showColor() {
            val color = Color.rgb(red, green, blue)
            preview.setBackgroundColor(color)
            // The hex code shows only as read-only text on the preview. The real dialog also has a
            // field where a hex code can be typed to set the colour.
            preview.text = String.format("#%02X%02X%02X", red, green, blue)
            preview.setTextColor(if (red + green + blue > 384) Color.BLACK else Color.WHITE)
        }

        fun addSlider(start: Int, onChange: (Int) -> Unit) {
            val slider = SeekBar(context)
            slider.max = 255
            slider.progress = start
            slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    onChange(progress)
                    showColor()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
            root.addView(slider)
        }
        addSlider(red) { red = it }
        addSlider(green) { green = it }
        addSlider(blue) { blue = it }
        showColor()

        val select = Button(context)
        select.setText(android.R.string.ok)
        select.setOnClickListener {
            callback?.onColorChosen(Color.rgb(red, green, blue))
            if (autoClose) dismiss()
        }
        root.addView(select)
        setContentView(root)
    }
}
