/*
 * Builds the map filter screen as a list of MapFilter rows. The provincia, comune and settore rows
 * are built locally, agglomerato comes from a server call, and all are handed with the saved
 * selections to a MapFilterAdapter. Each MapFilter pairs a label and a preference key with an
 * ordered array of display names and a map from each name to its value. The saved selections come
 * from the "preferences" file under the same four keys MainActivity clears. The adapter exists
 * only after the server answers with a parsable object, so until then the list view has no
 * adapter.
 */
package it.elratra.wwp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.elratra.wwp.adapters.MapFilterAdapter;
import it.elratra.wwp.dto.MapFilterDTO;
import it.elratra.wwp.model.MapFilter;
import it.elratra.wwp.utility.Common;
import it.elratra.wwp.utility.HttpUtils;
import it.elratra.wwp.utility.LoadingResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappaFilterActivity extends AppCompatActivity {

    private ListView filterListView;
    private MapFilterAdapter adapter;
    /**
     * Rows in display order: provincia, comune and settore, then agglomerato once the server
     * answers.
     */
    private ArrayList<MapFilter> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mappa_filter);
        setLists();
    }

    /**
     * Has the public void (View) shape that a layout onClick attribute needs, and simply closes
     * the screen as back does.
     */
    public void searchMap(View v){

        Log.d("CLICK" , "CLICK SEARCH BUTTON");

        this.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnvalue = false;
        switch (item.getItemId()) {
            // The action bar's home (up) button is handled as back.
            case android.R.id.home:
                Log.d("MappaFilterActivity", "onBackPressed");
                onBackPressed();
                returnvalue = true;
                break;
            default:
                returnvalue = super.onOptionsItemSelected(item);
                break;
        }

        return returnvalue;
    }

    private void setLists(){
        // The loading indicator is hidden in the callback for an object response or a failure.
        Common.showLoading(this);
        list = new ArrayList<>();
        // The three local filters are added before the request so the fetched one always ends up
        // fourth.
        list.add(getProvince());
        list.add(getComuni());
        list.add(getSettori());

        StringBuilder url = new StringBuilder(getString(R.string.mappa_url));
        // replaceAll treats its first argument as a regex and its second as a replacement pattern,
        // so the inserted action string must not contain $ or a backslash.
        String call = url.toString().replaceAll("actionreplace", getString(R.string.mappa_lista_aree));
        RequestParams rp = new RequestParams();

        Log.d("URL", call);

        // Captured for the adapter, because inside the anonymous handler this refers to the
        // handler.
        final MappaFilterActivity activity = this;

        // Fetch the list of areas and build the filter list
        HttpUtils.get(call,rp,new LoadingResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Common.hideLoading();
                try {
                    // Requires a "result" array whose entries each have "nome" and "id". Any
                    // missing one throws JSONException, which is only printed, leaving no adapter.
                    JSONObject responseObject = new JSONObject(response.toString());

                    JSONArray results = responseObject.getJSONArray("result");
                    Log.d("AREE", results.toString());

                    // A blank first entry mapped to blank stands for no selection, as in the local
                    // filters. Example: result [{nome "A", id "5"}] gives values ["", "A"] and the
                    // map {"" to "", "A" to "5"}. A repeated name appears twice in the values, but
                    // the map keeps the last id.
                    Map<String, String> mappaValori = new HashMap<String, String>();
                    mappaValori.put("", "");
                    ArrayList<String> valori = new ArrayList<String>();
                    valori.add("");

                    for (int i = 0; i < results.length(); ++i) {
                        JSONObject result = results.getJSONObject(i);
                        mappaValori.put(result.getString("nome"), result.getString("id"));
                        valori.add(result.getString("nome"));
                    }

                    list.add(new MapFilter(getString(R.string.agglomerato), "agglomerato", valori.toArray(new String[0]), mappaValori));

                    // The layout is inflated again before the list view is looked up.
                    setContentView(R.layout.activity_mappa_filter);
                    filterListView = findViewById(R.id.maps_filter_list);
                    setTitle(getString(R.string.filtro));

                    // Same file as MainActivity.PREFS_NAME. Missing keys read as blank, which
                    // matches the blank first entries.
                    SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);
                    MapFilterDTO dto = new MapFilterDTO();
                    dto.provincia = settings.getString("provincia" , "");
                    dto.comune = settings.getString("comune" , "");
                    dto.settore = settings.getString("settore" , "");
                    dto.agglomerato = settings.getString("agglomerato" , "");

                    adapter = new MapFilterAdapter(activity, list, dto);
                    filterListView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An array response is ignored, and no list is built from it.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
            }
        });
    }

    /**
     * The display order comes from the list, since a HashMap has none. Each map key must equal its
     * list entry exactly for a lookup to find a value.
     */
    private MapFilter getProvince(){

        ArrayList<String> province = new ArrayList<String>();
        Map<String, String> provinceAss = new HashMap<String, String>();

        province.add("");
        province.add("Bari");
        province.add("Barletta-Andria-Trani");
        province.add("Brindisi");
        province.add("Foggia");
        province.add("Lecce");
        province.add("Taranto");

        provinceAss.put("", "");
        provinceAss.put("Bari", "072");
        provinceAss.put("Barletta-Andria-Trani", "110");
        provinceAss.put("Brindisi", "074");
        provinceAss.put("Foggia", "071");
        provinceAss.put("Lecce", "075");
        provinceAss.put("Taranto", "073");

        return new MapFilter(
            getString(R.string.provincia),
            "provincia",
            province.toArray(new String[0]),
            provinceAss
        );
    }

    /**
     * Follows the same list-plus-map pattern: the list, not the map, fixes the order shown, and
     * every entry must be spelled identically in both.
     */
    private MapFilter getSettori(){

        ArrayList<String> settori = new ArrayList<String>();
        Map<String, String> settoriAss = new HashMap<String, String>();

        settoriAss.put("" , "");
        settoriAss.put("C - Attività Manifatturiere" , "43");
        settoriAss.put("A - Agricoltura, Silvicoltura E Pesca" , "45");
        settoriAss.put("B - Estrazione di Minerali da Cave e Miniere" , "47");
        settoriAss.put("D - Fornitura di Energia Elettrica, Gas, Vapore e Aria Condizionata" , "49");
        settoriAss.put("F - Costruzioni" , "51");
        settoriAss.put("G - Commercio all'Ingrosso e al Dettaglio; Riparazione di Autoveicoli e Motocicli" , "53");
        settoriAss.put("I - Attività dei Servizi di Alloggio e di Ristorazione" , "55");
        settoriAss.put("J - Servizi di Informazione e Comunicazione" , "57");
        settoriAss.put("K - Attività Finanziarie e Assicurative" , "59");
        settoriAss.put("P - Istruzione" , "61");
        settoriAss.put("Q - Sanita' e Assistenza Sociale" , "63");
        settoriAss.put("E - Fornitura di Acqua; Reti Fognarie, Attività di Gestione dei Rifiuti e Risanamento" , "65");
        settoriAss.put("H - Trasporto e Magazzinaggio" , "67");
        settoriAss.put("L - Attivita' Immobiliari" , "69");
        settoriAss.put("M - Attività Professionali, Scientifiche e Tecniche" , "71");
        settoriAss.put("N - Noleggio, Agenzie di Viaggio, Servizi di Supporto alle Imprese" , "73");
        settoriAss.put("O - Amministrazione Pubblica e Difesa; Assicurazione Sociale Obbligatoria" , "75");
        settoriAss.put("R - Attività Artistiche, Sportive, di Intrattenimento e Divertimento" , "77");
        settoriAss.put("S - Altre Attività di Servizi" , "79");
        settoriAss.put("T - Attività di Famiglie e Convivenze come Datori di Lavoro per Personale Domestico; Produzione di Beni e Servizi Indifferenziati per Uso Proprio da Parte di Famiglie e Convivenze" , "81");
        settoriAss.put("U - Organizzazioni ed Organismi Extraterritoriali" , "83");

        settori.add("");
        settori.add("C - Attività Manifatturiere");
        settori.add("A - Agricoltura, Silvicoltura E Pesca");
        settori.add("B - Estrazione di Minerali da Cave e Miniere");
        settori.add("D - Fornitura di Energia Elettrica, Gas, Vapore e Aria Condizionata");
        settori.add("F - Costruzioni");
        settori.add("G - Commercio all'Ingrosso e al Dettaglio; Riparazione di Autoveicoli e Motocicli");
        settori.add("I - Attività dei Servizi di Alloggio e di Ristorazione");
        settori.add("J - Servizi di Informazione e Comunicazione");
        settori.add("K - Attività Finanziarie e Assicurative");
        settori.add("P - Istruzione");
        settori.add("Q - Sanita' e Assistenza Sociale");
        settori.add("E - Fornitura di Acqua; Reti Fognarie, Attività di Gestione dei Rifiuti e Risanamento");
        settori.add("H - Trasporto e Magazzinaggio");
        settori.add("L - Attivita' Immobiliari");
        settori.add("M - Attività Professionali, Scientifiche e Tecniche");
        settori.add("N - Noleggio, Agenzie di Viaggio, Servizi di Supporto alle Imprese");
        settori.add("O - Amministrazione Pubblica e Difesa; Assicurazione Sociale Obbligatoria");
        settori.add("R - Attività Artistiche, Sportive, di Intrattenimento e Divertimento");
        settori.add("S - Altre Attività di Servizi");
        settori.add("T - Attività di Famiglie e Convivenze come Datori di Lavoro per Personale Domestico; Produzione di Beni e Servizi Indifferenziati per Uso Proprio da Parte di Famiglie e Convivenze");
        settori.add("U - Organizzazioni ed Organismi Extraterritoriali");


        return new MapFilter(
                getString(R.string.settore),
                "settore",
                settori.toArray(new String[0]),
                settoriAss
        );
    }

    /**
     * Starts with no names and an empty map; unlike the other filters it has no blank first entry.
     */
    private MapFilter getComuni(){

        String[] comuni = {};
        Map<String, String> comuniAss = new HashMap<String, String>();

        return new MapFilter(
                getString(R.string.comune),
                "comune",
                comuni,
                comuniAss
        );
    }
}
