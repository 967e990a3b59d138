/*
 * Fetches a GCM registration token for the sender id held in resources, posts it to the push
 * server and subscribes it to a fixed list of topics. Each intent runs onHandleIntent on the
 * IntentService worker thread, in the order token, server post, topic subscription, so both later
 * steps use the same token. An IOException from getToken or from any subscribe call is only
 * logged, and the remaining steps or topics are then skipped.
 */
package it.elratra.wwp.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.elratra.wwp.R;
import it.elratra.wwp.utility.HttpUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationService extends IntentService {

    /**
     * Each name is prefixed with "/topics/" in subscribeTopics, e.g. "global" becomes
     * "/topics/global".
     */
    private static final String[] TOPICS = {"global", "wwp"};

    public RegistrationService() {
        super("RegistrationService");
        Log.d("RegistrationService", "construct");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        InstanceID myID = InstanceID.getInstance(this);
        Log.d("RegistrationService", "onHandleIntent");
        try {
            String registrationToken = myID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            Log.d("Registration Token", "received");
            sendRegistrationToServer(registrationToken);
            subscribeTopics(registrationToken);
        } catch (IOException e) {
            Log.d("RegistrationService Exc", e.getMessage());
        }

    }

    private void sendRegistrationToServer(String token) {

        RequestParams rp = new RequestParams();
        rp.add("uuid", token);
        rp.add("app", "wwp");
        rp.add("os", "2");

        StringBuilder url = new StringBuilder(getString(R.string.push_server));

        // Both success callbacks are empty and no failure callback is overridden, so the server's
        // reply does not change anything here.
        HttpUtils.postPush(url.toString(), rp, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
            }

        });

    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
