// Stand-in for Google Maps' OnMapReadyCallback: MapView and SupportMapFragment call it on the main
// thread with the stand-in GoogleMap. The real Maps client needs Play services and Google's servers,
// which are not available here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
