// Stand-in for Google Maps' Polygon: a filled outline kept by the stand-in map. The real Maps client
// needs Play services and Google's servers, which are not available here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final MapObjectOwner owner;
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private boolean visible = true;

    public Polygon(MapObjectOwner owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.invalidate();
    }
}
