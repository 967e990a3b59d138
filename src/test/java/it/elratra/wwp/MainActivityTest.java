package it.elratra.wwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import it.elratra.wwp.service.RegistrationService;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsHomeDrawerAndStartsRegistration() {
        MainActivity activity = startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("WWP", toolbar.getTitle().toString());
        assertEquals("News", text(activity.findViewById(R.id.content_main), R.id.news_btn));
        assertEquals("Eventi", text(activity.findViewById(R.id.content_main), R.id.events_btn));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Filodiretto", drawer.findItem(R.id.nav_filodiretto).getTitle().toString());
        assertEquals("Mappa", drawer.findItem(R.id.nav_mappa).getTitle().toString());
        Intent service = shadowOf(activity).getNextStartedService();
        assertNotNull(service);
        assertEquals(RegistrationService.class.getName(), service.getComponent().getClassName());
    }
}
