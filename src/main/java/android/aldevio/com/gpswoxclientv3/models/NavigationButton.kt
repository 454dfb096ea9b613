/*
 * Immutable pairing of a button title with an integer action type.
 */
package android.aldevio.com.gpswoxclientv3.models

data class NavigationButton(
    val buttonTitle: String,
    val buttonActionType: Int
)
