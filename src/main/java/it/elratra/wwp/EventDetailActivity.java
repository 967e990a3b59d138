/*
 * Shows the details of one event. onCreate reads the event id from the launching intent, shows the
 * detail layout and calls getSchedaAsync, which posts to the detail URL with the id appended as a
 * namespaced query parameter. When a JSON object response arrives, the callback hides the loader
 * and inflates a second, unattached copy of the same layout. It fills that copy's text views from
 * the response's "result" object and then makes it the content view, replacing the blank one set
 * in onCreate. mInflater is assigned in onCreate before the request starts, so it is ready when
 * the callback uses it.
 */
package it.elratra.wwp;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.elratra.wwp.utility.Common;
import it.elratra.wwp.utility.HttpUtils;
import it.elratra.wwp.utility.LoadingResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends AppCompatActivity {

    // Inflater
    private LayoutInflater mInflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout inflater
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.activity_event_detail);

        //Recupero il bundle con l'id dell'evento
        Bundle b = getIntent().getExtras();
        // The intent must carry an int extra named "id"; EventiFragment puts the tapped event's id
        // there. Bundle.getInt returns 0 when the key is absent.
        final int id = b.getInt("id");

        // Set app title
        setTitle(getString(R.string.evento_scheda));

        // The request is asynchronous, so the layout set above stays on screen, unfilled, until
        // the response callback replaces it.
        getSchedaAsync(id);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow does the same as the system back action.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }


    private void getSchedaAsync(int id){

        //Loader
        Common.showLoading(EventDetailActivity.this);

        RequestParams rp = new RequestParams();

        // The URL is the detail string resource, then "&", the namespace string and "id=" with the
        // number; for id 42 it ends in "id=42". The RequestParams object stays empty, so only the
        // URL carries the id.
        StringBuilder url = new StringBuilder(getString(R.string.eventi_scheda));
        url.append("&"+getString(R.string.eventi_namespace)+"id="+String.valueOf(id));

        // Captured so that getString calls inside the anonymous handler resolve against this
        // activity.
        final EventDetailActivity activity = this;

        // Of the success overloads only the JSONObject one does anything; an array response leaves
        // the loader showing, because hideLoading is never called on that path.
        HttpUtils.post(url.toString(), rp, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Common.hideLoading();
                try {
                    Log.d("", response.toString());
                    // The fields are filled on this detached copy and the copy is shown only at
                    // the end, so the user never sees a half-filled screen.
                    View activityView = mInflater.inflate(R.layout.activity_event_detail, null, false);
                    // getString and getJSONObject throw JSONException when a key is missing. The
                    // catch below only prints the trace, so in that case none of the views set up
                    // to that point are shown.
                    JSONObject serverResp = new JSONObject(response.toString());
                    String status = serverResp.getString("status");
                    Log.d("STATUS", status);

                    JSONObject result =  serverResp.getJSONObject("result");

                    TextView denominazioneTextView =  activityView.findViewById(R.id.event_denominazione);
                    TextView textTextView =  activityView.findViewById(R.id.event_text);
                    TextView dataEventoTextView =  activityView.findViewById(R.id.event_periodo);
                    TextView dataScadenzaTextView = activityView.findViewById(R.id.event_scadenza);
                    TextView quotaTextView =  activityView.findViewById(R.id.event_quota);
                    TextView luogoTextView =  activityView.findViewById(R.id.event_luogo);
                    TextView indirizzoTextView =  activityView.findViewById(R.id.event_indirizzo);
                    TextView tipologiaTextView =  activityView.findViewById(R.id.event_tipologia);
                    TextView settoreTextView =  activityView.findViewById(R.id.event_settore);

                    denominazioneTextView.setText(result.getString("denominazione"));
                    // The one-argument fromHtml is used below API 24 (N); from N on, the
                    // two-argument overload is given the paragraph line-break flag.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        textTextView.setText(Html.fromHtml(result.getString("descrizione")));
                    }else{
                        textTextView.setText(Html.fromHtml(result.getString("descrizione"), Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
                    }
                    // dal_al is a format string that takes the start and end dates as its two
                    // arguments; the line reads as the label, ": ", then the formatted range.
                    dataEventoTextView.setText(activity.getString(R.string.data_evento)+": "+activity.getString(R.string.dal_al,result.getString("dataInizio"),result.getString("dataFine")));
                    dataScadenzaTextView.setText(activity.getString(R.string.data_scadenza_iscrizione)+": "+result.getString("dataScadenza"));
                    quotaTextView.setText(activity.getString(R.string.quota_partecipazione)+": "+result.getString("quota"));
                    // Builds "label: town (province)". For comune "A" and provincia "B" this gives
                    // "label: A (B)".
                    luogoTextView.setText(activity.getString(R.string.luogo)+": "+result.getString("comune")+" ("+result.getString("provincia")+")");
                    indirizzoTextView.setText(activity.getString(R.string.indirizzo)+": "+result.getString("indirizzo"));
                    tipologiaTextView.setText(activity.getString(R.string.tipologia_evento)+": "+result.getString("tipologia"));
                    settoreTextView.setText(activity.getString(R.string.settore) + ": " + result.getString("settore"));

                    // Replaces the current content view, so findViewById on the activity now
                    // resolves to this filled copy.
                    setContentView(activityView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
