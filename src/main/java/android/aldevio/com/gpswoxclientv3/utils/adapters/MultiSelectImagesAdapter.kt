/*
 * A RecyclerView adapter for selectable images. A caller submits SelectableTypeImage lists,
 * DiffUtil decides which rows to rebind, and each row hands the tapped item to the constructor's
 * listener. The adapter never changes selection itself: the caller builds a list with updated
 * isSelected values and submits it again. Selected rows get a blue border at full opacity, and the
 * others get a transparent background at 60% opacity.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.graphics.Color.TRANSPARENT
import android.aldevio.com.gpswoxclientv3.models.SelectableTypeImage
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R

class MultiSelectImagesAdapter(private val listener: (SelectableTypeImage) -> Unit) : ListAdapter<SelectableTypeImage, MultiSelectImagesAdapter.ViewHolder>(
    DIFF_CALLBACK
) {

    companion object{
        /**
         * Rows are matched by imageId and only isSelected is compared. So an item whose name
         * changes while its selection stays the same is not rebound.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SelectableTypeImage>() {
            override fun areItemsTheSame(oldItem: SelectableTypeImage, newItem: SelectableTypeImage): Boolean {
                return oldItem.imageId == newItem.imageId
            }

            override fun areContentsTheSame(oldItem: SelectableTypeImage, newItem: SelectableTypeImage): Boolean {
                return oldItem.isSelected == newItem.isSelected
            }
        }
    }

    // Submits a copy so the adapter always receives a new list instance
    override fun submitList(list: List<SelectableTypeImage>?) {
        // ListAdapter skips diffing when handed the same list instance it already holds, so
        // without the copy a list edited in place would never refresh.
        super.submitList(list.let{ if(list != null) ArrayList(it!!) else null } )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindData(selectableTypeImage: SelectableTypeImage, listener: (SelectableTypeImage) -> Unit) {
            // The click listener is replaced on each bind, so it always reports the item this
            // recycled row currently shows.
            itemView.findViewById<LinearLayout>(R.id.llRoot_s).setOnClickListener {
                listener(selectableTypeImage)
            }
            if (selectableTypeImage.isSelected){
                itemView.findViewById<LinearLayout>(R.id.llChildContainer_s).
                background = ContextCompat.getDrawable(itemView.context, R.drawable.ll_border_blue)
                itemView.findViewById<LinearLayout>(R.id.llChildContainer_s).alpha = 1f
            }else{
                itemView.findViewById<LinearLayout>(R.id.llChildContainer_s).setBackgroundColor(TRANSPARENT)
                itemView.findViewById<LinearLayout>(R.id.llChildContainer_s).alpha = 0.6f
            }
            itemView.findViewById<TextView>(R.id.tvImageName_s).text = selectableTypeImage.name
            itemView.findViewById<ImageView>(R.id.ivImage_s).setImageResource(selectableTypeImage.imageId)

        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selectable_image_small, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position),listener)
    }
}
