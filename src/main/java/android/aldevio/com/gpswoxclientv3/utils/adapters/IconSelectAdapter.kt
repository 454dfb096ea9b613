/*
 * Shows marker icons as cards that can be chosen. Each image comes from a server root plus the
 * icon's path, with the root built once from a saved preference. The card is tinted primary when
 * Icon.isSelected is true and white otherwise. A tap sends only the icon's id to listener. The
 * adapter never changes isSelected itself, so the tint moves only when a list with updated flags
 * is submitted.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.edit_device.Icon
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.item_marker_icon_select.view.*

import net.alexandroid.shpref.ShPref

class IconSelectAdapter(private val listener: (Int) -> Unit) :
    ListAdapter<Icon, IconSelectAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Icon> =
            object : DiffUtil.ItemCallback<Icon>() {
                override fun areItemsTheSame(
                    oldItem: Icon,
                    newItem: Icon
                ): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: Icon,
                    newItem: Icon
                ): Boolean {
                    // Contents compare only isSelected, so an icon keeping its id but getting a
                    // new path is not redrawn.
                    return oldItem.isSelected == newItem.isSelected
                }
            }
    }

    /**
     * Read once when the adapter is created, so the preference must already hold the root by then.
     * Every case-sensitive "/api" is removed. Example: "host/api" becomes "host", and a path of
     * "/img/1.png" then loads "host/img/1.png" with no separator added.
     */
    private val baseUrl: String = ShPref.getString("base_app_url").replace("/api", "", false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_marker_icon_select, parent, false);
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val icon = getItem(position)
        holder.setSelectionStatus(icon.isSelected)
        // Plain concatenation: the path must bring its own leading slash if the root lacks a
        // trailing one.
        holder.loadImage(baseUrl + icon.path)
        holder.onItemClick(icon, listener)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun setSelectionStatus(isSelected: Boolean) {
            // The unselected case sets the card's plain white back, so a recycled card does not
            // keep the selection colour.
            if (isSelected) {
                val color = ContextCompat.getColor(itemView.context, R.color.primary)
                itemView.llSelectionContainer.setCardBackgroundColor(color)
            } else {
                itemView.llSelectionContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            }
        }

        fun loadImage(path: String) {
            Glide.with(itemView).load(path).into(itemView.ivImage)
        }

        fun onItemClick(icon: Icon, listener: (Int) -> Unit) {
            itemView.setOnClickListener {
                // Only the id is sent, which the diff callback uses to match rows across submitted
                // lists.
                listener(icon.id)
            }
        }
    }
}
