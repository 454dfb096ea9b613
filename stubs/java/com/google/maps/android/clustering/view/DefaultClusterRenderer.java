// Stand-in for android-maps-utils' DefaultClusterRenderer: draws each group that
// shouldRenderAsCluster accepts as one marker showing its count, and every other item as its own
// marker, calling the hooks a subclass overrides (onBeforeClusterItemRendered,
// onClusterItemRendered, onClusterItemUpdated, shouldRenderAsCluster). It draws at once, without
// animation. The real library works only over the real Google Maps client, which needs Play
// services and Google's servers, not available here.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Context context;
    private final GoogleMap map;
    private final Map<T, Marker> itemMarkers = new LinkedHashMap<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
    }

    // draw, itemMarkers, itemOf and clusterOf are the stand-in ClusterManager's calls.

    /**
     * Draws the groups afresh. An item that already has a marker keeps it: the marker moves to the
     * item and onClusterItemUpdated runs. A new item's marker goes through onBeforeClusterItemRendered
     * and onClusterItemRendered. Markers of items that are gone or now in a cluster are removed.
     */
    public void draw(List<? extends Cluster<T>> groups) {
        for (Marker marker : clusterMarkers.keySet()) marker.remove();
        clusterMarkers.clear();
        Map<T, Marker> drawn = new LinkedHashMap<>();
        for (Cluster<T> group : groups) {
            if (shouldRenderAsCluster(group)) {
                clusterMarkers.put(map.addMarker(new MarkerOptions().position(group.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(countIcon(group.getSize()))).anchor(0.5f, 0.5f)), group);
                continue;
            }
            for (T item : group.getItems()) {
                Marker marker = itemMarkers.remove(item);
                if (marker != null) {
                    marker.setPosition(item.getPosition());
                    onClusterItemUpdated(item, marker);
                } else {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    marker = map.addMarker(options);
                    onClusterItemRendered(item, marker);
                }
                drawn.put(item, marker);
            }
        }
        for (Marker marker : itemMarkers.values()) marker.remove();
        itemMarkers.clear();
        itemMarkers.putAll(drawn);
    }

    /** A dark disc with the number of items in white. */
    private Bitmap countIcon(int count) {
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 2.5f);
        // The exact count is drawn here, while the library shows larger counts by bucket, such as
        // 10+.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }

    public Collection<Marker> itemMarkers() {
        return itemMarkers.values();
    }

    /** The item a marker shows, or null. */
    public T itemOf(Marker marker) {
        for (Map.Entry<T, Marker> entry : itemMarkers.entrySet()) {
            if (entry.getValue() == marker) return entry.getKey();
        }
        return null;
    }

    /** The cluster a marker shows, or null. */
    public Cluster<T> clusterOf(Marker marker) {
        return clusterMarkers.get(marker);
    }

    /**
     * Two or more items make a cluster in this stub, while the library's default minimum cluster
     * size is four.
     */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterItemUpdated(T item, Marker marker) {
    }
}
