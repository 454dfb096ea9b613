/*
 * Shared parent for ToolsAdapter's holders, so the adapter can treat them as one type while each
 * subclass binds its own item class.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters.tools_adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<in T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
