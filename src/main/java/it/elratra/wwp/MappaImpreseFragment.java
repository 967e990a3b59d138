/*
 * Shows a Google map with semi-transparent red polygons (or single markers) for areas and icon
 * markers for companies, both fetched as JSON from a URL built from string resources. The map
 * arrives asynchronously. onMapReady stores it, wires the info-window and polygon click handlers,
 * centers the camera and then starts both downloads. reloadList clears the stored map and repeats
 * the downloads. Company markers carry a snippet of three parts joined by "<split>", and the
 * info-window click handler splits it to open the third part, the website, in a browser. Each area
 * polygon is tagged with an invisible marker so that a polygon click can show the area name.
 */
package it.elratra.wwp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.elratra.wwp.adapters.CustomInfoWindowAdapter;
import it.elratra.wwp.utility.Common;
import it.elratra.wwp.utility.HttpUtils;
import it.elratra.wwp.utility.LoadingResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappaImpreseFragment extends SupportMapFragment implements OnMapReadyCallback{

    /**
     * Map received in onMapReady; reloadList and both loaders draw on it, so it must have been set
     * first.
     */
    GoogleMap googleMaps;
    MapView mapView;

    /**
     * Creates the fragment with an empty arguments bundle; nothing in the shown code reads
     * arguments back.
     */
    public static MappaImpreseFragment newInstance() {
        MappaImpreseFragment fragment = new MappaImpreseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes every polygon and marker, including the invisible area markers, then re-requests
     * areas and companies; the two requests run independently, so their results may be drawn in
     * either order.
     */
    public void reloadList() {
        Log.d("MappaImpreseFragment", "reload map");
        googleMaps.clear();
        loadAree(googleMaps);
        loadAziende(googleMaps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything that draws on the map starts from onMapReady, the callback registered here.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMaps = googleMap;
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Only company markers are given a snippet; area markers have none, so clicks on
                // their info windows do nothing here.
                String snippet = marker.getSnippet();
                if (snippet != null) {
                    String [] dati = snippet.split("<split>");
                    // Index 2 is the website, matching the order description, address, site used
                    // when loadAziende builds the snippet; a snippet with fewer parts is ignored.
                    if (dati.length > 2) {
                        String sito = dati[2];
                        // An empty value and the "n.d." or "n.d" placeholders mean there is no
                        // site, so no browser is opened.
                        if (!sito.equals("") && !sito.equals("n.d.") && !sito.equals("n.d")) {
                            String url = sito;
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            // A failure to start the activity, for example when no app handles
                            // ACTION_VIEW, is only printed, and the map stays usable.
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Fixed initial center and zoom level 7, applied before any data arrives.
        LatLng center = new LatLng(40.9128, 16.762593);
        googleMaps.moveCamera(CameraUpdateFactory.newLatLng(center));
        googleMaps.moveCamera(CameraUpdateFactory.zoomTo(7));

        // The one inflated view is handed to the adapter and reused for every info window.
        View customLayout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_info_window, null);
        googleMaps.setInfoWindowAdapter(new CustomInfoWindowAdapter(customLayout));
        googleMaps.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                // The tag is the invisible marker created in loadAree; showing its info window
                // displays the area name at the polygon's bounding-box center.
                Marker marker = (Marker) polygon.getTag();
                marker.showInfoWindow();
            }
        });

        loadAree(googleMaps);
        loadAziende(googleMaps);
    }

    /**
     * Fetches the area list and draws each entry: two or more coordinates become a clickable
     * polygon tagged with a hidden marker, exactly one becomes a visible marker titled with the
     * area name, and none, or a missing field, is skipped.
     */
    protected void loadAree(final GoogleMap googleMap) {
        StringBuilder url = new StringBuilder(getContext().getString(R.string.mappa_url));
        // The template's "actionreplace" placeholder is swapped for the area-list action;
        // replaceAll treats the placeholder as a regex, which matches this literal text.
        String call = url.toString().replaceAll("actionreplace", getContext().getString(R.string.mappa_lista_aree));
        RequestParams rp = new RequestParams();
        Log.d("URL", call);
        HttpUtils.get(call, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONObject serverResp = new JSONObject(response.toString());
                    JSONArray results = serverResp.getJSONArray("result");
                    Log.d("AREE", results.toString());
                    for (int i=0;i<results.length();i++) {
                        try {
                            JSONObject result = results.getJSONObject(i);
                            JSONArray coordinate = result.getJSONArray("coordinate");
                            // Even two points are drawn as a polygon; when there is only one point,
                            // the else branch places a marker there instead.
                            if (coordinate.length() > 1) {
                                List<LatLng> coords = new ArrayList<>();
                                for (int j=0;j<coordinate.length();j++) {
                                    JSONObject point = coordinate.getJSONObject(j);
                                    coords.add(new LatLng(point.getDouble("lat"), point.getDouble("lng")));
                                }
                                // Read before drawing, so that an area without a name leaves no
                                // polygon without its name marker.
                                String nome = result.getString("nome");
                                Polygon polygon = googleMap.addPolygon(new PolygonOptions()
                                        .fillColor(Color.argb(100, 255, 0, 0))
                                        .strokeColor(Color.argb(100, 255, 0, 0))
                                        .clickable(true)
                                        .addAll(coords));
                                polygon.setClickable(true);
                                // The center is computed from the points the map now holds for the
                                // polygon.
                                LatLng center = getPolygonCenterPoint(polygon.getPoints());
                                // Invisible marker used to show the area name when the polygon is clicked
                                Marker marker = googleMap.addMarker(new MarkerOptions()
                                        .position(center)
                                        .title(nome)
                                        .alpha(0.0f));
                                polygon.setTag(marker);
                            } else if (coordinate.length() > 0) {
                                JSONObject coord = coordinate.getJSONObject(0);
                                LatLng position = new LatLng(coord.getDouble("lat"), coord.getDouble("lng"));
                                googleMap.addMarker(new MarkerOptions().position(position).title(result.getString("nome")));
                            }
                        } catch (JSONException e) {
                            // An area lacking a field is skipped; the others are still drawn.
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {

            }

        });
    }

    /**
     * Fetches companies filtered by the province, comune, sector and area saved in preferences,
     * each sent with the namespace prefix and as an empty string when unset, and adds one icon
     * marker per company at its first sede; companies with no sede or lacking a field are skipped.
     */
    protected void loadAziende(final GoogleMap googleMap) {
        Common.showLoading(getContext());
        StringBuilder url = new StringBuilder(getContext().getString(R.string.mappa_url));
        String call = url.toString().replaceAll("actionreplace", getContext().getString(R.string.mappa_lista_aziende));
        RequestParams rp = new RequestParams();
        SharedPreferences settings = getContext().getSharedPreferences("preferences", Activity.MODE_PRIVATE);
        rp.add(getContext().getString(R.string.mappaimprese_namespace) + "entprovincia", settings.getString("provincia", ""));
        rp.add(getContext().getString(R.string.mappaimprese_namespace) + "entcomune", settings.getString("comune", ""));
        rp.add(getContext().getString(R.string.mappaimprese_namespace) + "settoreEconomico", settings.getString("settore", ""));
        rp.add(getContext().getString(R.string.mappaimprese_namespace) + "arearif", settings.getString("agglomerato", ""));
        Log.d("URL param", rp.toString());
        Log.d("URL", call);
        HttpUtils.get(call, rp, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONObject serverResp = new JSONObject(response.toString());
                    JSONArray results = serverResp.getJSONArray("result");
                    Log.d("AZIENDE", results.toString());
                    for (int i=0;i<results.length();i++) {
                        try {
                            JSONObject result = results.getJSONObject(i);
                            JSONArray sedi = result.getJSONArray("sedi");
                            if (sedi.length() > 0) {
                                JSONObject sede = sedi.getJSONObject(0);
                                LatLng position = new LatLng(sede.getDouble("lat"), sede.getDouble("lng"));
                                // Snippet layout read back by the info-window click handler: part 0 is
                                // the description, part 1 is "indirizzo,comune - cap" and part 2 is
                                // the website.
                                String dati = result.getString("descrizione")+"<split>"+sede.getString("indirizzo")+","+sede.getString("comune")+" - "+sede.getString("cap")+"<split>"+result.getString("sito");
                                googleMap.addMarker(new MarkerOptions().position(position).title(result.getString("nome")).snippet(dati).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_azienda_map)));
                            }
                        } catch (JSONException e) {
                            // A company lacking a field is skipped; the others are still drawn.
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The loading indicator opened at the start of loadAziende is hidden here once
                    // every marker has been added or the reply can't be read; LoadingResponseHandler
                    // hides it when the request fails.
                    Common.hideLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {

            }

        });
    }

    /**
     * Returns the center of the points' bounding box, not their centroid: for (0,0), (2,0) and
     * (2,4) the bounds span 0–2 and 0–4, giving (1,2). The only caller passes polygons with at
     * least two points, so the builder is never built empty.
     */
    private LatLng getPolygonCenterPoint(List<LatLng> polygonPointsList){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++)
        {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

}
