/*
 * Checks the events section against the test backend's shipped data. The list loads a first page
 * and loads more when scrolled to its end. A pull to refresh brings it back to the first page, and
 * a tapped row opens the detail screen. The tests also check that failed requests end the loading
 * dialog and that the detail screen labels and formats every field.
 */
package it.elratra.wwp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import it.elratra.wwp.model.Evento;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventiTest extends AppTest {

    @Test
    public void eventsListPagesAndOpensDetail() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.events_btn).performClick();
        // With the shipped data the first page holds three rows. The scroll that stops on the last
        // of them brings the next page, adding two rows for five.
        ListView list = waitForList(activity, R.id.events_list_id, 3);
        scrollToEnd(list);
        waitForList(activity, R.id.events_list_id, 5);
        // Rows are Evento objects, so the fifth row's title and the comune shown in its view both
        // come from the second page.
        assertEquals("Premio innovazione", ((Evento) list.getAdapter().getItem(4)).getDenominazione());
        assertEquals("Taranto", text(list.getAdapter().getView(4, null, list), R.id.event_comune));

        pullToRefresh(activity.findViewById(R.id.eventiSwipeContainer));
        // A refresh replaces the five rows with the first page again rather than adding to them.
        list = waitForList(activity, R.id.events_list_id, 3);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row of the shipped data has id 201, and it is passed as the "id" extra.
        assertEquals(201, detail.getIntExtra("id", 0));
    }

    @Test
    public void failedRequestsEndTheLoading() throws Exception {
        listRefreshAndDetailEndTheLoadingOnFailure(R.id.events_btn, R.id.eventiSwipeContainer, EventDetailActivity.class, 202);
    }

    @Test
    public void eventDetailShowsAllFields() throws Exception {
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra("id", 202)).setup().get();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.event_denominazione).length() > 0);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Corso di marketing digitale", text(screen, R.id.event_denominazione));
        assertEquals("Otto lezioni in aula.", text(screen, R.id.event_text).trim());
        // The period puts both dates into the dal_al string. Each line is its label, a colon and a
        // space, then the value.
        assertEquals(activity.getString(R.string.data_evento) + ": "
                + activity.getString(R.string.dal_al, "03/02/2027", "24/02/2027"), text(screen, R.id.event_periodo));
        assertEquals(activity.getString(R.string.data_scadenza_iscrizione) + ": 25/01/2027", text(screen, R.id.event_scadenza));
        assertEquals(activity.getString(R.string.quota_partecipazione) + ": 150 euro", text(screen, R.id.event_quota));
        assertEquals(activity.getString(R.string.luogo) + ": Lecce (LE)", text(screen, R.id.event_luogo));
        assertEquals(activity.getString(R.string.indirizzo) + ": Via Garibaldi 10", text(screen, R.id.event_indirizzo));
        assertEquals(activity.getString(R.string.tipologia_evento) + ": Corso", text(screen, R.id.event_tipologia));
        assertEquals(activity.getString(R.string.settore) + ": Servizi", text(screen, R.id.event_settore));
    }
}
