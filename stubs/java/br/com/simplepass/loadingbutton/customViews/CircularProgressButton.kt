// Stand-in for loading-button-android's CircularProgressButton
// (br.com.simplepass.loadingbutton.customViews): a Button that hides its text and spins a progress
// arc while busy, then restores itself; the real library is not served here.
package br.com.simplepass.loadingbutton.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CircularProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    private var spinning = false
    private var idleText: CharSequence? = null
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val arcBounds = RectF()

    /** Shows the progress arc in place of the text. */
    fun startAnimation() {
        if (spinning) return
        idleText = text
        text = ""
        spinning = true
        invalidate()
    }

    /** Gives the button its text back, then runs [onAnimationEndListener]. */
    fun revertAnimation(onAnimationEndListener: () -> Unit) {
        if (spinning) {
            spinning = false
            text = idleText
            invalidate()
        }
        onAnimationEndListener()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!spinning) return
        val radius = minOf(width, height) * 0.3f
        arcBounds.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        arcPaint.color = currentTextColor
        val startAngle = (SystemClock.uptimeMillis() % 1000) * 0.36f
        canvas.drawArc(arcBounds, startAngle, 270f, false, arcPaint)
        postInvalidateOnAnimation()
    }
}
