/*
 * Shows service checklists in a RecyclerView list. Each card gets the checklist name, a type label
 * and a completion colour, and hands the bound item to the caller's tap and delete callbacks. The
 * adapter inflates item_service_edit, and each bind reads the item with getItem and passes it with
 * both callbacks to the ViewHolder. Items are matched by their id field when a new list is diffed.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.services.checklist.Data
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.item_service_edit.view.*

class ServiceCheckiListAdapter(
    private val onItemClick: (Data) -> Unit,
    private val onDeleteClick: (Data) -> Unit
) :
    ListAdapter<Data, ServiceCheckiListAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = getItem(position)
        holder.bindData(service, onItemClick, onDeleteClick)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(
            data: Data,
            onItemClick: (Data) -> Unit,
            onDeleteClick: (Data) -> Unit
        ) {
            with(itemView) {
                // The edit button is hidden on every bind, so these cards offer only the card tap
                // and the delete button.
                fabEdit.hide()
                tvServiceName.text = data.name
                // When getCorrectItemType returns null, the label falls back to the literal
                // "Unknown type".
                tvExpirationDate.text = getCorrectItemType(data.type) ?: "Unknown type"
                fabDelete.setOnClickListener { onDeleteClick.invoke(data) }
                setOnClickListener { onItemClick.invoke(data) }
                // A non-null completion time marks the checklist as done and turns the card green;
                // any other card is set back to white.
                if (data.completedAt != null) cvContainer.setCardBackgroundColor(itemView.context.color(R.color.material_green400))
                else cvContainer.setCardBackgroundColor(itemView.context.color(R.color.white))
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Data>() {
            override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
                return oldItem.id == newItem.id;
            }

            override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
                // This always returns false, so any item matched by id counts as changed and is
                // rebound each time a new list is submitted.
                return false;
            }
        }
    }
}
