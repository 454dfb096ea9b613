/*
 * Lists the activity rows of one service checklist. Each row has a completion toggle, an upload
 * button and, when the row has images, a photo button. Taps go to the caller through the
 * constructor callbacks, and errorMessage receives a user-facing text when a row cannot be
 * completed. A toggle flips the completed flag on the Row object itself before onCheckClick is
 * called, so the caller gets the updated state.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.services.checklist.Row
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.item_service_checklist_row.view.*

class ServiceChecklistRowsAdapter(
    private val onCheckClick: (Row) -> Unit,
    private val onUploadClick: (Row) -> Unit,
    private val errorMessage: (String) -> Unit,
    private val onPhotoClick: (Row) -> Unit
) :
    ListAdapter<Row, ServiceChecklistRowsAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_checklist_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = getItem(position)
        holder.bindData(service, onCheckClick, onUploadClick, errorMessage, onPhotoClick)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(
            row: Row,
            onCheckClick: (Row) -> Unit,
            onUploadClick: (Row) -> Unit,
            errorMessage: (String) -> Unit,
            onPhotoClick: (Row) -> Unit
        ) {
            with(itemView) {
                tvActivity.text = row.activity
                // The button state is set from the model on every bind, so a recycled view does
                // not keep the previous row's check.
                rbActive.isChecked = row.completed
                // The photo button is shown and wired only when the row already has at least one
                // image, and hidden otherwise.
                if (!row.image.isNullOrEmpty()) {
                    fabPhoto.show()
                    fabPhoto.setOnClickListener { onPhotoClick.invoke(row) }
                } else {
                    fabPhoto.hide()
                }
                rbActive.setOnClickListener {
                    // A row without a photo cannot be marked as completed
                    if (row.image.isEmpty() && !row.completed) {
                        // This resets the button and returns before the row or onCheckClick is
                        // touched. Only checking is blocked, so a completed row can still be
                        // unchecked without a photo.
                        rbActive.isChecked = false
                        errorMessage.invoke(it.context.getString(R.string.missing_photo))
                        return@setOnClickListener
                    }
                    row.completed = !row.completed
                    rbActive.isChecked = row.completed
                    onCheckClick(row)
                }
                fabUpload.setOnClickListener { onUploadClick.invoke(row) }
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Row>() {
            override fun areItemsTheSame(oldItem: Row, newItem: Row): Boolean {
                return oldItem.id == newItem.id;
            }

            override fun areContentsTheSame(oldItem: Row, newItem: Row): Boolean {
                // Image lists are compared only by size, so swapping one image for another keeps
                // the old binding. A change in activity, completion or image count causes a
                // rebind.
                return oldItem.activity == newItem.activity && oldItem.completed == newItem.completed
                        && oldItem.image.size == newItem.image.size
            }
        }
    }
}
