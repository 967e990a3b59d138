/*
 * Stand-in for the Google Maps SDK, which needs the Play services app to draw and is not served for
 * the android.support fragments: it keeps what the app puts on the map so that it can be read, and
 * draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new target, a new zoom, or both.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
