package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.content.res.ColorStateList
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.hovrcarpool.hovrandroid.base.BaseRecyclerAdapter

import com.smartgpsclient.ctracspv39.R

/**
 * Shows the device commands as press-and-hold buttons; fireCommandEvent is invoked only after a
 * button is held for the full TOTAL_TIME.
 */
class GprsCommandsAdapter(val fireCommandEvent: (DeviceCommandsResponse) -> Unit) : BaseRecyclerAdapter<DeviceCommandsResponse>() {

    /**
     * Each row's running timer, kept by its row view, so a hold on one row never replaces or
     * cancels the timer of another.
     */
    private val countdownTimers = HashMap<View?, CountDownTimer>()

    /**
     * This function populates the item with data and sets listeners.
     * @param itemView is a View after inflating the layout.
     * @param item is the data item shown in this view.
     * @param position is the position of the item in the data set.
     */
    override fun populateItem(itemView: View, item: DeviceCommandsResponse, position: Int) {
        itemView.findViewById<TextView>(R.id.tvCommandName).text = item.title
        //SET IMAGE AND COLOR
        itemView.findViewById<FloatingActionButton>(R.id.fabFireCommand).setImageResource(getImageByType(item.type))
        itemView.findViewById<FloatingActionButton>(R.id.fabFireCommand).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, getColorByType(item.type)))
        //SET PROGRESS BAR STATUS
        itemView.findViewById<ProgressBar>(R.id.pbFireCommand).max = TOTAL_TIME.toInt()
        DrawableCompat.setTint(itemView.findViewById<ProgressBar>(R.id.pbFireCommand).progressDrawable, ContextCompat.getColor(itemView.context, getProgressColorByType(item.type)))
        //SET TOUCH LISTENER
        itemView.findViewById<FloatingActionButton>(R.id.fabFireCommand).setOnTouchListener { view, motionEvent ->
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Pressing starts the countdown and shows the progress bar; releasing before
                    // TOTAL_TIME cancels it, so the command is not fired.
                    startCommand(itemView, item)
                }

                // An ACTION_CANCEL (for example when the list scrolls) resets like a release.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    resetCommand(itemView)
                }
            }
            // Returning true consumes the whole gesture, so the FAB's own click handling never
            // runs.
            return@setOnTouchListener true
        }
    }

    @DrawableRes
    private fun getImageByType(type: String): Int {
        // Types other than "engineStop" and "engineResume" fall back to the generic arrow icon.
        return when (type) {
            "engineStop" -> R.drawable.ic_baseline_lock_24
            "engineResume" -> R.drawable.ic_baseline_lock_open_24
            else -> R.drawable.ic_baseline_arrow_forward_24
        }
    }

    @ColorRes
    private fun getColorByType(type: String): Int {
        return when (type) {
            "engineStop" -> R.color.material_red900
            "engineResume" -> R.color.material_green900
            else -> R.color.material_orange600
        }
    }

    @ColorRes
    private fun getProgressColorByType(type: String): Int {
        return when (type) {
            "engineStop" -> R.color.material_red600
            "engineResume" -> R.color.material_green600
            else -> R.color.material_orange900
        }
    }

    internal fun resetCommand(itemView: View?) {
        countdownTimers.remove(itemView)?.cancel()
        itemView?.findViewById<ProgressBar>(R.id.pbFireCommand)?.visibility = View.INVISIBLE
        itemView?.findViewById<ProgressBar>(R.id.pbFireCommand)?.progress = 0
    }

    private fun startCommand(itemView: View?, item: DeviceCommandsResponse) {
        val pb = itemView?.findViewById<ProgressBar>(R.id.pbFireCommand)
        pb?.let {
            it.visibility = View.VISIBLE
            // The command fires once the button has been held for TOTAL_TIME
            countdownTimers[itemView] = object : CountDownTimer(TOTAL_TIME, 1) {
                override fun onTick(millisUntilFinished: Long) {
                    // Progress counts elapsed milliseconds up to the bar's max of TOTAL_TIME; with
                    // 400 ms left, progress is 1500 - 400 = 1100.
                    it.progress = (TOTAL_TIME - millisUntilFinished).toInt()
                }

                override fun onFinish() {
                    // The command is handed to the callback first, then the row's progress bar is
                    // hidden and zeroed.
                    fireCommandEvent(item)
                    resetCommand(itemView)
                }
            }.start()
        }
    }

    override fun getContentLayoutResId(): Int {
        return R.layout.item_gprs_command
    }

    companion object {
        /**
         * Hold duration in milliseconds, also used as the progress bar max (1500).
         */
        const val TOTAL_TIME = 1500L
    }
}
