/*
 * Renders history timeline entries, one row per Item, showing the device name and the entry's
 * display time. The status title is found in the item's own class list by status id, then turned
 * into text through a string resource named after the lowercased title. A status image is also
 * found by status id and loaded with Glide. Tapping a row passes the whole Item to listener. The
 * held context serves only the string-resource lookup.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.content.Context
import android.aldevio.com.gpswoxclientv3.models.history.Image
import android.aldevio.com.gpswoxclientv3.models.history.Item
import android.aldevio.com.gpswoxclientv3.models.history.ItemClas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.item_history_route.view.*

class HistoryTimelineAdapter(val listener: (Item) -> Unit, private var context: Context) :
    ListAdapter<Item, HistoryTimelineAdapter.ViewHolder>(DIFF_UTILL) {
    companion object {
        /**
         * An entry is the same row when its start time and status match; its content is the
         * same only when every field matches.
         */
        val DIFF_UTILL: DiffUtil.ItemCallback<Item> = object : DiffUtil.ItemCallback<Item>() {
            override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
                return oldItem.rawTime == newItem.rawTime && oldItem.status == newItem.status
            }

            override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
                return oldItem == newItem
            }

        }
    }

    // getIdentifier returns 0 when no string has this name; the name itself is shown then.
    private fun getStringResourceByName(aString: String): String {
        val packageName = context.packageName
        val resId = context.resources.getIdentifier(aString, "string", packageName)
        return if (resId != 0) context.getString(resId) else aString
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_route, parent, false);
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        holder.bindData(data, listener)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(item: Item, listener: (Item) -> Unit) {
            // The click listener is set on every bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener { listener(item) }
            itemView.tvTimelineDeviceName.text = item.device.name
            itemView.tvTimelineDeviceTime.text = item.show

            // find returns the first entry whose id equals the status, so duplicate ids resolve to
            // the earliest one in the list.
            val matchStatus: ItemClas? = item.itemClass.find { it.id == item.status }
            if (matchStatus != null) {
                // Example: title "Stop" is lowercased to "stop", replaced by the text of a string
                // named stop if one exists, otherwise kept, and then capitalize makes the first
                // letter upper case.
                itemView.tvTimelineStatus.text =
                    getStringResourceByName(matchStatus.title.toLowerCase()).capitalize()
            }
            // The image list is keyed by the same status id as the class list, so title and
            // picture are chosen independently from one value.
            val matchUrl: Image? = item.images.find { it.id == item.status }
            if (matchUrl != null)
                Glide.with(itemView).load(matchUrl.value).into(itemView.ivTimelineStatusImage)
        }
    }
}
