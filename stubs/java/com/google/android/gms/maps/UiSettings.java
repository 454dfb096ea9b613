// Stand-in for Google Maps' UiSettings: the map's control switches (the stand-in map draws no
// compass or toolbar, so they change nothing it shows). The real Maps client needs Play services
// and Google's servers, which are not available here.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    // The getters let Kotlin callers write `isCompassEnabled = false`.
    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
