/*
 * Shows an object's history as a vertical timeline in a RecyclerView, where each Trip record is
 * drawn either as a trip row or as a stop row, chosen by its status field. The caller passes a
 * list to addAll, which replaces the backing list and redraws everything. getItemViewType then
 * picks the layout code, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * routes the record to the matching holder. When a holder finds a location text blank or "-", it
 * starts a background lookup from the coordinates, writes the resulting address back onto the Trip
 * and asks the adapter to rebind the row. Taps on any row are passed to onItemClick with that
 * row's Trip.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.trips

import android.content.Context
import android.aldevio.com.gpswoxclientv3.base.BaseViewHolder
import android.aldevio.com.gpswoxclientv3.base.setVisibility
import android.aldevio.com.gpswoxclientv3.models.history.Trip
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R
import com.taltator.flitrack.vts.extra.LocationUtility

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context is used both to inflate rows and as an argument to the address lookup.
 */
class HistoryTripAdapter(
    val context: Context
) : RecyclerView.Adapter<BaseViewHolder<*>>() {
    /**
     * getItemViewType maps Trip.status 1 to TYPE_TRIP and 2 to TYPE_STOP, and onCreateViewHolder
     * maps each code back to a layout and holder class.
     */
    companion object {
        private const val TYPE_STOP = 0
        private const val TYPE_TRIP = 1
    }

    /**
     * Optional tap callback; while it is null, taps do nothing because the listener calls it with
     * a safe call.
     */
    var onItemClick: ((item: Trip) -> (Unit))? = null
    /**
     * Positions index straight into this list, so getItemCount, getItemViewType and both holders
     * all read the same instance; addAll swaps the reference rather than copying entries.
     */
    var listOfTrips: ArrayList<Trip> = arrayListOf()
    /**
     * Any other viewType throws; getItemViewType only returns the two codes or throws itself, so
     * this else is reached only if that mapping changes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_TRIP -> {
                val view: View =
                    LayoutInflater
                        .from(context)
                        .inflate(R.layout.item_history_trip, parent, false)
                TripViewHolder(view)
            }
            TYPE_STOP -> {
                val view: View =
                    LayoutInflater
                        .from(context)
                        .inflate(R.layout.item_history_stop, parent, false)
                StopViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }

    }

    /**
     * A new listener is set on every bind, replacing the one from the holder's previous item, so a
     * recycled row reports the Trip it now shows.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(listOfTrips[position])
        }
        // The holder's class, fixed by the view type at creation, selects which bind runs; both
        // receive the same Trip.
        when (holder) {
            is TripViewHolder -> {
                holder.bind(listOfTrips[position])
            }
            is StopViewHolder -> {
                holder.bind(listOfTrips[position])
            }
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemCount(): Int = listOfTrips.size

    /**
     * For example, statuses [1, 2, 1] give [TYPE_TRIP, TYPE_STOP, TYPE_TRIP]; a status such as 0
     * or 3 throws during RecyclerView's layout pass, so every record given to addAll must carry 1
     * or 2.
     */
    override fun getItemViewType(position: Int): Int {
        // status 1 is a trip, status 2 is a stop
        return when (listOfTrips[position].status) {
            1 -> TYPE_TRIP
            2 -> TYPE_STOP
            else -> throw IllegalArgumentException("Invalid type of data $position")
        }
    }

    /**
     * The caller's list is kept by reference, and notifyDataSetChanged rebinds every visible row
     * because no per-item difference is worked out.
     */
    fun addAll(data: ArrayList<Trip>) {
        listOfTrips = data
        notifyDataSetChanged()
    }


    /**
     * Draws a stop row: the connector lines, the duration and a single address taken from
     * startLocation.
     */
    inner class StopViewHolder(itemView: View) : BaseViewHolder<Trip>(itemView) {
        override fun bind(item: Trip) {
            val lineTop = itemView.findViewById<View>(R.id.lineTopStop)
            // The connector above is hidden on the first row and the one below on the last row, so
            // the timeline begins and ends at the outer items; a one-item list hides both.
            lineTop.setVisibility(adapterPosition != 0)

            val lineBottom = itemView.findViewById<View>(R.id.lineBottomStop)
            lineBottom.setVisibility(adapterPosition != listOfTrips.size - 1)

            val stopDuration = itemView.findViewById<TextView>(R.id.tvDuration)
            // item.time is shown exactly as stored, with no formatting here.
            stopDuration.text = item.time
            try {
                // "-" is treated the same as blank, so a Trip holding either value starts a new
                // lookup each time it is bound.
                if (item.startLocation.isBlank() || item.startLocation == "-") {
                    // A recycled row must not keep showing the previous stop's address meanwhile.
                    itemView.findViewById<TextView>(R.id.tvStopLocation).text = item.startLocation
                    // The lookup runs off the main thread, and its result is handed to
                    // Dispatchers.Main, where the Trip is updated and the adapter notified.
                    GlobalScope.launch {
                        val address =
                            LocationUtility.getLocationFromGoogleUsingLatLng(
                                context,
                                item.startPosition.latitude, item.startPosition.longitude, ""
                            )
                        GlobalScope.launch(Dispatchers.Main) {
                            // The address is stored on the Trip so a later bind takes the else
                            // branch and does not start a second lookup. The stop's row is then
                            // rebound rather than this view set, since the holder may have been
                            // recycled for another item by now.
                            item.startLocation = address
                            // indexOf searches the list as it is now for this Trip, instead of
                            // using a position captured at bind time.
                            notifyItemChanged(listOfTrips.indexOf(item))
                        }

                    }
                }
                else {
                    val tvStartLocation = itemView.findViewById<TextView>(R.id.tvStopLocation)
                    tvStartLocation.text = item.startLocation
                }

            } catch (ex: Exception) {
                val tvStartLocation = itemView.findViewById<TextView>(R.id.tvStopLocation)
                tvStartLocation.text = "-"
            }
        }
    }

    /**
     * Draws a trip row: the connector lines, the duration, the distance, start and end day and
     * time, and start and end addresses; the item field keeps the Trip from the latest bind.
     */
    inner class TripViewHolder(itemView: View) : BaseViewHolder<Trip>(itemView) {
        var item: Trip? = null
        override fun bind(item: Trip) {
            this.item = item

            val lineTop = itemView.findViewById<View>(R.id.lineTop)
            lineTop.setVisibility(adapterPosition != 0)

            val lineBottom = itemView.findViewById<View>(R.id.lineBottom)
            lineBottom.setVisibility(adapterPosition != listOfTrips.size - 1)

            val tripDuration = itemView.findViewById<TextView>(R.id.tvDuration)
            tripDuration.text = item.time

            val distance = itemView.findViewById<AppCompatTextView>(R.id.tvDistance)
            // The distance is printed as stored with " km" appended, e.g. 12.5 becomes "12.5 km".
            distance.text = "${item.distance} km"

            //Set start Date
            val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:s", Locale.ENGLISH)

            // The stored text is read with the pattern "dd-MM-yyyy HH:mm:s", then shown as
            // day.month and hour:minute, dropping the year and seconds.
            var date: Date? = dateFormat.parse(item.startDateTime)
            // The start views are set only when a date was obtained; otherwise they keep whatever
            // text they had before.
            if (date != null) {
                // "HH" is the 24-hour clock, so an afternoon time is not shown as a morning one.
                val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date)
                val dayText = SimpleDateFormat("dd.MM", Locale.ENGLISH).format(date)
                val tvStartDate = itemView.findViewById<AppCompatTextView>(R.id.tvStartDate)
                tvStartDate.setText(dayText)
                val tvStartTime = itemView.findViewById<AppCompatTextView>(R.id.tvStartTime)
                tvStartTime.setText(timeFormat)
            }

            //Set end Date
            date = dateFormat.parse(item.endDateTime)
            // The end time uses the same parser and the same two output patterns as the start.
            if (date != null) {
                val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date)
                val dayText = SimpleDateFormat("dd.MM", Locale.ENGLISH).format(date)
                val tvEndDate = itemView.findViewById<AppCompatTextView>(R.id.tvEndDate)
                tvEndDate.setText(dayText)
                val tvEndTime = itemView.findViewById<AppCompatTextView>(R.id.tvEndTime)
                tvEndTime.setText(timeFormat)
            }

            // Same flow as the stop row, except that the lookup runs in Dispatchers.Default and
            // the Trip is updated before switching to Main to notify.
            try {
                if (item.startLocation.isBlank() || item.startLocation == "-") {
                    // A recycled row must not keep showing the previous trip's address meanwhile.
                    itemView.findViewById<TextView>(R.id.tvStartLocation).text = item.startLocation
                    GlobalScope.launch {
                        val address = withContext(Dispatchers.Default) {
                            LocationUtility.getLocationFromGoogleUsingLatLng(
                                context,
                                item.startPosition.latitude, item.startPosition.longitude, ""
                            )
                        }
                        item.startLocation = address
                        withContext(Dispatchers.Main) {
                            // Rebinding the row sends the next bind into the else branch, which
                            // shows the stored address.
                            notifyItemChanged(adapterPosition)
                        }
                    }
                }
                else {
                    val tvStartLocation = itemView.findViewById<TextView>(R.id.tvStartLocation)
                    tvStartLocation.text = item.startLocation
                }

            } catch (ex: Exception) {
                val tvStartLocation = itemView.findViewById<TextView>(R.id.tvStartLocation)
                tvStartLocation.text = "-"
            }

            // The end address is checked on its own, separately from the start address, so one
            // bind can start zero, one or two lookups.
            try {
                if (item.endLocation.isBlank() || item.endLocation == "-") {
                    itemView.findViewById<AppCompatTextView>(R.id.tvEndLocation).text = item.endLocation
                    GlobalScope.launch {
                        val address = withContext(Dispatchers.Default) {
                            LocationUtility.getLocationFromGoogleUsingLatLng(
                                context,
                                item.endPosition.latitude, item.endPosition.longitude, ""
                            )
                        }
                        item.endLocation = address
                        withContext(Dispatchers.Main) {
                            notifyItemChanged(adapterPosition)
                        }
                    }
                }
                else {
                    val tvEndLocation = itemView.findViewById<AppCompatTextView>(R.id.tvEndLocation)
                    tvEndLocation.text = item.endLocation
                }

            } catch (ex: Exception) {
                val tvEndLocation = itemView.findViewById<AppCompatTextView>(R.id.tvEndLocation)
                tvEndLocation.text = "-"
            }
        }
    }


}
