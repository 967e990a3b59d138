/*
 * Checks MainActivity's home screen and navigation. At start it checks the toolbar title, the home
 * buttons, the drawer entries and the registration service. It then checks the switch between
 * sections, each with its own filter menu item, and the back key's path to home and out of the
 * app. Finally it checks the language choice: it relabels the open screen at once, is saved in the
 * "language" preference and is applied again at the next start.
 */
package it.elratra.wwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import it.elratra.wwp.model.News;
import it.elratra.wwp.service.RegistrationService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * The toolbar title changes with the section shown, so it tells which section is open.
     */
    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void startShowsHomeDrawerAndStartsRegistration() {
        MainActivity activity = startMain();
        assertEquals("WWP", title(activity));
        assertEquals("News", text(activity.findViewById(R.id.content_main), R.id.news_btn));
        assertEquals("Eventi", text(activity.findViewById(R.id.content_main), R.id.events_btn));
        assertEquals("Filodiretto", drawer(activity).findItem(R.id.nav_filodiretto).getTitle().toString());
        assertEquals("Mappa", drawer(activity).findItem(R.id.nav_mappa).getTitle().toString());
        // The first service the activity starts must be RegistrationService.
        Intent service = shadowOf(activity).getNextStartedService();
        assertNotNull(service);
        assertEquals(RegistrationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void sectionsShowTheirTitleAndFilterAndBackReturnsHome() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.news_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("News", title(activity));
        // News shows filterItem and hides filterMapItem; the map, checked below, shows the
        // reverse.
        assertTrue(activity.filterItem.isVisible());
        assertFalse(activity.filterMapItem.isVisible());
        // Sections are found by their fragment tag: "news" here, "home" for the home screen and
        // "mappa" for the map.
        assertTrue(fragment(activity, "news") instanceof NewsFragment);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WWP", title(activity));
        assertTrue(fragment(activity, "home") instanceof HomeFragment);
        assertFalse(activity.filterItem.isVisible());

        // performIdentifierAction runs the drawer entry as if it had been tapped.
        drawer(activity).performIdentifierAction(R.id.nav_mappa, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mappa", title(activity));
        assertFalse(activity.filterItem.isVisible());
        assertTrue(activity.filterMapItem.isVisible());
        assertTrue(fragment(activity, "mappa") instanceof MappaImpreseFragment);

        drawer(activity).performIdentifierAction(R.id.nav_filodiretto, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Filodiretto", title(activity));
        assertFalse(activity.filterMapItem.isVisible());
        // From Filodiretto the first back goes to home and leaves the activity running. Only the
        // second back, from home, finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageSwitchRelabelsSavesAndFetchesNewsInEnglish() throws Exception {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_language);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog as it opens switches to English, as the saved "en" and the new
        // labels show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("language", null));
        // Labels change on the activity already open, with no restart.
        assertEquals("Events", text(activity.findViewById(R.id.content_main), R.id.events_btn));
        assertEquals("Direct line", drawer(activity).findItem(R.id.nav_filodiretto).getTitle().toString());
        assertEquals("Map", drawer(activity).findItem(R.id.nav_mappa).getTitle().toString());

        activity.findViewById(R.id.news_btn).performClick();
        ListView list = waitForList(activity, R.id.news_list_id, 3);
        // The news request now asks for English, so the first of the three rows has the English
        // title.
        assertEquals("New call for companies", ((News) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void savedLanguageIsAppliedAtTheNextStart() {
        // Sets the device locale to Italian, so English labels can only come from the saved
        // preference.
        RuntimeEnvironment.setQualifiers("it");
        // commit writes synchronously, so the value is stored before the activity reads it at
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("language", "en").commit();
        MainActivity activity = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Events", text(activity.findViewById(R.id.content_main), R.id.events_btn));
        // Both the home button and the drawer entry are expected in English from the start, not
        // only after a switch.
        assertEquals("Events", drawer(activity).findItem(R.id.nav_eventi).getTitle().toString());
    }
}
