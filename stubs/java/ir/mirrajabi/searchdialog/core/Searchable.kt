// Stand-in for Search-Dialog's Searchable (ir.mirrajabi.searchdialog.core): an item the search
// dialog lists and filters by its title; the real library is not served here.
package ir.mirrajabi.searchdialog.core

interface Searchable {
    fun getTitle(): String
}
