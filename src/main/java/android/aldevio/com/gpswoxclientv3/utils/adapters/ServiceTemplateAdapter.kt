/*
 * Lists checklist TemplateData in the same row layout as the service edit list, with the date
 * field showing the template type instead, and passes the tapped template to editCallback or
 * deleteCallback. Lists arrive through submitList, and DIFF picks the rows to update.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.item_service_edit.view.*

/** Checklist templates: name and type, with edit (row or pencil) and delete. */
class ServiceTemplateAdapter(
    private val editCallback: (TemplateData) -> Unit,
    private val deleteCallback: (TemplateData) -> Unit
) :
    ListAdapter<TemplateData, ServiceTemplateAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: TemplateData) {
            with(itemView) {
                tvServiceName.text = data.name
                // The type goes through getCorrectItemType: type 1 shows "Pre-start", 2 shows
                // "Service", and any other, such as 0 or 3, falls back to "Unknown type".
                tvExpirationDate.text = getCorrectItemType(data.type) ?: "Unknown type"
                // Listeners are replaced on each bind, so a recycled row never calls back with an
                // earlier template.
                fabEdit.setOnClickListener { editCallback.invoke(data) }
                fabDelete.setOnClickListener { deleteCallback.invoke(data) }
                setOnClickListener { editCallback.invoke(data) }
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TemplateData>() {
            // Same id means same template; an item equal by == skips the rebind.
            override fun areItemsTheSame(oldItem: TemplateData, newItem: TemplateData): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: TemplateData, newItem: TemplateData): Boolean = oldItem == newItem
        }
    }
}
