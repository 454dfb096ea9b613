/*
 * Lists geofences with name and update time, and lets the user toggle each one's active state from
 * a radio button in the row. Tapping the row calls onClick; tapping the radio flips the active
 * field on the geofence object itself, updates the button at once and then calls onActiveClick
 * with that same object. DIFF matches geofences by id and compares only name, coordinates and
 * polygon color.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.geofences.Geofence
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R

class GeofencesAdapter(private val onClick: (Geofence) -> Unit, private val onActiveClick: (Geofence) -> Unit) :
    ListAdapter<Geofence, GeofencesAdapter.ViewHolder>(DIFF) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_geofence, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bindData(currentItem, onClick, onActiveClick)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(geofence: Geofence, onClick: (Geofence) -> Unit, onActiveClick: (Geofence) -> Unit) {
            itemView.findViewById<TextView>(R.id.tvGeofenceName).text = geofence.name
            itemView.findViewById<TextView>(R.id.tvGeofenceCrationDate).text = geofence.updatedAt

            // Reset the recycled view's state as well, not only set it for active geofences
            itemView.findViewById<RadioButton>(R.id.rbActive).isChecked = geofence.active == 1

            itemView.setOnClickListener { onClick(geofence) }

            itemView.findViewById<RadioButton>(R.id.rbActive).setOnClickListener {
                // Only a value of 1 counts as active: 1 becomes 0, while null, 0 or any other
                // value becomes 1.
                geofence.active = if (geofence.active != null && geofence.active == 1) 0 else 1
                // Set explicitly because clicking a RadioButton can only check it, never clear it;
                // this line makes a switch from 1 to 0 show as unchecked.
                itemView.findViewById<RadioButton>(R.id.rbActive).isChecked =
                    geofence.active != null && geofence.active == 1
                // The listener gets the already changed object, which is also the one held in the
                // current list.
                onActiveClick(geofence)
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Geofence>() {
            override fun areItemsTheSame(oldItem: Geofence, newItem: Geofence) = oldItem.id == newItem.id
            // The active flag and update time are not compared, so a new list in which only those
            // differ does not rebind the row.
            override fun areContentsTheSame(oldItem: Geofence, newItem: Geofence) =
                oldItem.name == newItem.name
                        && oldItem.coordinates == newItem.coordinates
                        && oldItem.polygonColor == newItem.polygonColor
        }
    }
}
