/*
 * Checks the company map and its filter screen against the test backend. The map fragment draws
 * areas as polygons, each with a marker, and companies as markers at their sites. It opens a
 * company's site from its info window and draws itself again on return, using the filters saved in
 * the shared preferences. The filter screen saves the code of each chosen name and loads the
 * comuni of the chosen provincia, even into a row that is not on screen. Other tests cover failed
 * requests, entries missing a field, and when MainActivity empties the saved filters.
 */
package it.elratra.wwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import it.elratra.wwp.model.MapFilter;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MappaTest extends AppTest {

    /**
     * Polls until the "mappa" fragment has its map and exactly that many markers, then gives the
     * map. A different count ends in waitFor's ten-second timeout.
     */
    private static GoogleMap waitForMap(MainActivity activity, int markers) throws Exception {
        waitFor(() -> {
            MappaImpreseFragment fragment = fragment(activity, "mappa");
            return fragment != null && fragment.googleMaps != null && fragment.googleMaps.markers.size() == markers;
        });
        return AppTest.<MappaImpreseFragment>fragment(activity, "mappa").googleMaps;
    }

    /**
     * Gives the first marker with exactly that title, or null when no marker has it.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void mapShowsAreasAndCompaniesAndOpensSites() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.map_btn).performClick();
        // three area markers (two hidden behind polygons) and four companies: one has no sedi
        GoogleMap map = waitForMap(activity, 7);
        // Two of the three areas have a polygon. The first is clickable and filled red at alpha
        // 100 of 255, and the camera starts at latitude 40.9128 with zoom 7.
        assertEquals(2, map.polygons.size());
        Polygon area = map.polygons.get(0);
        assertTrue(area.clickable);
        assertEquals(Color.argb(100, 255, 0, 0), area.fillColor);
        assertEquals(40.9128, map.cameraTarget.latitude, 1e-9);
        assertEquals(7f, map.cameraZoom, 0f);

        // A polygon click opens the info window of the marker kept as the polygon's tag. That
        // marker has alpha 0, so only the polygon is seen.
        map.clickPolygon(area);
        assertEquals("Agglomerato Bari-Modugno", text(map.infoWindow, R.id.info_title));
        Marker hidden = (Marker) area.getTag();
        assertEquals(0f, hidden.options.alpha, 0f);
        assertEquals(41.09, hidden.options.position.latitude, 1e-9);
        assertEquals(16.81, hidden.options.position.longitude, 1e-9);

        // An area without a polygon keeps a visible marker with alpha 1. Costruzioni Murgia must
        // get no marker at all.
        Marker single = marker(map, "Area PIP Lecce");
        assertEquals(1f, single.options.alpha, 0f);
        assertEquals(18.17, single.options.position.longitude, 1e-9);
        assertNull(marker(map, "Costruzioni Murgia"));

        Marker company = marker(map, "Meccanica Levante srl");
        assertEquals(R.mipmap.ic_azienda_map, company.options.icon.resourceId);
        company.showInfoWindow();
        assertEquals("Lavorazioni meccaniche", text(map.infoWindow, R.id.info_descrizione));
        // The address joins street and city with a bare comma, then adds the cap after " - ".
        assertEquals("Via dei Gladioli 5,Bari - 70123", text(map.infoWindow, R.id.info_indirizzo));
        // Tapping the info window starts an ACTION_VIEW intent with the company's site as its
        // data. For Agricola Salento no activity starts.
        map.clickInfoWindow(company);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.meccanicalevante.example", browser.getDataString());
        map.clickInfoWindow(marker(map, "Trasporti Adriatico spa"));
        assertEquals("https://trasportiadriatico.example", shadowOf(activity).getNextStartedActivity().getDataString());
        map.clickInfoWindow(marker(map, "Agricola Salento"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // on return the map is drawn anew with the saved filters
        controller.pause();
        // The value is written while paused because a pause without the filter screen opened
        // empties the filters, as the last test shows. With this provincia the redraw holds four
        // markers, Agricola Salento among them.
        activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("provincia", "075").commit();
        controller.resume();
        map = waitForMap(activity, 4);
        assertNotNull(marker(map, "Agricola Salento"));
    }

    @Test
    public void savedFiltersReachTheCompaniesRequest() throws Exception {
        // Both codes are saved before the activity starts, so the first companies request already
        // carries them and the map shows five markers.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("provincia", "072").putString("comune", "072006").commit();
        MainActivity activity = startMain();
        activity.findViewById(R.id.map_btn).performClick();
        GoogleMap map = waitForMap(activity, 5);
        assertNotNull(marker(map, "Meccanica Levante srl"));
        assertNotNull(marker(map, "Software Bari srl"));
    }

    @Test
    public void filterScreenSavesCodesAndLoadsComuni() throws Exception {
        MappaFilterActivity filter = Robolectric.buildActivity(MappaFilterActivity.class).setup().get();
        // The filter screen lists four rows. The test uses row 0 as provincia, row 1 as comune and
        // row 3 as agglomerato.
        ListView list = waitForList(filter, R.id.maps_filter_list, 4);
        SharedPreferences prefs = filter.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        AppCompatSpinner provincia = list.getChildAt(0).findViewById(R.id.filter_spinner);
        AppCompatSpinner comune = list.getChildAt(1).findViewById(R.id.filter_spinner);
        AppCompatSpinner agglomerato = list.getChildAt(3).findViewById(R.id.filter_spinner);
        // the spinner reports the choice once, on layout, as on a device; Robolectric's
        // setSelection(int) would also call the listener at once, and so load the comuni twice
        provincia.setSelection(1, false);
        // Choosing the second provincia saves its code "072" and loads four comuni into the next
        // row.
        waitFor(() -> comune.getAdapter() != null && comune.getAdapter().getCount() == 4);
        assertEquals("072", prefs.getString("provincia", null));
        assertEquals("Altamura", comune.getAdapter().getItem(1));
        comune.setSelection(2, false);
        agglomerato.setSelection(3, false);
        // Each choice is saved as its code: the third comune as "072006" and the fourth
        // agglomerato as "3".
        waitFor(() -> "072006".equals(prefs.getString("comune", null)) && "3".equals(prefs.getString("agglomerato", null)));

        ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        // The view after the list in its parent is tapped and must close the screen.
        assertTrue(filter.isFinishing());
    }

    @Test
    public void comuniReachTheirRowWhenItWasOffScreen() throws Exception {
        MappaFilterActivity filter = Robolectric.buildActivity(MappaFilterActivity.class).setup().get();
        ListView list = waitForList(filter, R.id.maps_filter_list, 4);
        // a screen with room for one row
        list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // After a second of idle the new height is laid out, and only the provincia row has a
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getChildCount());
        AppCompatSpinner provincia = list.getChildAt(0).findViewById(R.id.filter_spinner);
        provincia.setSelection(1, false);
        // The comuni reach row 1's MapFilter in the adapter even though that row has no view yet.
        waitFor(() -> ((MapFilter) list.getAdapter().getItem(1)).getValori().length == 4);

        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner of the row just built is found by its tag, "comune", and already holds the
        // loaded names.
        AppCompatSpinner comune = list.findViewWithTag("comune");
        assertEquals("Altamura", comune.getAdapter().getItem(1));

        // the provincia row, built again, keeps the choice
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // settle gives any late spinner callback time to run. The choice Bari and the saved "072"
        // must both survive the rebuild.
        settle();
        assertEquals("Bari", ((AppCompatSpinner) list.findViewWithTag("provincia")).getSelectedItem());
        assertEquals("072", filter.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("provincia", null));
    }

    @Test
    public void failedRequestsEndTheLoading() throws Exception {
        // With every call answered with 503, the map and the filter screen must each hide their
        // loading dialog.
        serveUnavailable();
        MainActivity activity = startMain();
        activity.findViewById(R.id.map_btn).performClick();
        waitForLoadingHidden();
        Robolectric.buildActivity(MappaFilterActivity.class).setup();
        waitForLoadingHidden();
    }

    @Test
    public void entriesLackingAFieldAreLeftOut() throws Exception {
        JSONObject data = shippedData();
        // Drops "cap" from the first sede of the first company in the data served.
        data.getJSONArray("aziende").getJSONObject(0).getJSONArray("sedi").getJSONObject(0).remove("cap");
        serve(data);
        MainActivity activity = startMain();
        activity.findViewById(R.id.map_btn).performClick();
        // Six markers instead of seven: Meccanica Levante is left out, Software Bari still shows,
        // and the loading still ends.
        GoogleMap map = waitForMap(activity, 6);
        waitForLoadingHidden();
        assertNull(marker(map, "Meccanica Levante srl"));
        assertNotNull(marker(map, "Software Bari srl"));
    }

    @Test
    public void mainActivityKeepsFiltersOnlyForTheFilterScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SharedPreferences prefs = activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        activity.findViewById(R.id.map_btn).performClick();
        waitForMap(activity, 7);
        shadowOf(activity).clickMenuItem(R.id.action_filter_map);
        // The filter menu item starts MappaFilterActivity, and the pause that follows keeps the
        // saved provincia.
        assertEquals(MappaFilterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().putString("provincia", "072").commit();
        controller.pause();
        assertEquals("072", prefs.getString("provincia", null));
        // A pause after a resume, with no filter screen opened in between, sets provincia to the
        // empty string.
        controller.resume().pause();
        assertEquals("", prefs.getString("provincia", null));
        prefs.edit().putString("settore", "43").commit();
        // Stopping and destroying also empty a filter saved since then, here settore.
        controller.stop().destroy();
        assertEquals("", prefs.getString("settore", null));
    }
}
