// Stand-in for android-maps-utils' ClusterManager: keeps the app's items, puts those lying close
// together on screen at the current zoom into one group, has the renderer draw the groups, and
// passes marker taps to the cluster and item listeners. It works on the calling (main) thread.
// The real library works only over the real Google Maps client, which needs Play services and
// Google's servers, not available here.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    /** At zoom 0, items this many degrees apart or less share a group; each zoom step halves it (about 40 dp on screen). */
    private static final double NEAR_DEGREES = 60.0;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** What getMarkerCollection gives: the markers that show single items. */
    public final class ItemMarkers {
        public Collection<Marker> getMarkers() {
            return renderer.itemMarkers();
        }
    }

    private final GoogleMap map;
    private final Set<T> items = new LinkedHashSet<>();
    private final ItemMarkers itemMarkers = new ItemMarkers();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    /**
     * The context is ignored, and the renderer stays null until setRenderer runs, so cluster()
     * must come after it. The library builds a DefaultClusterRenderer in its own constructor.
     */
    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public ItemMarkers getMarkerCollection() {
        return itemMarkers;
    }

    // The getter lets Kotlin callers write `renderer = ...`.
    public DefaultClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    /** Puts the item in place of the equal one held; false (and nothing added) when there is none. */
    public boolean updateItem(T item) {
        if (!items.remove(item)) return false;
        items.add(item);
        return true;
    }

    /** Groups the items for the current zoom (each joins the first group whose first item is near it) and has the renderer draw them. */
    public void cluster() {
        double near = NEAR_DEGREES / Math.pow(2, map.getCameraPosition().zoom);
        List<Group<T>> groups = new ArrayList<>();
        for (T item : items) {
            Group<T> home = null;
            for (Group<T> group : groups) {
                LatLng first = group.getPosition();
                if (Math.abs(first.latitude - item.getPosition().latitude) <= near
                        && Math.abs(first.longitude - item.getPosition().longitude) <= near) {
                    home = group;
                    break;
                }
            }
            if (home == null) groups.add(home = new Group<>(item.getPosition()));
            home.items.add(item);
        }
        renderer.draw(groups);
    }

    /** The zoom may have changed: group again. */
    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.itemOf(marker);
        if (item != null) return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        Cluster<T> cluster = renderer.clusterOf(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    private static final class Group<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        Group(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
