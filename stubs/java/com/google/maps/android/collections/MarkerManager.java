// Stand-in for android-maps-utils' MarkerManager: groups a map's markers into collections, each
// with its own click listeners. The real library works only over the real Google Maps client,
// which needs Play services and Google's servers, not available here.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MarkerManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private final GoogleMap map;
    private final Map<Marker, Collection> collectionOf = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    /** Passes the click to the listener of the marker's collection; false when it has none. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Collection collection = collectionOf.get(marker);
        return collection != null && collection.markerClickListener != null
                && collection.markerClickListener.onMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Collection collection = collectionOf.get(marker);
        if (collection != null && collection.infoWindowClickListener != null) {
            collection.infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Removes the marker from the map and from its collection. */
    public boolean remove(Marker marker) {
        Collection collection = collectionOf.get(marker);
        return collection != null && collection.remove(marker);
    }

    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();
        private GoogleMap.OnMarkerClickListener markerClickListener;
        private GoogleMap.OnInfoWindowClickListener infoWindowClickListener;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            collectionOf.put(marker, this);
            return marker;
        }

        public boolean remove(Marker marker) {
            if (!markers.remove(marker)) return false;
            collectionOf.remove(marker);
            marker.remove();
            return true;
        }

        public void clear() {
            for (Marker marker : markers) {
                collectionOf.remove(marker);
                marker.remove();
            }
            markers.clear();
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableCollection(markers);
        }

        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }

        public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
            infoWindowClickListener = listener;
        }
    }
}
