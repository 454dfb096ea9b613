// Stand-in for android-maps-utils' Cluster: items near each other at the current zoom, shown as
// one marker. The real library works only over the real Google Maps client, which needs Play
// services and Google's servers, not available here.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
