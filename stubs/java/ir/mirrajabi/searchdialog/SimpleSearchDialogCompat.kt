// Stand-in for Search-Dialog's SimpleSearchDialogCompat (ir.mirrajabi.searchdialog): a dialog with
// a search field that filters the given items by title and hands back the one picked; the real
// library is not served here.
package ir.mirrajabi.searchdialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import ir.mirrajabi.searchdialog.core.SearchResultListener
import ir.mirrajabi.searchdialog.core.Searchable

/** [filter] is accepted for the library's signature; titles are matched by a plain contains. */
class SimpleSearchDialogCompat<T : Searchable>(
    context: Context,
    private val title: String,
    private val searchHint: String,
    @Suppress("UNUSED_PARAMETER") filter: Filter?,
    private val items: ArrayList<T>,
    private val searchResultListener: SearchResultListener<T>
) : AppCompatDialog(context) {

    private val shownItems = ArrayList<T>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)

        val titleView = TextView(context)
        titleView.text = title
        titleView.textSize = 20f
        root.addView(titleView)

        val searchField = EditText(context)
        searchField.hint = searchHint
        searchField.setSingleLine()
        root.addView(searchField)

        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, ArrayList<String>())
        val listView = ListView(context)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            searchResultListener.onSelected(this, shownItems[position], position)
        }
        root.addView(listView)
        setContentView(root)

        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showMatching(s?.toString() ?: "")
            }
        })
        showMatching("")
    }

    private fun showMatching(query: String) {
        shownItems.clear()
        items.filterTo(shownItems) { it.getTitle().contains(query.trim(), ignoreCase = true) }
        adapter.clear()
        adapter.addAll(shownItems.map { it.getTitle() })
    }
}
