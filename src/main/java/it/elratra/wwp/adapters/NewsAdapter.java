/*
 * Shows a list of News items in a ListView. Each call inflates a new row and fills its title,
 * text, publication and tags fields, and it also hands the item's image link to a
 * DownLoadImageTask bound to that row's ImageView.
 */
package it.elratra.wwp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.elratra.wwp.R;
import it.elratra.wwp.model.News;
import it.elratra.wwp.utility.DownLoadImageTask;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
	 
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list is held by reference. add appends to the caller's list without notifying the view,
     * so a refresh has to be requested separately.
     */
    private ArrayList<News> mDataSource;
    
    public NewsAdapter(Context context, ArrayList<News> items) {
    	
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = items;
    } 
    
    public void add(News item) {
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
        // The position doubles as the id, so an id matches an item only while the order stays the
        // same.
        return position;
    }
	 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
    	View rowView = mInflater.inflate(R.layout.list_item_news, parent, false);
             
        News news = (News) getItem(position);
        
        TextView titleTextView = rowView.findViewById(R.id.news_title);
        TextView textTextView = rowView.findViewById(R.id.news_text);
        TextView pubTextView = rowView.findViewById(R.id.news_pubblicazione);
        TextView tagsTextView = rowView.findViewById(R.id.news_tags);
        ImageView iv = rowView.findViewById(R.id.news_list_image);

		// A new task starts every time getView runs, including when a row scrolls back into view,
		// because rows are never reused from convertView.
		new DownLoadImageTask(iv).execute(news.getImageLink());

        titleTextView.setText(news.getTitle());
        textTextView.setText(news.getText());
		pubTextView.setText(news.getPubblicazione());
		tagsTextView.setText(news.getTags());

        return rowView;
    }
}
