/*
 * Stand-in for the Google Maps SDK, which needs the Play services app to draw and is not served for
 * the android.support fragments: it keeps what the app puts on the map so that it can be read, and
 * draws nothing.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    public final MarkerOptions options;
    private final GoogleMap map;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
