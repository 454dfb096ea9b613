// Part of the stand-in for Google Maps (the real client needs Play services and Google's servers,
// which are not available here): the Web Mercator projection the stand-in map draws with. World
// coordinates run from 0 to 1, x eastwards from the 180th meridian, y southwards from the top.
package com.google.android.gms.maps;

final class Mercator {
    /** Size of the whole world in dp at zoom 0. */
    static final double TILE_DP = 256.0;

    private Mercator() {
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        x -= Math.floor(x);
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        y = Math.max(0.0, Math.min(1.0, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** The world's size in pixels at this zoom. */
    static double worldSize(float zoom, float density) {
        return TILE_DP * density * Math.pow(2, zoom);
    }
}
