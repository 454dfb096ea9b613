// Stand-in for android-maps-utils' ClusterItem: something with a position that ClusterManager
// shows as a marker or gathers into a cluster. The real library works only over the real Google
// Maps client, which needs Play services and Google's servers, not available here.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
