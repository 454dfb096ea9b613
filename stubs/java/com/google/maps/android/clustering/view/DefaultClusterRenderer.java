// Stand-in for android-maps-utils' DefaultClusterRenderer: shows each cluster as a round count
// marker and each single item as a marker, through the same overridable hooks as the library
// (onBeforeClusterItemRendered, onClusterItemRendered, onClusterItemUpdated, shouldRenderAsCluster,
// ...). It renders synchronously, without animation. The real library works only over the real
// Google Maps client, which needs Play services and Google's servers, not available here.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};

    private final ClusterManager<T> clusterManager;
    private final float density;
    private final SparseArray<BitmapDescriptor> icons = new SparseArray<>();
    private Map<T, Marker> itemMarkers = new LinkedHashMap<>();
    private Map<Marker, T> markerItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<>();
    private final Map<Cluster<T>, Marker> clusterMarkers = new HashMap<>();
    private int minClusterSize = 4;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
        this.density = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }

    public int getMinClusterSize() {
        return minClusterSize;
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }

    @Override
    public void onAdd() {
    }

    @Override
    public void onRemove() {
        itemMarkers.clear();
        markerItems.clear();
        markerClusters.clear();
        clusterMarkers.clear();
    }

    /**
     * Clusters are drawn afresh each time. An item that already has a marker keeps it: the marker
     * is moved to the item's position and then onClusterItemUpdated runs; a new item gets a marker
     * through onBeforeClusterItemRendered and onClusterItemRendered. Markers of items that are gone
     * or now inside a cluster are removed.
     */
    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : markerClusters.keySet()) clusterManager.getClusterMarkerCollection().remove(marker);
        markerClusters.clear();
        clusterMarkers.clear();

        Map<T, Marker> oldItemMarkers = itemMarkers;
        Map<T, Marker> newItemMarkers = new LinkedHashMap<>();
        Map<Marker, T> newMarkerItems = new HashMap<>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = clusterManager.getClusterMarkerCollection().addMarker(options);
                markerClusters.put(marker, cluster);
                clusterMarkers.put(cluster, marker);
                onClusterRendered(cluster, marker);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = oldItemMarkers.remove(item);
                if (marker != null) {
                    newItemMarkers.put(item, marker);
                    newMarkerItems.put(marker, item);
                    if (!item.getPosition().equals(marker.getPosition())) marker.setPosition(item.getPosition());
                    onClusterItemUpdated(item, marker);
                } else {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    marker = clusterManager.getMarkerCollection().addMarker(options);
                    newItemMarkers.put(item, marker);
                    newMarkerItems.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
            }
        }
        for (Marker marker : oldItemMarkers.values()) clusterManager.getMarkerCollection().remove(marker);
        itemMarkers = newItemMarkers;
        markerItems = newMarkerItems;
    }

    /** A cluster of at least getMinClusterSize() items is drawn as one marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= minClusterSize;
    }

    /** Before a new item marker is added: by default it takes the item's title and snippet. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null) markerOptions.title(item.getTitle());
        if (item.getSnippet() != null) markerOptions.snippet(item.getSnippet());
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /**
     * An item's existing marker is shown again (its position already set to the item's): by
     * default the title and snippet follow the item, and an open info window is refreshed.
     */
    protected void onClusterItemUpdated(T item, Marker marker) {
        boolean changed = false;
        if (item.getTitle() != null && !item.getTitle().equals(marker.getTitle())) {
            marker.setTitle(item.getTitle());
            changed = true;
        }
        if (item.getSnippet() != null && !item.getSnippet().equals(marker.getSnippet())) {
            marker.setSnippet(item.getSnippet());
            changed = true;
        }
        if (changed && marker.isInfoWindowShown()) marker.showInfoWindow();
    }

    /** Before a cluster marker is added: by default it gets the round count icon. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(getDescriptorForCluster(cluster)).anchor(0.5f, 0.5f);
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    /** A circle in getColor(size) with the bucket's text, e.g. "7" or "20+". */
    protected BitmapDescriptor getDescriptorForCluster(Cluster<T> cluster) {
        int bucket = getBucket(cluster);
        BitmapDescriptor icon = icons.get(bucket);
        if (icon != null) return icon;
        int size = Math.max(1, (int) (40 * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        paint.setColor(0x70ffffff);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(getColor(bucket));
        canvas.drawCircle(r, r, r - 3 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        canvas.drawText(getClusterText(bucket), r, r - (paint.descent() + paint.ascent()) / 2, paint);
        icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        icons.put(bucket, icon);
        return icon;
    }

    /** Blue for small clusters, turning towards red as they grow. */
    protected int getColor(int clusterSize) {
        float size = Math.min(clusterSize, 300f);
        float hue = (300f - size) * (300f - size) / (300f * 300f) * 220f;
        return Color.HSVToColor(new float[]{hue, 1f, 0.6f});
    }

    /** The size itself below the first bucket, else the largest bucket not above the size. */
    protected int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        if (size <= BUCKETS[0]) return size;
        for (int i = 0; i < BUCKETS.length - 1; i++) {
            if (size < BUCKETS[i + 1]) return BUCKETS[i];
        }
        return BUCKETS[BUCKETS.length - 1];
    }

    protected String getClusterText(int bucket) {
        return bucket < BUCKETS[0] ? String.valueOf(bucket) : bucket + "+";
    }

    public Marker getMarker(T clusterItem) {
        return itemMarkers.get(clusterItem);
    }

    public Marker getMarker(Cluster<T> cluster) {
        return clusterMarkers.get(cluster);
    }

    @Override
    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    @Override
    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }
}
