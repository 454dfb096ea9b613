/*
 * Lists the user's points of interest (MapIcon) with their icon, name, description and active
 * state. A tap on a row passes the item to onPoiClickListener. A tap on the radio button flips the
 * item's active flag in place, updates the button and passes the changed item to onActiveClick.
 * The flag is a string, where "1" means active. DIFF_CALBACK compares only updatedAt, so after a
 * local toggle the button is refreshed by its own handler rather than by a rebind.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.item_poi_rv.view.*

class PoisAdapter(
    private val onPoiClickListener: (MapIcon) -> Unit,
    private val onActiveClick: (MapIcon) -> Unit
) : ListAdapter<MapIcon, PoisAdapter.ViewHolder>(DIFF_CALBACK) {

    companion object {

        /**
         * Rows match by id. A matched row counts as unchanged while its updatedAt is equal, so
         * edits that leave updatedAt the same are not redrawn, including a local active toggle.
         */
        private val DIFF_CALBACK = object : DiffUtil.ItemCallback<MapIcon>() {

            override fun areItemsTheSame(oldItem: MapIcon, newItem: MapIcon): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: MapIcon, newItem: MapIcon): Boolean {
                return oldItem.updatedAt == newItem.updatedAt
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_poi_rv, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, onPoiClickListener, onActiveClick)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(
            item: MapIcon,
            onPoiClickListener: (MapIcon) -> Unit,
            onActiveClick: (MapIcon) -> Unit
        ) {
            // The icon image comes from the nested mapIcon's url, not from the item itself.
            Glide.with(itemView).load(item.mapIcon.url).into(itemView.ivPoiIcon)
            itemView.tvPoiName.text = item.name
            itemView.tvPoiDescription.text = item.description
            // Only the exact string "1" checks the button. "0", an empty string or any other value
            // shows it unchecked.
            itemView.rbActive.isChecked = item.active == "1"
            itemView.setOnClickListener {
                onPoiClickListener.invoke(item)
            }

            // Flip the "1"/"0" active flag locally, refresh the button, then report it
            itemView.rbActive.setOnClickListener {
                // "1" becomes "0", and any other value becomes "1". For example, "0" gives "1",
                // and so does an unexpected "2".
                item.active = if (item.active == "1") "0" else "1"
                itemView.rbActive.isChecked = item.active == "1"
                // The item passed on is the adapter's own list element, already changed, so the
                // caller receives the new active value.
                onActiveClick.invoke(item)
            }
        }
    }
}
