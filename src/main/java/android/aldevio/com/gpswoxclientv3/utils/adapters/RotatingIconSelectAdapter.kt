/*
 * Shows a selectable grid of rotating marker icons. Submitted Icon lists are diffed by id, and
 * each row is bound with a selection colour and a remote image. A tap hands the icon's id to the
 * caller's lambda. Image URLs join a base URL, read once from shared preferences, to each item's
 * path. Selection lives in the items themselves and the adapter only reflects it, so the caller
 * must submit a new list with changed isSelected flags to move the highlight.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.edit_device.Icon as Rotating
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smartgpsclient.ctracspv39.R

import net.alexandroid.shpref.ShPref

class RotatingIconSelectAdapter(private val listener:(Int) -> Unit) : ListAdapter<Rotating, RotatingIconSelectAdapter.ViewHolder>(
    DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Rotating>() {
            override fun areItemsTheSame(oldItem: Rotating, newItem: Rotating): Boolean {
               return oldItem.id == newItem.id
            }

            // Only the selection flag is compared, so an item whose id and isSelected stay equal
            // is not rebound even if its path changed.
            override fun areContentsTheSame(oldItem: Rotating, newItem: Rotating): Boolean {
                return oldItem.isSelected == newItem.isSelected
            }
        }
    }

    // Stored base URL with the "/api" part removed
    private val baseUrl = ShPref.getString("base_app_url").replace("/api", "")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_marker_icon_select, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.setSelectionStatus(item.isSelected)
        // The path is joined to the base exactly as stored, with no separator added between them.
        holder.loadImage(baseUrl + item.path)
        holder.onItemClick(item, listener)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * A selected item gets the primary background and any other the card's plain white, so a
         * recycled holder that was once selected does not keep the primary background.
         */
        fun setSelectionStatus(selected: Boolean) {
            if (selected) {
                itemView.findViewById<CardView>(R.id.llSelectionContainer)
                    .setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.primary))
            } else {
                itemView.findViewById<CardView>(R.id.llSelectionContainer)
                    .setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            }
        }

        fun loadImage(url: String) {
           // Binding the request to itemView ties the load to the view's lifecycle, and loading
           // into a recycled ImageView replaces the request it had before.
           Glide.with(itemView)
               .load(url)
               .into(itemView.findViewById<ImageView>(R.id.ivImage))
        }

        /**
         * Each bind replaces the click listener, so a recycled holder reports the id of the item
         * it shows now, not the item it showed first.
         */
        fun onItemClick(item: Rotating, listener: (Int) -> Unit) {
            itemView.setOnClickListener {
                listener.invoke(item.id)
            }
        }

    }

}
