/*
 * Folds pages horizontally like an accordion as they scroll away from center, pinning each one to
 * its outer edge.
 */
package android.aldevio.com.gpswoxclientv3.utils.viewpager_transformers

import android.view.View

class AccordionTransformer : BaseTransformer() {

    override fun onTransform(page: View, position: Float) {
        page.let {
            it.pivotX = if (position < 0) 0F else it.width.toFloat()
            // At position -0.25 or 0.25 the page keeps 0.75 of its width.
            it.scaleX = if (position < 0) 1 + position else 1 - position
        }
    }
}
