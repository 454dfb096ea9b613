/*
 * Shows PoiIcon choices in a RecyclerView. Each row loads its icon from the url and is highlighted
 * when the icon's shouldBeSelected flag is set. A click on a row passes that icon to
 * onSelectListener. The adapter never changes shouldBeSelected itself. For the highlight to move,
 * the caller must submit a new list with updated flags. DIFF then finds which rows changed and
 * rebinds them.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.poi.icons.PoiIcon
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.item_poi_icon_select.view.*

import org.jetbrains.anko.backgroundColor

class PoiIconSelectAdapter(
    private val onSelectListener: (PoiIcon) -> Unit
) : ListAdapter<PoiIcon, PoiIconSelectAdapter.ViewHolder>(DIFF) {

    companion object {

        /**
         * Icons match by id and are redrawn when url or shouldBeSelected changes.
         */
        private val DIFF = object : DiffUtil.ItemCallback<PoiIcon>() {
            // A matching id marks the same icon across two lists, so RecyclerView can animate a
            // move instead of a removal and an insertion.
            override fun areItemsTheSame(oldItem: PoiIcon, newItem: PoiIcon): Boolean {
                return oldItem.id == newItem.id
            }

            // Compares whole objects with equals, so a change to any field that equals checks
            // causes a rebind.
            override fun areContentsTheSame(oldItem: PoiIcon, newItem: PoiIcon): Boolean {
                return oldItem == newItem
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_poi_icon_select, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, onSelectListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: PoiIcon, onSelectListener: (PoiIcon) -> Unit) {
            // Glide.with(itemView) ties the request to the lifecycle of the screen that holds the
            // view.
            Glide.with(itemView).load(item.url).into(itemView.ivIcon)

            // Sets the highlight or clears it, so a recycled view does not keep the previous
            // icon's background.
            if (item.shouldBeSelected) {
                itemView.flIconContainer.backgroundColor = ContextCompat.getColor(itemView.context, R.color.primaryGradient)
            } else {
                itemView.flIconContainer.backgroundColor = Color.TRANSPARENT
            }

            // The click listener covers the whole row and is replaced on each bind, so a recycled
            // row reports the icon now shown.
            itemView.setOnClickListener {
                onSelectListener.invoke(item)
            }
        }
    }
}
