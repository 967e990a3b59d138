/*
 * Shows a paginated, tag-filtered news list and opens NewsDetailActivity for a tapped item.
 * fetchTimelineAsync is the single loader: it requests page nextPage with the saved locale and
 * tags and appends the results to the adapter. On a refresh or the first load, it first resets to
 * page 1 and installs a new empty adapter. The server's page and pages counts set nextPage and
 * loadmore, which the scroll listener checks to load the next page once scrolling stops at the
 * end. Pull-to-refresh and reloadList restart from page 1.
 */
package it.elratra.wwp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.elratra.wwp.adapters.NewsAdapter;
import it.elratra.wwp.model.News;
import it.elratra.wwp.utility.Common;
import it.elratra.wwp.utility.HttpUtils;
import it.elratra.wwp.utility.LoadingResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private ListView listView;
    private ArrayList<News> list;
    /**
     * Page to request next; advanced only from the server's reply and reset to 1 on refresh.
     */
    private int nextPage = 1;
    /**
     * True while the server reports further pages; gates the scroll-triggered load.
     */
    private boolean loadmore = false;
    private NewsAdapter adapter = null;
    private ProgressDialog loading;
    private SwipeRefreshLayout swipeContainer;

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        swipeContainer = view.findViewById(R.id.newsSwipeContainer);

        listView = view.findViewById(R.id.news_list_id);
        final Context context = getContext();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped position indexes list, the list the current adapter was built with.
                News news = list.get(position);
                Log.d("News", "id:" + news.getId());
                Intent detailIntent = new Intent(context, NewsDetailActivity.class);
                detailIntent.putExtra("id", news.getId());
                startActivity(detailIntent);

            }
        });

        // Loads the next page when the list stops scrolling at its last item
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is visible, and read when the scroll state
            // changes.
            private boolean isLast = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                Log.d("SCROLL STATE", String.valueOf(scrollState));
                // A load happens only when scrolling comes to rest with the last row showing and
                // more pages remaining.
                if (isLast && scrollState == SCROLL_STATE_IDLE && loadmore) {
                    Log.d("", "LOADMORE");
                    fetchTimelineAsync(false);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With first visible row 10, 10 rows visible and 20 in total, lastItem is 20 and
                // equals the total, so the end is reached; an empty list (0 + 0 == 0) also counts
                // as the end.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    isLast = true;
                } else {
                    isLast = false;
                }

            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh flag makes fetchTimelineAsync replace this list again and install a
                // new adapter over it.
                list = new ArrayList<News>();
                nextPage = 1;
                fetchTimelineAsync(true);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_orange_light);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load: adapter is still null, so fetchTimelineAsync creates it and requests page 1.
        list = new ArrayList<News>();
        fetchTimelineAsync(false);
    }

    public void reloadList() {
        fetchTimelineAsync(true);
    }

    private void fetchTimelineAsync(final boolean refresh) {
        Common.showLoading(getContext());

        String host = getContext().getString(R.string.host);

        // A refresh, or the first call, starts over at page 1 with a new adapter; otherwise
        // results are appended to the existing one.
        if (refresh || adapter == null) {
            nextPage = 1;
            list = new ArrayList<News>();
            adapter = new NewsAdapter(getContext(), list);
            listView.setAdapter(adapter);
        }

        RequestParams rp = new RequestParams();

        SharedPreferences settings = getContext().getSharedPreferences("preferences", Activity.MODE_PRIVATE);
        String lang = settings.getString("language", "it");
        Log.d("Locale pref:", lang);
        if (lang.equals("it"))
            lang = "it_IT";
        else
            lang = "en_US";
        // Comma-separated tag values, defaulting to both tags, sent as-is in the URL.
        String tags =  settings.getString("tags", "news,export sud");

        StringBuilder url = new StringBuilder(getContext().getString(R.string.news_lista));
        url.append("&"+getContext().getString(R.string.news_namespace)+"page="+String.valueOf(nextPage));
        url.append("&"+getContext().getString(R.string.news_namespace)+"locale="+lang);
        url.append("&"+getContext().getString(R.string.news_namespace)+"tagname="+tags);

        Log.d("URL", url.toString());

        HttpUtils.get(url.toString(), rp,  new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Common.hideLoading();

                try {

                    JSONObject serverResp = new JSONObject(response.toString());

                    String status = serverResp.getString("status");
                    int page = serverResp.getInt("page");
                    int pages = serverResp.getInt("pages");

                    Log.d("STATUS", status);
                    Log.d("PAGE", String.valueOf(page));
                    Log.d("PAGES", String.valueOf(pages));

                    // Example: page 1 of 3 sets nextPage to 2 and allows more loading; on page 3
                    // of 3 loadmore turns false and reaching the end fetches nothing.
                    if (page<pages) {
                        nextPage = page+1;
                        loadmore = true;
                    } else {
                        loadmore = false;
                    }

                    JSONArray results = serverResp.getJSONArray("result");

                    for (int i=0;i<results.length();i++) {
                        News news = new News();
                        JSONObject result = results.getJSONObject(i);
                        // The id and asset arrive as JSON strings and are parsed to integers.
                        news.setId(Integer.valueOf(result.getString("id")));
                        news.setTitle(result.getString("titolo"));
                        // Image paths come relative, so the host from resources is prefixed.
                        news.setImageLink(host + result.getString("immagine"));
                        // Line separators, tabs and &nbsp; entities are stripped so the preview
                        // text stays compact.
                        news.setText(result.getString("testo").replaceAll(System.getProperty("line.separator"), "").replaceAll("\t", "").replaceAll("&nbsp;", ""));
                        news.setAssetId(Integer.valueOf(result.getString("asset")));
                        news.setPubblicazione(result.getString("pubblicazione"));
                        news.setTags(result.getString("tags"));
                        adapter.add(news);
                        adapter.notifyDataSetChanged();
                    }

                    // Stops the pull-to-refresh spinner after a refresh.
                    if (refresh)
                        swipeContainer.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {

            }

            // A network error or an error status ends the refresh as well as the loading.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (refresh)
                    swipeContainer.setRefreshing(false);
            }

        });

    }

}
