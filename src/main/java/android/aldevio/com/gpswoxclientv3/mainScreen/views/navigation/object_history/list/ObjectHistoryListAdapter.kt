/*
 * Binds each point of a trip to a data-log row, showing its device time and its speed followed by
 * the user's chosen speed unit.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.list

import android.aldevio.com.gpswoxclientv3.models.history.ItemX
import android.view.View
import android.widget.TextView

import com.hovrcarpool.hovrandroid.base.BaseRecyclerAdapter
import com.smartgpsclient.ctracspv39.R

import net.alexandroid.shpref.ShPref

/** One row per point of a trip: its time and speed, in the message-log row. */
class ObjectHistoryListAdapter : BaseRecyclerAdapter<ItemX>() {

    /**
     * Read once when the adapter is created, so a unit changed later shows only in a new adapter;
     * with no saved choice it reads kph.
     */
    private val speedUnit = ShPref.getString("speed_unit_selected", "kph")

    override fun getContentLayoutResId(): Int = R.layout.item_data_log

    override fun populateItem(itemView: View, item: ItemX, position: Int) {
        itemView.findViewById<TextView>(R.id.TV_Time).text =
            context.getString(R.string.time) + " " + item.deviceTime
        itemView.findViewById<TextView>(R.id.tvValue).text =
            context.getString(R.string.speed) + " " + item.speed + " " + speedUnit
    }
}
