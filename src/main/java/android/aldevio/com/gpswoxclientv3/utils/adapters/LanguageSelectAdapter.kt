/*
 * Backs a list of AppLanguage rows, each with a radio button and a flag. Selection lives in each
 * item's isSelected, and callers change it by passing a new list to updateSelection, which redraws
 * every row.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.AppLanguage
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton
import com.smartgpsclient.ctracspv39.R

class LanguageSelectAdapter(private val layoutInflater: LayoutInflater,  private var languagesList: List<AppLanguage>): BaseAdapter() {

    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = languagesList.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view = convertView ?: layoutInflater.inflate(R.layout.item_language, parent, false)

        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated view.
        holder = (view.tag as? ViewHolder) ?: ViewHolder(view)

        view.tag = holder

        val item = languagesList[position]
        holder.rbLanguage.text = item.languageFullName
        // This is set on every bind, because a recycled row keeps the checked state of whichever
        // language it showed before.
        holder.rbLanguage.isChecked = item.isSelected
        holder.ivFlag.setImageResource(item.languageImage)

        return view
    }

    fun updateSelection(newList: List<AppLanguage>){
        languagesList = newList
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) {
        val rbLanguage: RadioButton = itemView.findViewById(R.id.rbLanguage)
        val ivFlag: ImageView = itemView.findViewById(R.id.ivFlag)
    }
}
