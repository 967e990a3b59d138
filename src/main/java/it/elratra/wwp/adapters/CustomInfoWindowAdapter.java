/*
 * Fills one shared view with a map marker's title and with a snippet split on the literal
 * "<split>" into description, address and site link. Because getInfoWindow returns null, the map
 * keeps its default frame and asks getInfoContents for the body, which is the same view every
 * time.
 */
package it.elratra.wwp.adapters;

import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.elratra.wwp.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final View myContentsView;

	public CustomInfoWindowAdapter(View view) {
		myContentsView = view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map draw its standard window around the view that
		// getInfoContents returns.
		return null;
	}

    @Override
    public View getInfoContents(Marker marker) {
		try {
	        TextView tvTitle = myContentsView.findViewById(R.id.info_title);
	        tvTitle.setText(marker.getTitle());

			String snippet = marker.getSnippet();

			String descrizione = "";
			String indirizzo = "";
			String sito = "";

			TextView tvDescrizione = myContentsView.findViewById(R.id.info_descrizione);
			TextView tvIndirizzo = myContentsView.findViewById(R.id.info_indirizzo);
			TextView tvSito = myContentsView.findViewById(R.id.info_sito);
			tvSito.setMovementMethod(LinkMovementMethod.getInstance());
			tvSito.setClickable(true);
	
			// The three rows are shown again first because a previous marker with no snippet may
			// have hidden them on this shared view.
			tvDescrizione.setVisibility(View.VISIBLE);
			tvIndirizzo.setVisibility(View.VISIBLE);
			tvSito.setVisibility(View.VISIBLE);

			if(snippet != null)
			{
				String[] dati = snippet.split("<split>");
				
				// For example, "Shop<split>Via Roma 1<split>site" fills all three fields.
				// "Shop<split>Via Roma 1" leaves sito empty, and "Shop" alone fills only the
				// description.
				if(dati.length>1) {
					descrizione = dati[0];
					indirizzo = dati[1];
					if(dati.length>2) {
						sito = dati[2];
					}
				}
				else if(dati.length>0) {
					descrizione = dati[0];
				}

		        tvDescrizione.setText(descrizione);
		        tvIndirizzo.setText(indirizzo);

				// The flags overload of Html.fromHtml exists only from API 24 (N). Older devices
				// use the one-argument form to build the same anchor.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		        	tvSito.setText(Html.fromHtml("<a href='" + sito + "'> " + sito + " </a>"));
				else
		        	tvSito.setText(Html.fromHtml("<a href='" + sito + "'> " + sito + " </a>",Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
			}
			else {
				tvDescrizione.setVisibility(View.GONE);
				tvIndirizzo.setVisibility(View.GONE);
				tvSito.setVisibility(View.GONE);
			}

       } catch (Exception e) {
			Log.d("INFOW", e.getMessage());
       }

        return myContentsView;
    }

}
