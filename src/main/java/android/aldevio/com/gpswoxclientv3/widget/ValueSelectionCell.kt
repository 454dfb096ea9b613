/*
 * A key-value cell inflated from its own layout, with a title label and a subtitle whose text,
 * color and style are set through the setters. Each setter looks its child view up by id at call
 * time instead of caching it.
 */
package android.aldevio.com.gpswoxclientv3.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.smartgpsclient.ctracspv39.R

class ValueSelectionCell @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Passing this as the root attaches the inflated views directly under the cell.
        FrameLayout.inflate(context, R.layout.cell_key_value_selection, this)
    }

    fun setSubTitle(value: String) {
        findViewById<TextView>(R.id.tvObjectName).text = value
    }

    fun setTitle(value: String) {
        findViewById<TextView>(R.id.lblObject).text = value
    }

    fun setTitleColor(@ColorRes color: Int) {
        // Takes a color resource id and resolves it to a color through the view's context.
        findViewById<TextView>(R.id.lblObject).setTextColor(ContextCompat.getColor(context, color))
    }

    fun setTitleTypeFaceStyle(style: Int) {
        // A null typeface keeps the default family, so only the style, such as bold, changes.
        findViewById<TextView>(R.id.lblObject).setTypeface(null, style)
    }

    fun setSubTitleTypeFaceStyle(style: Int) {
        findViewById<TextView>(R.id.tvObjectName).setTypeface(null, style)
    }
}
