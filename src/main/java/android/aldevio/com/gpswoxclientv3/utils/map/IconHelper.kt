/*
 * Turns a drawable resource into a rotated bitmap. It draws the drawable at its intrinsic size,
 * then copies the result through a rotation matrix.
 */
package android.aldevio.com.gpswoxclientv3.utils.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import androidx.core.content.ContextCompat

object IconHelper {

    /** The drawable at its own size, turned by rotation degrees (clockwise). */
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, rotation: Float): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableId)!!
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        val matrix = Matrix()
        matrix.postRotate(rotation)
        // A matrix-based createBitmap sizes the output to the rotated bounds, so a 48×48 icon
        // turned 45° becomes about 68×68. filter=true smooths the edges.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
