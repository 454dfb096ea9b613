/*
 * Shows a fixed list of menu entries in a RecyclerView, each row showing the entry's title and
 * icon resources. Tapping a row passes its entry to the callback given to the constructor. The
 * adapter hands that callback to every view holder it creates, and each bind sets the text, the
 * image and the click handler for that position.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R

class NavMenuAdapter(private val menuClickListener: (MenuItem) -> Unit) :
    RecyclerView.Adapter<NavMenuAdapter.MenuViewHolder>() {
    /**
     * Row order follows this list, so position 0 is History. The list is public and mutable, and
     * any change needs an adapter notify call for the rows to follow.
     */
    val menuItems = arrayListOf<MenuItem>(
        MenuItem.History,
        MenuItem.Commands,
        MenuItem.Alert,
        MenuItem.Dashboard,
        MenuItem.ShareLocation,
        MenuItem.Fuel,
        MenuItem.ChangePassword,
        MenuItem.Support,
        MenuItem.Exit,
        MenuItem.Logout
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_navigation_button,
            parent, false
        )
        return MenuViewHolder(view, menuClickListener)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bindData(menuItems[position])
    }

    override fun getItemCount(): Int = menuItems.size

    class MenuViewHolder(val view: View, private val menuClickListener: (MenuItem) -> Unit) :
        RecyclerView.ViewHolder(view) {

        /**
         * The views are looked up again on every bind. The click handler is also replaced each
         * time, so a recycled row reports the entry it now shows and not an earlier one.
         */
        fun bindData(menuItem: MenuItem) {
            val tvMenuItemTitle = itemView.findViewById<TextView>(R.id.tvMenuItemTitle)
            val ivMenuIcon = itemView.findViewById<ImageView>(R.id.ivMenuIcon)

            tvMenuItemTitle.setText(menuItem.resTitle)
            ivMenuIcon.setImageResource(menuItem.resDrawable)

            itemView.setOnClickListener {
                menuClickListener(menuItem)
            }

        }
    }

}
