/*
 * Shows a fixed list of share durations as chip rows in a RecyclerView. Binding labels each chip
 * and wires its click to the constructor callback, which receives the duration in minutes rather
 * than the row position.
 */
package android.aldevio.com.gpswoxclientv3.sharing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip

import com.smartgpsclient.ctracspv39.R

/**
 * Adapter for iterating the different duration time slots for GPS sharing.
 */
class DurationListAdapter(private val itemClickListener: (Int) -> Unit) :
    RecyclerView.Adapter<DurationListAdapter.DurationListItemViewHolder>() {

    /**
     * The list order sets the row order, and -1 is the permanent option.
     */
    private val durationMinuteList: ArrayList<Int> =
        arrayListOf(-1, 1, 2, 3, 5, 6, 7, 8, 9, 10, 15, 30, 60, 120, 180)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            DurationListItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_share_link_duration,
                parent,
                false
            )
        return DurationListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: DurationListItemViewHolder, position: Int) {
        val item: Int = durationMinuteList[position]
        // The row is a chip, so it takes its label as its own text.
        (holder.itemView as Chip).text = toDisplayDuration(item)
        // The callback receives the minute value, so tapping position 0 passes -1.
        holder.itemView.setOnClickListener { itemClickListener(item) }
    }

    override fun getItemCount(): Int {
        return durationMinuteList.size
    }

    class DurationListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * For example, 15 gives "15 min" and -1 gives "Permanente".
     */
    fun toDisplayDuration(duration: Int): String {
        return if (duration == -1) "Permanente" else "$duration min"
    }
}
