/*
 * Shows a list of service Data rows, each with its name and expiry text, and hands the tapped item
 * to the onClick or onDelete callbacks. New lists arrive through submitList, and DIFF decides
 * which rows move, appear or are rebound.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.services.Data
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.item_service_edit.view.*

/** A device's services with edit (row or pencil) and delete. */
class ServiceEditAdapter(
    private val onClick: (Data) -> Unit,
    private val onDelete: (Data) -> Unit
) :
    ListAdapter<Data, ServiceEditAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Listeners are set anew on every bind, so a recycled row always reports the item it now
         * shows rather than the one it held before.
         */
        fun bindData(data: Data) {
            with(itemView) {
                tvServiceName.text = data.name
                // The date when the service expires by date, else what the server says is left.
                tvExpirationDate.text = data.expiresDate ?: data.expires
                fabEdit.setOnClickListener { onClick.invoke(data) }
                fabDelete.setOnClickListener { onDelete.invoke(data) }
                // A tap on the row itself edits, the same as the pencil button.
                setOnClickListener { onClick.invoke(data) }
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Data>() {
            // Rows are matched by id; a matched row is rebound only when the whole item differs by
            // ==, so a changed name or expiry shows up.
            override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem == newItem
        }
    }
}
