/*
 * Lists the two fixed news tags for filtering and gives the adapter the currently selected tag
 * values. These values come from the comma-separated "tags" preference, which means both tags when
 * unset. The home arrow returns to the previous screen.
 */
package it.elratra.wwp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import it.elratra.wwp.adapters.NewsFilterAdapter;
import it.elratra.wwp.model.Tag;

import java.util.ArrayList;

public class NewsFilterActivity extends AppCompatActivity {

    private ListView tagFilterListView;
    private ArrayList<Tag> list;
    private NewsFilterAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        list = new ArrayList<Tag>();
        setContentView(R.layout.activity_news_filter);

        tagFilterListView = findViewById(R.id.news_filter_list);
        setTitle(getString(R.string.tags));

        // Each Tag pairs a display label with the value kept in the "tags" preference, the same
        // values as the default string below.
        list.add(new Tag("News", "news"));
        list.add(new Tag("Export sud", "export sud"));

        SharedPreferences settings = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
        String tag = settings.getString("tags", "news,export sud");
        // Splitting "news,export sud" gives ["news", "export sud"]; an empty saved string gives
        // one empty element.
        String [] tags = tag.split(",");
        Log.d("Activity", tag);
        Log.d("Activity", String.valueOf(tags.length));

        adapter = new NewsFilterAdapter(this, list, tags);
        tagFilterListView.setAdapter(adapter);

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("NewsFilterActivity", "onBackPressed");
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
