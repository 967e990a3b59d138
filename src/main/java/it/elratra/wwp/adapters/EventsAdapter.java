/*
 * Adapts a list of Evento objects for a ListView, inflating one row per position and filling four
 * text fields with the event's name, text, municipality and start date.
 */
package it.elratra.wwp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.elratra.wwp.R;
import it.elratra.wwp.model.Evento;

import java.util.ArrayList;

public class EventsAdapter extends BaseAdapter {
	 
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list is held by reference, so add appends to the caller's list and does not notify the
     * view itself.
     */
    private ArrayList<Evento> mDataSource;
    
    public EventsAdapter(Context context, ArrayList<Evento> items) {
    	
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = items;
    } 
    
    public void add(Evento item) {
        mDataSource.add(item);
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
        // The position doubles as the id, so an id matches an event only while the list order
        // stays the same.
        return position;
    }
	 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        View rowView = mInflater.inflate(R.layout.list_item_event, parent, false);
             
        // convertView is ignored and a fresh row is inflated for each call, so these fields always
        // start from the layout's defaults.
        Evento evento = (Evento) getItem(position);
        
        TextView denomTextView = rowView.findViewById(R.id.event_denominazione);
        TextView tagsTextView = rowView.findViewById(R.id.event_text);
        TextView commTextView = rowView.findViewById(R.id.event_comune);
        TextView dataTextView = rowView.findViewById(R.id.event_data_inizio);
        
        denomTextView.setText(evento.getDenominazione());
        tagsTextView.setText(evento.getText());
		commTextView.setText(evento.getComune());
		dataTextView.setText(evento.getDataInizio());

        return rowView;
    }
}
