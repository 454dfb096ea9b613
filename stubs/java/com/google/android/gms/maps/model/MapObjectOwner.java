// Part of the stand-in for Google Maps (the real client needs Play services and Google's servers,
// which are not available here): the link from a marker or shape back to the map that drew it.
package com.google.android.gms.maps.model;

public interface MapObjectOwner {
    /** Something drawn changed: redraw. */
    void invalidate();

    /** Takes a marker or polyline off the map. */
    void remove(Object mapObject);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);
}
