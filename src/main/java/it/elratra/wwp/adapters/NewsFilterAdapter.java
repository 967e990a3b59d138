/*
 * Lists news tags as rows of a label and a switch, checked when the tag's code is among the saved
 * tags. Toggling a switch rereads the comma-separated "tags" preference, removes or appends this
 * tag's code and writes the result back. It refuses to drop the last stored tag, showing an alert
 * whose Ok turns the switch back on. The savedTag array is shared by all rows and refreshed on
 * toggles, so rows inflated later reflect the current choice.
 */
package it.elratra.wwp.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.elratra.wwp.R;
import it.elratra.wwp.model.Tag;
import it.elratra.wwp.utility.Common;

import java.util.ArrayList;
import java.util.Arrays;

public class NewsFilterAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Tag> mDataSource;
    /**
     * Codes of the selected tags. The first value comes from the caller, and each switch change
     * replaces it with the stored list split on commas.
     */
    private String[] savedTag;
    
    public NewsFilterAdapter(Context context, ArrayList<Tag> items, String[] savedTag) {
    	
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = items;
        this.savedTag = savedTag;
    } 
    
    public void add(Tag item) {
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
        return position;
    }
	 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get view for row item
        View rowView = mInflater.inflate(R.layout.list_item_news_filter, parent, false);
             
        final Tag tag = (Tag) getItem(position);
        
        TextView descTextView = rowView.findViewById(R.id.tag_title);
        final SwitchCompat switchView = rowView.findViewById(R.id.tag_switch);
                
        descTextView.setText(tag.getDenominazione());
        // The check state is set before the listener is attached, so this initial state does not
        // trigger a preference write.
        switchView.setChecked(Arrays.asList(savedTag).contains(tag.getCodice()));
        
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                final SharedPreferences settings = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                
                // Without a stored "tags" entry the default "news,export sud" applies, and it
                // splits into the two codes "news" and "export sud".
                String storedTags = settings.getString("tags", "news,export sud");
                savedTag = storedTags.split(",");
                
                Log.d("SavedTag", storedTags);
                Log.d("SavedTag", String.valueOf(savedTag.length));
                
                
                // With two or more stored tags, unchecking passes this tag's code to
                // Common.removeElements, then joins the returned array with commas and stores it.
                if(!isChecked && savedTag.length > 1) {
                    Log.d("Switch", "Cancello " + tag.getCodice());

                    savedTag = Common.removeElements(savedTag, tag.getCodice());
                    SharedPreferences.Editor editor = settings.edit();
                    
                    String newTag = TextUtils.join(",", savedTag);
                    Log.d("Switch new tag ", newTag);
                    editor.putString("tags", newTag);
                    editor.commit();
                    
                }
                else if(!isChecked && savedTag.length <= 1) {
                    Log.d("Switch", "Alert" );
		            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.almeno_un_tag);
		            builder.setPositiveButton("Ok", 
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int id) {
		                            dialog.dismiss();
		                            switchView.setChecked(true);
		                        }
		                    });
		            AlertDialog dialog = builder.create();
		            dialog.show();
                }
                else if(isChecked && !Arrays.asList(savedTag).contains(tag.getCodice())) {
                    Log.d("Switch", "Aggiungo " + tag.getCodice());

                    ArrayList<String> tagsList = new ArrayList<String>(Arrays.asList(savedTag));
                    tagsList.add(tag.getCodice());
                    
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("tags", TextUtils.join(",", tagsList));
                    editor.commit();
                    
                    savedTag = settings.getString("tags", "news,export sud").split(",");
                }
            }

        });

        return rowView;
        
    }
}
