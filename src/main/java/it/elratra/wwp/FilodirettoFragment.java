/*
 * Contact form that posts a message. The send button calls sendMail, which first runs validateForm
 * and sends only if it returns true. The request carries seven form fields, each key prefixed with
 * a namespace string, and the response status chooses an error or success alert. validateForm
 * carries a running flag through emptyTextValid for each required field and then checks the email
 * format separately, so both alerts can appear for one tap.
 */
package it.elratra.wwp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.elratra.wwp.utility.Common;
import it.elratra.wwp.utility.HttpUtils;
import it.elratra.wwp.utility.LoadingResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilodirettoFragment extends Fragment {

    // Make a new fragment.
    public static FilodirettoFragment newInstance() {
        // Instance of the fragment.
        FilodirettoFragment fragment = new FilodirettoFragment();

        // New bundle.
        Bundle bundle = new Bundle();

        // Setting the bundle to the newly created fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        final View filodirettoview = inflater.inflate(R.layout.fragment_filodiretto, container, false);

        Button sendButton = filodirettoview.findViewById(R.id.filodiretto_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the inflated root view so that sendMail and validateForm find the form
                // fields inside it.
                sendMail(filodirettoview);
            }
        });

        return filodirettoview;
    }

    private void sendMail(View view) {

        // On failure validateForm has already shown its alerts, so nothing is sent and the loader
        // is never shown.
        if(validateForm(view)){

            EditText nomeField = view.findViewById(R.id.form_nome);
            EditText cognomeField = view.findViewById(R.id.form_cognome);
            EditText enteField = view.findViewById(R.id.form_ente);
            EditText emailField = view.findViewById(R.id.form_email);
            EditText cittaField = view.findViewById(R.id.form_citta);
            EditText oggettoField = view.findViewById(R.id.form_oggetto);
            EditText messaggioField = view.findViewById(R.id.form_messaggio);

            //Loader
            Common.showLoading(getContext());

            RequestParams rp = new RequestParams();

            // Captured so the response callbacks can build alert strings after this method has
            // returned.
            final Context context = getContext();

            // Each parameter key is the namespace string followed by the field name, e.g.
            // namespace plus "nome". Values are sent exactly as typed.
            rp.add(getString(R.string.filodiretto_namespace)+"nome",nomeField.getText().toString());
            rp.add(getString(R.string.filodiretto_namespace)+"cognome",cognomeField.getText().toString());
            rp.add(getString(R.string.filodiretto_namespace)+"ente",enteField.getText().toString());
            rp.add(getString(R.string.filodiretto_namespace)+"email",emailField.getText().toString());
            rp.add(getString(R.string.filodiretto_namespace)+"citta",cittaField.getText().toString());
            rp.add(getString(R.string.filodiretto_namespace)+"oggetto",oggettoField.getText().toString());
            rp.add(getString(R.string.filodiretto_namespace)+"testo",messaggioField.getText().toString());

            HttpUtils.post(getString(R.string.filodiretto_invio), rp, new LoadingResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Common.hideLoading();
                    try {
                        Log.d("FILODIRETTO", response.toString());
                        JSONObject serverResp = new JSONObject(response.toString());
                        String status = serverResp.getString("status");
                        // The value is discarded, but getString throws when "message" is missing.
                        // The catch then only prints the trace, so no alert is shown.
                        serverResp.getString("message");
                        Log.d("STATUS", status);

                        // Only the exact status "error" is treated as a failure; any other value,
                        // such as "ok", shows the success alert.
                        if(status.equals("error")){
                            Common.genericAlert(context,context.getString(R.string.error),context.getString(R.string.connection_error),android.R.drawable.ic_dialog_alert);
                        }else{
                            Common.genericAlert(context,context.getString(R.string.success),context.getString(R.string.message_sent),android.R.drawable.ic_dialog_info);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A network error or an error status is reported like an "error" status.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Common.genericAlert(context,context.getString(R.string.error),context.getString(R.string.connection_error),android.R.drawable.ic_dialog_alert);
                }
            });
        }
    }

    /**
     * Each emptyTextValid call receives the flag from the call before it, so one empty field makes
     * the final flag false. Example: if only nome is empty, the first call returns false and the
     * six later calls pass that false through.
     */
    private boolean validateForm(View view){

        EditText nomeField = view.findViewById(R.id.form_nome);
        EditText cognomeField = view.findViewById(R.id.form_cognome);
        EditText enteField = view.findViewById(R.id.form_ente);
        EditText emailField = view.findViewById(R.id.form_email);
        EditText cittaField = view.findViewById(R.id.form_citta);
        EditText oggettoField = view.findViewById(R.id.form_oggetto);
        EditText messaggioField = view.findViewById(R.id.form_messaggio);

        boolean valido = true;

        valido =  emptyTextValid(nomeField,this.getContext().getString(R.string.nome),valido);
        valido =  emptyTextValid(cognomeField,this.getContext().getString(R.string.cognome),valido);
        valido =  emptyTextValid(enteField,this.getContext().getString(R.string.ente_impresa),valido);
        valido =  emptyTextValid(emailField,this.getContext().getString(R.string.email),valido);
        valido =  emptyTextValid(cittaField,this.getContext().getString(R.string.citta),valido);
        valido =  emptyTextValid(oggettoField,this.getContext().getString(R.string.oggetto),valido);
        valido =  emptyTextValid(messaggioField,this.getContext().getString(R.string.messaggio),valido);

        // A single alert covers any number of empty fields.
        if(!valido){
            Common.genericAlert(this.getContext(),this.getContext().getString(R.string.error),this.getContext().getString(R.string.fields_required),android.R.drawable.ic_dialog_alert);
        }

        // This check runs even when required fields are missing. An empty email field gives the
        // fields-required alert and then this email alert as well.
        if(!Common.checkemail(emailField.getText().toString())){
            valido = false;
            Common.genericAlert(this.getContext(),this.getContext().getString(R.string.error),this.getContext().getString(R.string.email_not_valid),android.R.drawable.ic_dialog_alert);
        }

        return valido;
    }

    /**
     * Returns false when the field is an EditText with no characters and otherwise returns the
     * incoming flag, so an earlier failure is kept. Whitespace-only text counts as filled, and a
     * view that is not an EditText always passes.
     */
    private boolean emptyTextValid(View field,String nomecampo,boolean bool){
        if ( field instanceof EditText) {
            if(((EditText)field).getText().length() < 1){
                return false;
            }
        }
        return bool;
    }

}
