/*
 * Shows a list of TaskData in a RecyclerView, one inflated item_task row per task, and passes a
 * tapped row's task to onTaskClick. Callers submit new lists through ListAdapter, and
 * DIFF_CALLBACK decides which rows to insert, remove, move or rebind.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

/**
 * onTaskClick defaults to a no-op lambda, so rows still take taps but nothing happens unless a
 * callback is passed in.
 */
class TaskAdapter(private val onTaskClick: (TaskData) -> Unit = {}) : ListAdapter<TaskData, TaskAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_task,
            parent,
            false
        )

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val taskData = getItem(position);
        holder.bindData(taskData)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(data: TaskData) {
           // Each bind looks up every TextView again with findViewById and overwrites all nine
           // fields, so a recycled row keeps no text from the task it showed before.
           itemView.findViewById<TextView>(R.id.tvTitleSelf).text = data.title
            itemView.findViewById<TextView>(R.id.tvInvoiceNumberSelf).text = data.invoiceNumber
            itemView.findViewById<TextView>(R.id.textView_device_identifier_status).text = data.comment
            itemView.findViewById<TextView>(R.id.textView_details_pick_up_time_content_from_text).text = data.pickupTimeFrom
            itemView.findViewById<TextView>(R.id.textView_details_pick_up_time_to_content_to_text).text = data.pickupTimeTo
            itemView.findViewById<TextView>(R.id.textView_details_delivery_time_content_from_text).text = data.deliveryTimeFrom
            itemView.findViewById<TextView>(R.id.textView_details_delivery_time_content_to_text).text = data.deliveryTimeTo
            itemView.findViewById<TextView>(R.id.textView_details_pick_up_location_content_text).text = data.pickupAddress
            itemView.findViewById<TextView>(R.id.textView_details_delivery_location_content_text).text = data.deliveryAddress
            // The listener is replaced on every bind, so a recycled row hands the callback the
            // task it now shows rather than the one it was first bound to.
            itemView.setOnClickListener { onTaskClick(data) }
        }
    }

    /**
     * Items match by title, so two tasks sharing a title count as one item; a change to any field
     * redraws the row.
     */
    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<TaskData> =
            object :
                DiffUtil.ItemCallback<TaskData>() {

                override fun areContentsTheSame(oldItem: TaskData, newItem: TaskData): Boolean =
                    oldItem == newItem
                override fun areItemsTheSame(oldItem: TaskData, newItem: TaskData): Boolean =
                    oldItem.title == newItem.title
            }
    }
}
