package android.aldevio.com.gpswoxclientv3.utils.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object IconHelper {

    /** The drawable at its own size, turned by rotation degrees (clockwise). */
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, rotation: Float): Bitmap =
        draw(context, drawableId, null, rotation)

    /** The same, tinted with the colour resource first. */
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, @ColorRes tintColor: Int, rotation: Float): Bitmap =
        draw(context, drawableId, tintColor, rotation)

    private fun draw(context: Context, drawableId: Int, @ColorRes tintColor: Int?, rotation: Float): Bitmap {
        // mutate keeps the tint off other users of the same drawable.
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId)!!).mutate()
        if (tintColor != null) drawable.setTint(ContextCompat.getColor(context, tintColor))
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        val matrix = Matrix()
        matrix.postRotate(rotation)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
