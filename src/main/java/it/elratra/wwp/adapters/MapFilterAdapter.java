/*
 * Builds one row per map filter, each a label and a spinner of the filter's display values, and
 * keeps the chosen code in shared preferences and in the shared MapFilterDTO. Each filter pairs
 * display values (getValori) with a map from display value to code (getValoriAss), and a row opens
 * on the value whose code matches the saved filter. Choosing a provincia posts its code to the
 * server, rebuilds the filter at position 1 from the returned comuni and refreshes the comune
 * spinner if that row is on screen. Clearing the provincia empties the saved comune.
 */
package it.elratra.wwp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.elratra.wwp.R;
import it.elratra.wwp.dto.MapFilterDTO;
import it.elratra.wwp.model.MapFilter;
import it.elratra.wwp.utility.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFilterAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MapFilter> mDataSource;
	/**
	 * Each selected code is stored under the filter's own code as key, for example the key
	 * "settore".
	 */
	private SharedPreferences settings;

	/**
	 * Shared with the caller and updated in place on each selection, so rows built later start
	 * from the current choice.
	 */
	private MapFilterDTO savedFilter;
	
	/**
	 * Zero-length values used to empty the comune spinner when no provincia is chosen.
	 */
	private String[] empty = new String[0];
    
    public MapFilterAdapter(Context context, ArrayList<MapFilter> items, MapFilterDTO savedFilter) {
    	
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = items;
        this.savedFilter = savedFilter;
		settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    } 

    public void add(MapFilter item) {
        mDataSource.add(item);
    }

    public void setmDataSource(ArrayList<MapFilter> mDataSource) {
        this.mDataSource = mDataSource;
    }


    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        View rowView = mInflater.inflate(R.layout.list_item_map_filter, parent, false);

        final MapFilter filter = (MapFilter) getItem(position);

		TextView descTextView = rowView.findViewById(R.id.spinner_title);
        AppCompatSpinner spinnerView = rowView.findViewById(R.id.filter_spinner);

        // The filter code becomes the tag, which lets the provincia listener find the comune
        // spinner with findViewWithTag("comune").
        spinnerView.setTag(filter.getCodice());
        descTextView.setText(filter.getDenominazione());

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_item, filter.getValori()); //selected item will look like a spinner set from XML
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                
		spinnerView.setAdapter(spinnerArrayAdapter);

        String savedVal = "";
        String checkVal = "";
        // Only these four codes have a saved field. Any other code leaves checkVal empty.
        if(filter.getCodice().equals("provincia")) {
			checkVal = savedFilter.provincia;
		}
        else if(filter.getCodice().equals("comune")) {
			checkVal = savedFilter.comune;
		}
        else if(filter.getCodice().equals("settore")) {
			checkVal = savedFilter.settore;
		}
        else if(filter.getCodice().equals("agglomerato")) {
			checkVal = savedFilter.agglomerato;
		}

        // This is a reverse lookup from code to display value. With valoriAss {"A"→"01"} and a
        // saved code "01", savedVal becomes "A", and its index in getValori picks the spinner
        // item. The first match in the map's iteration order wins.
        for (Map.Entry<String, String> entry : filter.getValoriAss().entrySet()) {
            if(entry.getValue().equals(checkVal)) {
                savedVal = entry.getKey();
                break;
            }
        }

		spinnerView.setSelection(Arrays.asList(filter.getValori()).indexOf(savedVal));

        // Kept so that the HTTP callback, nested two anonymous classes deep, can call this
        // adapter's getItem.
        final MapFilterAdapter adapter = this;

        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		   @Override
		   public void onItemSelected(AdapterView<?> parent_, View view, int position, long id) {

               String val = "";

               try {
                   val = filter.getValori()[position];
               }
               catch(ArrayIndexOutOfBoundsException e) {
                   // position outside the values: keep the empty value
               }

			   // The display value is mapped back to its code, for example "A" to "01". This gives
			   // null when val has no entry in the map.
			   final String codice = filter.getValoriAss().get(val);
               SharedPreferences.Editor editor = settings.edit();
               editor.putString(filter.getCodice(), codice);
               editor.commit();

               // The saved selection follows the choice, so that a row built again, after it was
               // scrolled off screen, shows the choice and doesn't store the old one.
               if(filter.getCodice().equals("provincia")) {
                   savedFilter.provincia = codice;
               }
               else if(filter.getCodice().equals("comune")) {
                   savedFilter.comune = codice;
               }
               else if(filter.getCodice().equals("settore")) {
                   savedFilter.settore = codice;
               }
               else if(filter.getCodice().equals("agglomerato")) {
                   savedFilter.agglomerato = codice;
               }

               // Only a provincia choice reloads the dependent comune list.
               if(filter.getCodice().equals("provincia")) {

                   // The comune spinner is looked up in the list view, so it is null when that
                   // row is off screen; comuni loaded then reach the row when it is laid out.
                   final AppCompatSpinner spinnerComuneView = parent.findViewWithTag("comune");

				   // An empty val comes from the blank entry or an out-of-range position, and the
				   // else branch then clears the comune.
				   if(!val.equals("")) {
					   Log.d("Spinner", val);

					   StringBuilder url = new StringBuilder(mContext.getString(R.string.mappa_url));

					   // The placeholder "actionreplace" in the base URL string is swapped for the
					   // comune-list action.
					   String call = url.toString().replaceAll("actionreplace", mContext.getString(R.string.mappa_lista_comuni));

					   RequestParams rp = new RequestParams();
					   // The provincia code, not its display name, is sent under a namespaced
					   // parameter name.
					   rp.add(mContext.getString(R.string.mappaimprese_namespace) + "provincia", codice);

					   Log.d("CALL", call);

					   HttpUtils.post(call, rp, new JsonHttpResponseHandler() {

						   // An array response changes nothing. Only the object form below updates
						   // the comuni.
						   @Override
						   public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {

						   }

						   @Override
						   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							   try {
								   Log.d("", response.toString());

								   JSONObject serverResp = new JSONObject(response.toString());

								   // getString throws if "status" is absent, and the catch then
								   // skips the whole update.
								   serverResp.getString("status");
								   JSONArray results = serverResp.getJSONArray("result");

								   // The blank pair "" to "" puts an empty choice at index 0. Each
								   // result then adds its denominazione mapped to its
								   // codiceComune.
								   Map<String, String> mappaValori = new HashMap<String, String>();
								   mappaValori.put("", "");
								   ArrayList<String> valori = new ArrayList<String>();
								   valori.add("");

								   for (int i = 0; i < results.length(); i++) {

								       JSONObject result = results.getJSONObject(i);
								       mappaValori.put(result.getString("denominazione"),result.getString("codiceComune"));
								       valori.add(result.getString("denominazione"));
								   }

								   // The comune filter must sit at position 1. Its values are
								   // replaced even when its row is off screen, so getView shows
								   // the new list when it builds that row.
								   MapFilter comuneFilter = (MapFilter)adapter.getItem(1);

								   comuneFilter.setValori(valori.toArray(new String[0]));
								   comuneFilter.setValoriAss(mappaValori);
								   if(spinnerComuneView == null) {
									   return;
								   }

								   ArrayAdapter<String> spinnerComuneAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, valori.toArray(new String[0])); //selected item will look like a spinner set from XML
								   spinnerComuneView.setAdapter(spinnerComuneAdapter);
								   spinnerComuneAdapter.notifyDataSetChanged();

								   // The saved comune is selected again if it is among the new
								   // results. Otherwise the spinner is left on the selection set
								   // by setAdapter.
								   for (Map.Entry<String, String> entry : mappaValori.entrySet()) {
								       if(entry.getValue().equals(savedFilter.comune)) {
								           spinnerComuneView.setSelection(valori.indexOf(entry.getKey()));
								           break;
								      }
								   }

							   } catch (JSONException e) {
								   e.printStackTrace();
							   }
						   }
					   });

				   }
				   else {
					   ArrayAdapter<String> spinnerComuneAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, empty); //selected item will look like a spinner set from XML
					   // Clearing the provincia also clears the stored comune, both in preferences
					   // and in savedFilter.
					   editor.putString("comune", "");
					   editor.commit();
					   savedFilter.comune = "";
					   if(spinnerComuneView != null) {
						   spinnerComuneView.setAdapter(spinnerComuneAdapter);
						   spinnerComuneAdapter.notifyDataSetChanged();
					   }
				   }
			   }
		   }
		   @Override
		   public void onNothingSelected(AdapterView<?> parent) {
		       // Do nothing.
			   
		   }
		});

        return rowView;
        

    }

}
