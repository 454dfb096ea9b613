/*
 * Shows history data entries as list rows, each with the device time and the speed with a unit,
 * and passes a tapped entry to the constructor's listener. ListAdapter diffs each submitted list
 * with DIFF_CALLBACK, and onBindViewHolder hands the item at each position to ViewHolder.bindData,
 * which fills both text views and sets the click handler.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.history.historyMessages.Data
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref

class DataLogAdapter(private val listener: (Data) -> Unit) :
    ListAdapter<Data, DataLogAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Read once, when the companion is first set up, with "kph" as the default, and shared by
         * every adapter and row; a later change of the stored value is not seen while the class
         * stays loaded.
         */
        val speedUnit = ShPref.getString("speed_unit_selected", "kph")
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Data>() {
            override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
                // A row's identity is its time value alone.
                return oldItem.time == newItem.time
            }

            override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {

                return oldItem.time == newItem.time
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_data_log, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bindData(currentItem, listener)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: Data, listener: (Data) -> Unit) {

            // Set anew on each bind, so a recycled view reports the item bound to it now, not an
            // earlier one.
            itemView.setOnClickListener { listener(data) }
            var deviceTime =
                itemView.context.getString(R.string.time) + " " + data.deviceTime
            itemView.findViewById<TextView>(R.id.TV_Time).text = deviceTime

            // For a speed of 42 and the default unit this reads as the speed label, then "42 kph".
            var speedVal =
                itemView.context.getString(R.string.speed) + " " + data.speed + " " + speedUnit
            itemView.findViewById<TextView>(R.id.tvValue).text = speedVal
        }
    }

}
