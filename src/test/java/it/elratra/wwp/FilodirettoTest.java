/*
 * Fills and sends the Filodiretto contact form, then checks both the dialog shown and what the
 * test backend recorded in its messages list. A complete form adds exactly one message. A missing
 * field or a malformed email is refused on the device and sends no request. A backend error status
 * or a 503 answer shows the connection error and records nothing.
 */
package it.elratra.wwp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

public class FilodirettoTest extends AppTest {

    /**
     * The order matches the values given to send: nome, cognome, ente, email, città, oggetto,
     * messaggio.
     */
    private static final int[] FIELDS = {R.id.form_nome, R.id.form_cognome, R.id.form_ente, R.id.form_email,
            R.id.form_citta, R.id.form_oggetto, R.id.form_messaggio};

    private MainActivity activity;

    /** Opens the contact form, fills its fields in order and taps send. */
    private void send(String... values) {
        activity = startMain();
        activity.findViewById(R.id.filodiretto_btn).performClick();
        // Idles the main looper so the form has replaced the home screen before its fields are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.findViewById(R.id.content_main);
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
        form.findViewById(R.id.filodiretto_send).performClick();
    }

    @Test
    public void sendsTheMessageAndShowsSuccess() throws Exception {
        int before = backend.messages.size();
        send("Anna", "Rossi", "Rossi srl", "anna@rossi.example", "Bari", "Bando", "Vorrei informazioni");
        // Sending is asynchronous, so the test waits for the success dialog before counting
        // messages.
        waitFor(() -> activity.getString(R.string.message_sent).equals(dialogMessage()));
        assertEquals(before + 1, backend.messages.size());
        JSONObject message = backend.messages.get(before);
        assertEquals("anna@rossi.example", message.getString("email"));
        assertEquals("Vorrei informazioni", message.getString("testo"));
    }

    @Test
    public void invalidFormsSendNothing() throws Exception {
        int before = backend.messages.size();
        send("Anna", "", "Rossi srl", "anna@rossi.example", "Bari", "Bando", "Testo");
        // This is checked at once, with no wait, because the check runs on the tap. The second
        // send starts a new activity, and its dialog becomes the newest one.
        assertEquals(activity.getString(R.string.fields_required), dialogMessage());

        send("Anna", "Rossi", "Rossi srl", "anna.rossi.example", "Bari", "Bando", "Testo");
        assertEquals(activity.getString(R.string.email_not_valid), dialogMessage());
        settle();
        assertEquals(before, backend.messages.size());
    }

    @Test
    public void serverErrorStatusShowsTheError() throws Exception {
        int before = backend.messages.size();
        // A single space as oggetto passes the form's own check. Even so, the backend records
        // nothing and the app reports a connection error.
        send("Anna", "Rossi", "Rossi srl", "anna@rossi.example", "Bari", " ", "Testo");
        waitFor(() -> activity.getString(R.string.connection_error).equals(dialogMessage()));
        assertEquals(before, backend.messages.size());
    }

    @Test
    public void failedRequestShowsTheError() throws Exception {
        serveUnavailable();
        send("Anna", "Rossi", "Rossi srl", "anna@rossi.example", "Bari", "Bando", "Testo");
        waitFor(() -> activity.getString(R.string.connection_error).equals(dialogMessage()));
        waitForLoadingHidden();
    }
}
