/*
 * Stand-in for the Google Maps SDK, which needs the Play services app to draw and is not served for
 * the android.support fragments: it keeps what the app puts on the map so that it can be read, and
 * draws nothing.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, polygons and camera the app sets, and the info window last shown. A user's
 * taps are delivered with clickInfoWindow and clickPolygon.
 */
public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polygon> polygons = new ArrayList<>();
    public LatLng cameraTarget;
    public float cameraZoom;
    public View infoWindow;

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnPolygonClickListener polygonClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        infoWindow = null;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    /**
     * Called by Marker.showInfoWindow: the adapter's whole window, else its contents.
     */
    public void showInfoWindow(Marker marker) {
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        infoWindow = view;
    }

    /**
     * A tap on the info window of a marker on this map.
     */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null && markers.contains(marker)) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * A tap on a polygon of this map, which reaches the listener only if the polygon is clickable.
     */
    public void clickPolygon(Polygon polygon) {
        if (polygonClickListener != null && polygons.contains(polygon) && polygon.clickable) {
            polygonClickListener.onPolygonClick(polygon);
        }
    }
}
