/*
 * Shows a device's Service entries, read only, reusing the sensor row layout with a fixed tools
 * icon. A new list is given with submitList, and DIFF_CALLBACK decides which rows change.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.devices.Service
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

/** A device's services, read only: name and state (what is left until it expires), in the sensor row. */
class ServicesAdapter : ListAdapter<Service, ServicesAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Service>() {
            override fun areItemsTheSame(oldItem: Service, newItem: Service): Boolean {
                return oldItem.id == newItem.id
            }

            // Only name and value are compared, so an item that differs in any other field counts
            // as unchanged and its row is not rebound.
            override fun areContentsTheSame(oldItem: Service, newItem: Service): Boolean {
                return oldItem.name == newItem.name && oldItem.value == newItem.value
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sensor, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(service: Service) {
            // The views are found by id on each bind, not cached in the holder.
            itemView.findViewById<TextView>(R.id.tvSensorName).text = service.name
            itemView.findViewById<TextView>(R.id.tvSensorValue).text = service.value
            // Every service gets the same tools image, whatever its state.
            itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_tools)
        }
    }
}
