/*
 * A ListView that claims every touch for itself and, while it shows any rows, asks its ancestors
 * not to intercept, so gestures scroll the list.
 */
package android.aldevio.com.gpswoxclientv3.utils.custom_props

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsListView
import android.widget.ListView

class BottomSheetListView(context: Context, attrs: AttributeSet) : ListView(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true sends every gesture, including ones aimed at rows, to onTouchEvent below.
        return true
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // An empty list leaves ancestors free to intercept.
        if (canScrollVertically(this)) parent.requestDisallowInterceptTouchEvent(true)

        return super.onTouchEvent(ev)
    }

    private fun canScrollVertically(listView: AbsListView?): Boolean {
        listView?.apply {
            if (childCount > 0) {
                // any non-empty list is treated as scrollable
                return true
            }
        }
        return false
    }
}
