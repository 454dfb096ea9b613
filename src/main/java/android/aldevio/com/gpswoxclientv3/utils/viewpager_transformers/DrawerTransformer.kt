/*
 * Leaves pages at or left of center in place and slides the incoming right page at half speed,
 * like a drawer.
 */
package android.aldevio.com.gpswoxclientv3.utils.viewpager_transformers

import android.view.View

class DrawerTransformer : BaseTransformer() {

    override fun onTransform(page: View, position: Float) {
        page.let {
            when {
                position <= 0f -> it.translationX = 0f
                // Width is halved in integer math first, so a width of 1080 at position 0.5 gives
                // -270.
                position <= 1f -> it.translationX = -it.width / 2 * position
            }
        }
    }
}
