/*
 * Shows devices as checkboxes whose checked state mirrors each Device's selected flag. Toggling a
 * box writes the new state straight back into that Device object: it sets selected, and it sets
 * device_data.active to 1 or 0 through getRightStatus. The adapter sends no selection event of its
 * own, so the selection is read from the Device objects that were submitted. DiffUtil matches rows
 * by Device equality and redraws a matched row when its name differs.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.item_device_selection_in_group.view.*

class GroupDevicesSelectAdapter(private val listener: (Device) -> Unit) :
    ListAdapter<Device, GroupDevicesSelectAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Content equality looks only at the name, so a matched row whose other fields differ is
         * treated as unchanged and is not rebound.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Device> =
            object : DiffUtil.ItemCallback<Device>() {
                override fun areItemsTheSame(
                    oldItem: Device,
                    newItem: Device
                ): Boolean {
                    return oldItem == newItem
                }

                override fun areContentsTheSame(
                    oldItem: Device,
                    newItem: Device
                ): Boolean {
                    return oldItem.name == newItem.name
                }
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_device_selection_in_group, parent, false);
        return ViewHolder(v)
    }

    // getItem returns the object held in the submitted list itself, so edits made in bind reach
    // that same object.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = getItem(position)
        holder.bind(device, listener)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: Device, listener: (Device) -> Unit) {
            itemView.cbDeviceInGroup.text = item.name
            // The listener of the device this row showed before is dropped first, so setting the
            // check does not write into that device.
            itemView.cbDeviceInGroup.setOnCheckedChangeListener(null)
            itemView.cbDeviceInGroup.isChecked = item.selected
            // The lambda captures this bind's item, so a toggle mutates that Device in place and
            // writes nothing to the adapter's list.
            itemView.cbDeviceInGroup.setOnCheckedChangeListener { compoundButton, isChecked ->
                item.device_data?.active = getRightStatus(item.device_data?.active, isChecked)
                item.selected = isChecked
            }
        }

        // A device without an active flag stays inactive; otherwise the flag follows the selection.
        fun getRightStatus(active: Int?, selected : Boolean) : Int{
            if(active != null){
                return if(selected) 1 else 0
            }
            return 0
        }
    }
}
