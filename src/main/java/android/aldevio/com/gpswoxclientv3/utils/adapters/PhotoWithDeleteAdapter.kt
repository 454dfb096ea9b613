/*
 * Shows RowImage photos in a RecyclerView, loading each from its url with Glide. A long press on a
 * photo passes that image to openFullView, and a tap on its delete button passes it to delete.
 * Both callbacks come in through the constructor and are handed to the holder on every bind. The
 * adapter never removes a photo itself: the list changes only when the caller submits a new one,
 * which is diffed with DIFF_CALLBACK.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.services.checklist.RowImage
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.item_image_with_delete.view.*

class PhotoWithDeleteAdapter(
    private val delete: (RowImage) -> Unit,
    private val openFullView:(RowImage) -> Unit
    ) : ListAdapter<RowImage, PhotoWithDeleteAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {

        /**
         * Rows match by id, and a matched row is rebound only when its url differs, so changes to
         * any other field do not redraw it.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<RowImage>() {

            override fun areItemsTheSame(oldItem: RowImage, newItem: RowImage): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: RowImage, newItem: RowImage): Boolean {
                return oldItem.url == newItem.url
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_with_delete, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, delete, openFullView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Glide replaces any request still pending on ivPhoto, so a recycled row does not end up
         * with the previous photo. Both listeners are set again on each bind, so they always
         * report the image now shown.
         */
        fun bindData(image: RowImage, delete: (RowImage) -> Unit, openFullView: (RowImage) -> Unit) {
            Glide.with(itemView.context).load(image.url).into(itemView.ivPhoto)
            itemView.ivPhoto.setOnLongClickListener {
                openFullView(image)
                // Returning true consumes the long press, so no ordinary click is fired after it.
                true
            }
            itemView.btnDeletePhoto.setOnClickListener {
                delete(image)
            }
        }
    }
}
