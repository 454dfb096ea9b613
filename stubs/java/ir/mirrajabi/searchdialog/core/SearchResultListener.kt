// Stand-in for Search-Dialog's SearchResultListener (ir.mirrajabi.searchdialog.core): told which
// item was picked in the search dialog; the real library is not served here.
package ir.mirrajabi.searchdialog.core

import androidx.appcompat.app.AppCompatDialog

fun interface SearchResultListener<T> {
    /** [position] is the item's place in the list as it was shown, after filtering. */
    fun onSelected(dialog: AppCompatDialog, item: T, position: Int)
}
