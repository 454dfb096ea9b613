package android.aldevio.com.gpswoxclientv3.utils.custom_props

import android.content.Context
import android.util.AttributeSet
import android.util.Log

import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner that fires onItemSelected on the same item selection.
 */
class SameSelectionSpinner : AppCompatSpinner {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun setSelection(position: Int, animate: Boolean) {
        // Must be read before calling super, which changes selectedItemPosition.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position, animate)
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (onItemSelectedListener != null) {
                // For a repeated selection the listener gets the current selectedView and
                // selectedItemId, so it sees the same arguments a real change would pass.
                onItemSelectedListener?.onItemSelected(
                    this,
                    selectedView,
                    position,
                    selectedItemId
                )
            } else {
                // A repeated selection with no listener is only logged and never throws.
                Log.e(TAG, "setSelection: getOnItemSelectedListener() == null")
            }
        }
    }

    override fun setSelection(position: Int) {
        // Same rule as the two-argument overload: compare before super changes the position.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position)
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (onItemSelectedListener != null) {
                onItemSelectedListener?.onItemSelected(
                    this,
                    selectedView,
                    position,
                    selectedItemId
                )
            } else {
                Log.e(TAG, "setSelection: getOnItemSelectedListener() == null")
            }
        }
    }

    companion object {
        private val TAG = SameSelectionSpinner::class.java.simpleName
    }
}
