package android.aldevio.com.gpswoxclientv3.utils

import android.graphics.Bitmap

/** Route marker images by status id (1 drive, 2 stop, 3 start, 4 end, 5 event), filled as they load. */
object MarkerImageConstant {
    /**
     * One process-wide map. A status id not loaded yet gives null, so check before drawing.
     */
    val mapMarkerImages: HashMap<Int, Bitmap> = HashMap()
}
