// Stand-in for Google Maps' BitmapDescriptor: a marker image held as a bitmap, a drawable resource
// (turned into a bitmap when first drawn) or the default marker. The real Maps client needs
// Play services and Google's servers, which are not available here.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The real BitmapDescriptor exposes no image; getBitmap exists only in this stub.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private Bitmap resolved;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * The image the stand-in map draws: the bitmap given, the resource drawn at its own size, or
     * a round red dot.
     */
    public Bitmap getBitmap(Context context) {
        if (bitmap != null) return bitmap;
        if (resolved == null) {
            if (resourceId != 0) resolved = fromResource(context);
            if (resolved == null) resolved = dot(context);
        }
        return resolved;
    }

    private Bitmap fromResource(Context context) {
        Drawable drawable;
        try {
            drawable = context.getDrawable(resourceId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int fallback = (int) (24 * context.getResources().getDisplayMetrics().density);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(out));
        return out;
    }

    private Bitmap dot(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.max(1, (int) (20 * density));
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        paint.setColor(Color.RED);
        canvas.drawCircle(r, r, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r - density, paint);
        return out;
    }
}
