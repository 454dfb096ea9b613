// Stand-in for android-maps-utils' ClusterManager: keeps the items, gathers those close together at
// the current zoom into clusters (distance-based, as the library's default algorithm does), has the
// renderer turn them into markers, and routes marker clicks to the cluster and item listeners. It
// works synchronously on the calling (main) thread. The real library works only over the real
// Google Maps client, which needs Play services and Google's servers, not available here.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    /** Items closer than this many dp on screen share a cluster. */
    private static final double MAX_DISTANCE_DP = 100.0;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final Set<T> items = new LinkedHashSet<>();
    private ClusterRenderer<T> renderer;
    private CameraPosition previousCamera;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> clusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this(context, map, new MarkerManager(map));
    }

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        this.map = map;
        this.markerManager = markerManager;
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        markers.setOnMarkerClickListener(marker -> {
            T item = renderer.getClusterItem(marker);
            return item != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        });
        markers.setOnInfoWindowClickListener(marker -> {
            T item = renderer.getClusterItem(marker);
            if (item != null && clusterItemInfoWindowClickListener != null) {
                clusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
            }
        });
        clusterMarkers.setOnMarkerClickListener(marker -> {
            Cluster<T> cluster = renderer.getCluster(marker);
            return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        });
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
        renderer.onAdd();
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    /** The markers that show single items. */
    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    /** The markers that show clusters. */
    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    /** Takes the old renderer's markers off the map and redraws the items with the new one. */
    public void setRenderer(ClusterRenderer<T> renderer) {
        markers.clear();
        clusterMarkers.clear();
        this.renderer.onRemove();
        this.renderer = renderer;
        renderer.onAdd();
        cluster();
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public boolean addItems(Collection<T> newItems) {
        boolean changed = false;
        for (T item : newItems) changed |= items.add(item);
        return changed;
    }

    public boolean removeItem(T item) {
        return items.remove(item);
    }

    public boolean removeItems(Collection<T> oldItems) {
        boolean changed = false;
        for (T item : oldItems) changed |= items.remove(item);
        return changed;
    }

    /** Replaces the equal item already held; false (and nothing added) when there is none. */
    public boolean updateItem(T item) {
        if (!items.remove(item)) return false;
        items.add(item);
        return true;
    }

    public void clearItems() {
        items.clear();
    }

    /** Works out the clusters for the current zoom and has the renderer show them. */
    public void cluster() {
        renderer.onClustersChanged(clustersAt(map.getCameraPosition().zoom));
    }

    private Set<Cluster<T>> clustersAt(float zoom) {
        double span = MAX_DISTANCE_DP / Math.pow(2, (int) zoom) / 256.0;
        List<T> all = new ArrayList<>(items);
        Set<T> taken = new HashSet<>();
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (T candidate : all) {
            if (taken.contains(candidate)) continue;
            double x = worldX(candidate.getPosition());
            double y = worldY(candidate.getPosition());
            ItemCluster<T> cluster = new ItemCluster<>(candidate.getPosition());
            for (T other : all) {
                if (taken.contains(other)) continue;
                if (Math.abs(worldX(other.getPosition()) - x) <= span / 2
                        && Math.abs(worldY(other.getPosition()) - y) <= span / 2) {
                    cluster.items.add(other);
                    taken.add(other);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static double worldX(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    private static double worldY(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Reclusters when the zoom has changed since the last time the camera came to rest. */
    @Override
    public void onCameraIdle() {
        if (renderer instanceof GoogleMap.OnCameraIdleListener) {
            ((GoogleMap.OnCameraIdleListener) renderer).onCameraIdle();
        }
        CameraPosition position = map.getCameraPosition();
        if (previousCamera != null && previousCamera.zoom == position.zoom) return;
        previousCamera = position;
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerManager.onMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        markerManager.onInfoWindowClick(marker);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        clusterItemInfoWindowClickListener = listener;
    }

    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        ItemCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return Collections.unmodifiableList(items);
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
