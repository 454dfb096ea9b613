/*
 * DiffUtil callback that treats buttons with equal buttonActionType as the same item and rebinds
 * one only when its buttonTitle differs. Changes to other fields go unnoticed.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.NavigationButton
import androidx.recyclerview.widget.DiffUtil

class NavButtonsDiffCallback : DiffUtil.ItemCallback<NavigationButton>() {

    override fun areItemsTheSame(oldItem: NavigationButton, newItem: NavigationButton): Boolean {
        return oldItem.buttonActionType == newItem.buttonActionType
    }

    override fun areContentsTheSame(
        oldItem: NavigationButton,
        newItem: NavigationButton
    ): Boolean {
        return oldItem.buttonTitle == newItem.buttonTitle
    }
}
