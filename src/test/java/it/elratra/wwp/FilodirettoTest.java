package it.elratra.wwp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

public class FilodirettoTest extends AppTest {

    private static final int[] FIELDS = {R.id.form_nome, R.id.form_cognome, R.id.form_ente, R.id.form_email,
            R.id.form_citta, R.id.form_oggetto, R.id.form_messaggio};

    private MainActivity activity;

    private View openForm(String... values) {
        activity = startMain();
        activity.findViewById(R.id.filodiretto_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.findViewById(R.id.content_main);
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
        return form;
    }

    private int sent() {
        synchronized (backend.messages) {
            return backend.messages.size();
        }
    }

    @Test
    public void sendsTheMessageAndShowsSuccess() throws Exception {
        int before = sent();
        View form = openForm("Anna", "Rossi", "Rossi srl", "anna@rossi.example", "Bari", "Bando", "Vorrei informazioni");
        form.findViewById(R.id.filodiretto_send).performClick();
        waitFor(() -> activity.getString(R.string.message_sent).equals(dialogMessage()));
        assertEquals(before + 1, sent());
        JSONObject message;
        synchronized (backend.messages) {
            message = backend.messages.get(before);
        }
        assertEquals("anna@rossi.example", message.getString("email"));
        assertEquals("Vorrei informazioni", message.getString("testo"));
    }

    @Test
    public void invalidFormsSendNothing() throws Exception {
        int before = sent();
        View form = openForm("Anna", "", "Rossi srl", "anna@rossi.example", "Bari", "Bando", "Testo");
        form.findViewById(R.id.filodiretto_send).performClick();
        assertEquals(activity.getString(R.string.fields_required), dialogMessage());

        form = openForm("Anna", "Rossi", "Rossi srl", "anna.rossi.example", "Bari", "Bando", "Testo");
        form.findViewById(R.id.filodiretto_send).performClick();
        assertEquals(activity.getString(R.string.email_not_valid), dialogMessage());
        settle();
        assertEquals(before, sent());
    }

    @Test
    public void serverErrorStatusShowsTheError() throws Exception {
        int before = sent();
        View form = openForm("Anna", "Rossi", "Rossi srl", "anna@rossi.example", "Bari", " ", "Testo");
        form.findViewById(R.id.filodiretto_send).performClick();
        waitFor(() -> activity.getString(R.string.connection_error).equals(dialogMessage()));
        assertEquals(before, sent());
    }
}
