// Stand-in for android-maps-utils' ClusterRenderer: turns the clusters ClusterManager works out
// into markers, and tells which item or cluster a marker shows. The real library works only over
// the real Google Maps client, which needs Play services and Google's servers, not available here.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The item a marker shows, or null. */
    T getClusterItem(Marker marker);

    /** The cluster a marker shows, or null. */
    Cluster<T> getCluster(Marker marker);

    /** The renderer was given to a ClusterManager. */
    void onAdd();

    /** The renderer was replaced; its markers are gone. */
    void onRemove();
}
