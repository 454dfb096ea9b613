/*
 * Lists device groups as rows with the group title and the count of its items, and reports two
 * kinds of taps: one on the row and one on the more icon. DIFF_CALLBACK matches groups by id, and
 * onBindViewHolder passes each group with both listeners to ViewHolder.bindData. The row tap sends
 * the listed object itself, while the more icon sends a copy built by getDeviceGroupAssNew.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

class DevicesGroupsSelectAdapter(
    private val listener: (DevicesCallResult) -> Unit,
    private val listenerMore: (DevicesCallResult) -> Unit
) : ListAdapter<DevicesCallResult, DevicesGroupsSelectAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DevicesCallResult>() {
            override fun areItemsTheSame(
                oldItem: DevicesCallResult,
                newItem: DevicesCallResult
            ): Boolean {
                // Groups are matched by id, so a group with the same id but a new title is updated
                // in place rather than removed and inserted.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: DevicesCallResult,
                newItem: DevicesCallResult
            ): Boolean {

                // The title and the items are compared, so a rename or a change of devices
                // redraws the row.
                return oldItem.title == newItem.title && oldItem.items == newItem.items
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_devices_group, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bindData(currentItem, listener, listenerMore)

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(
            deviceGroupItem: DevicesCallResult,
            listener: (DevicesCallResult) -> Unit,
            listenerMore: (DevicesCallResult) -> Unit
        ) {
            itemView.findViewById<TextView>(R.id.tvGroupName).text = deviceGroupItem.title

            // A group with three items shows the devices label, then " : 3".
            itemView.findViewById<TextView>(R.id.tvDevicesCount).text =
                itemView.context.getString(R.string.devices) + " : " + deviceGroupItem.items.size

            itemView.setOnClickListener { listener(deviceGroupItem) }
            itemView.findViewById<ImageView>(R.id.ivGroupItemMore).setOnClickListener {
                // Because the copy is a separate object, changes the listener makes to it leave
                // the item held in the adapter's current list unchanged.
                listenerMore(getDeviceGroupAssNew(deviceGroupItem))
            }
        }
    }


    /**
     * Copies a group by serializing it to JSON with Gson and parsing the result into a new
     * DevicesCallResult, so nested objects such as the item list are new instances too; fields
     * Gson skips by default, such as transient ones, are not carried into the copy.
     */
    fun getDeviceGroupAssNew(devicesCallResult: DevicesCallResult): DevicesCallResult {

        val json = Gson().toJson(devicesCallResult)
        return Gson().fromJson(json, DevicesCallResult::class.java)

    }

}
