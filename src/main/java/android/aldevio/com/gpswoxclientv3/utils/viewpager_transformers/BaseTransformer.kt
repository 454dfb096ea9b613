package android.aldevio.com.gpswoxclientv3.utils.viewpager_transformers

import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * Puts a page back to its plain state before each step, so a transformer only sets what it
 * changes. position is -1..1 across the visible move; pages further off are hidden.
 */
abstract class BaseTransformer : ViewPager.PageTransformer {

    protected abstract fun onTransform(page: View, position: Float)

    override fun transformPage(page: View, position: Float) {
        page.rotation = 0f
        page.rotationX = 0f
        page.rotationY = 0f
        page.scaleX = 1f
        page.scaleY = 1f
        // Pivots return to the page centre, so one transformer step moving them does not carry
        // into the next.
        page.pivotX = page.width / 2f
        page.pivotY = page.height / 2f
        page.translationX = 0f
        page.translationY = 0f
        // Pages a full page away or more are fully transparent; onTransform runs after this reset
        // and may override it.
        page.alpha = if (position <= -1f || position >= 1f) 0f else 1f
        onTransform(page, position)
    }
}
