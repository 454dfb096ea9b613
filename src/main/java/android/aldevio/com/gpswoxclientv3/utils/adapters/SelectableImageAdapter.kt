/*
 * Displays a fixed list of named images and lets the user pick one. Each row is drawn highlighted
 * or dimmed from its item's isSelected flag. A tap tells the caller, then moves the flag to the
 * tapped item in place and redraws every row. The adapter mutates the list it was given, and reads
 * its size on each getItemCount call.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.SelectableTypeImage
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

class SelectableImageAdapter(val selectsList : List<SelectableTypeImage>, val listener: (SelectableTypeImage)->Unit) : RecyclerView.Adapter<SelectableImageAdapter.ViewHolder>(){

    class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        val llRoot = itemView.findViewById<LinearLayout>(R.id.llRoot)!!
        val llChildContainer = itemView.findViewById<LinearLayout>(R.id.llChildContainer)!!
        val ivImage = itemView.findViewById<ImageView>(R.id.ivImage)!!
        val tvImageName = itemView.findViewById<TextView>(R.id.tvImageName)!!
        fun bind(item: SelectableTypeImage) {
            tvImageName.text = item.name
            ivImage.setImageResource(item.imageId)

            // Both branches set background and alpha, so a recycled row does not keep the previous
            // item's look.
            if (item.isSelected)
            {
                llChildContainer.background = ContextCompat.getDrawable(itemView.context, R.drawable.ll_border_blue)
                llChildContainer.alpha = 1f
            } else {
                llChildContainer.setBackgroundColor(Color.TRANSPARENT)
                llChildContainer.alpha = 0.6f
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selectable_image, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return selectsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = selectsList[position]
        holder.bind(item)

        holder.llRoot.setOnClickListener {
            // The listener runs before the flags change, so inside it the earlier selection is
            // still marked.
            listener(item)

            // Only the first selected item found is cleared. When none is selected, the tapped
            // item simply becomes selected.
            val selectedItem = selectsList.find {it.isSelected}

            selectedItem?.isSelected=false
            selectsList[position].isSelected = true

            // A full refresh is used because two rows change look, the old selection and the new
            // one.
            notifyDataSetChanged()
        }
    }
}
