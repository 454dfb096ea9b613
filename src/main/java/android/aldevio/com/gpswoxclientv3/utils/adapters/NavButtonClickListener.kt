/*
 * Click handler that forwards a NavigationButton's buttonActionType, not the button itself, to the
 * given callback.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.NavigationButton
import android.view.View

internal class NavButtonClickListener(
    private val listener: (Any) -> Unit,
    private val navButton: NavigationButton
) : View.OnClickListener {
    override fun onClick(view: View) {
        listener(navButton.buttonActionType)
    }

}
