/*
 * Lists notification events with a ListAdapter, which diffs each submitted list by event id. Each
 * row shows the description text and icon that NotificationHelper derives from the event, plus the
 * event's time. Tapping a row passes its Event to the listener given to the constructor. The
 * adapter passes that listener to the holder at each bind instead of storing it in the holder.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.content.Context
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.utils.helpers.NotificationHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R

class NotificationsAdapter(
    private val listener: (notification: Event) -> Unit
) :
    ListAdapter<Event, NotificationsAdapter.ViewHolder>(DIFF_CALLBACK) {

    //region ::   ViewHolder
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The click handler is set again on every bind, so a recycled row always reports the event
         * it is currently bound to.
         */
        fun bindData(
            notification: Event,
            listener: (notification: Event) -> Unit
        ) {
            itemView.setOnClickListener {
                listener(notification)
            }

            itemView.findViewById<TextView>(R.id.tvNotificationTitle).text = getCorrectEventName(
                itemView.context,
                notification
            )
            itemView.findViewById<TextView>(R.id.tvNotificationDate).text =
                getCorrectEventTime(notification)
            itemView.findViewById<ImageView>(R.id.ivNotifIcon)
                .setImageResource(NotificationHelper.getRightDrawable(notification))
        }

        /**
         * The time text is shown exactly as it is stored on the event, with no formatting.
         */
        private fun getCorrectEventTime(notification: Event)= notification.time
        private fun getCorrectEventName(context: Context, notification: Event) = NotificationHelper.getNotificationDescription(context, notification)
    }

    //endregion

    //region ::   OverrideFun - ListAdapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_notification,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem reads from the list most recently handed to the ListAdapter, not from a copy
        // kept here.
        val notification = getItem(position)
        holder.bindData(notification, listener)
    }
    //endregion

    companion object {
        /**
         * Both checks compare only the id. As a result, only ids decide whether a row is inserted,
         * removed or kept when a new list arrives. An event whose other fields change while its id
         * stays the same counts as unchanged.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Event> = object :
            DiffUtil.ItemCallback<Event>() {
            override fun areItemsTheSame(
                oldItem: Event,
                newItem: Event
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: Event,
                newItem: Event
            ): Boolean = oldItem.id == newItem.id
        }
    }
}
