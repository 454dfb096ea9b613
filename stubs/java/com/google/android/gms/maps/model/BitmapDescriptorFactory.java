// Stand-in for Google Maps' BitmapDescriptorFactory: makes marker images from bitmaps and drawable
// resources, and the default marker. The real Maps client needs Play services and Google's
// servers, which are not available here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    /** A round dot, drawn for a marker given no icon. */
    public static BitmapDescriptor defaultMarker() {
        // The real default marker is a pin.
        return new BitmapDescriptor(null, 0);
    }
}
