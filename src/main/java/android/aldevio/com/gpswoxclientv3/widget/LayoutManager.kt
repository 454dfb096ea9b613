/*
 * Picks between the bottom sheet's vertical list and its three-column grid.
 */
package android.aldevio.com.gpswoxclientv3.widget

sealed class LayoutManager {
    object Linear : LayoutManager()
    object Grid : LayoutManager()
}
