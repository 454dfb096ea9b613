/*
 * Base RecyclerView holder whose subclasses bind one item of type T and may throw ParseException.
 */
package android.aldevio.com.gpswoxclientv3.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException

abstract class BaseViewHolder<T> constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @Throws(ParseException::class)
    abstract fun bind(item: T)
}
