package com.hovrcarpool.hovrandroid.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items with one row layout, item clicks and a text filter. A subclass names the layout
 * and fills a row; context is the list's context once rows are made.
 */
abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder>(), Filterable {

    interface RecyclerClick<T> {
        fun onItemClick(position: Int, item: T)
    }

    interface FilterConsumer<T> {
        fun filterLogic(item: T, constraint: String): Boolean
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    lateinit var context: Context

    // Every item given; items is what the filter lets through.
    private val allItems = ArrayList<T>()
    /**
     * items starts as the same list as allItems, so items added before any filtering show
     * directly.
     */
    private var items: List<T> = allItems
    private var clickListener: RecyclerClick<T>? = null
    private var filterConsumer: FilterConsumer<T>? = null

    abstract fun getContentLayoutResId(): Int

    abstract fun populateItem(itemView: View, item: T, position: Int)

    fun addAll(items: ArrayList<T>) {
        allItems.addAll(items)
        // New items are appended to the old ones, and any active filter is dropped, so every item
        // shows again.
        this.items = allItems
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: RecyclerClick<T>) {
        clickListener = listener
    }

    fun setFilterConsumer(consumer: FilterConsumer<T>) {
        filterConsumer = consumer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // context is set only here; reading it before the first row is created throws (lateinit).
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(getContentLayoutResId(), parent, false)
        val holder = ViewHolder(view)
        view.setOnClickListener {
            // The position is read at click time, so clicks stay right after inserts or removals;
            // a row being removed reports NO_POSITION and is ignored.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) clickListener?.onItemClick(position, items[position])
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        populateItem(holder.itemView, items[position], position)
    }

    override fun getItemCount(): Int = items.size

    /** Keeps the items the consumer accepts; an empty text (or no consumer) shows all again. */
    override fun getFilter(): Filter = object : Filter() {
        // Filter runs this on a worker thread and publishResults on the main thread; allItems is
        // read here off the main thread.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint?.toString().orEmpty()
            val consumer = filterConsumer
            // A copy, so the published list is never the live allItems.
            val kept = if (text.isEmpty() || consumer == null) ArrayList(allItems)
            else allItems.filter { consumer.filterLogic(it, text) }
            return FilterResults().apply {
                values = kept
                count = kept.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Results that are null or not a list fall back to every item.
            items = (results?.values as? List<T>) ?: allItems
            notifyDataSetChanged()
        }
    }
}
