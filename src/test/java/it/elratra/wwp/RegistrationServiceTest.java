/*
 * Starts the push registration service once under Robolectric and checks what reaches the shared
 * backend. The backend must receive a registration carrying the instance token and the app and os
 * fields, and the wwp and global topics must end up subscribed.
 */
package it.elratra.wwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmPubSub;

import it.elratra.wwp.service.RegistrationService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RegistrationServiceTest extends AppTest {

    @Test
    public void registersTheTokenAndSubscribesTopics() throws Exception {
        // Counting first lets the test pass even when earlier tests have already recorded
        // registrations; the new registration is the one at index before.
        int before = backend.registrations.size();
        Robolectric.buildService(RegistrationService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> backend.registrations.size() == before + 1);
        JSONObject registration = backend.registrations.get(before);
        assertEquals("wwp", registration.getString("app"));
        assertEquals("2", registration.getString("os"));
        // The uuid sent must be the token kept under "token" in the "instance_id" preferences.
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("instance_id", Context.MODE_PRIVATE).getString("token", null),
                registration.getString("uuid"));
        GcmPubSub pubSub = GcmPubSub.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> pubSub.topics.contains("/topics/wwp"));
        // The global topic is checked without waiting, so the test expects it to be subscribed no
        // later than wwp.
        assertTrue(pubSub.topics.contains("/topics/global"));
    }
}
