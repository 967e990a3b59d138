/*
 * Shows a paged list of events with pull-to-refresh and load-on-scroll. fetchTimelineAsync is the
 * single loader: it posts to the list URL with page=nextPage and appends each parsed event to the
 * adapter. It then sets nextPage and loadmore from the "page" and "pages" values in the response.
 * The first fetch runs in onActivityCreated; the scroll listener fetches the next page, and the
 * swipe gesture and reloadList start again from page 1. listEvents is handed to each new adapter,
 * and the item click listener looks up the tapped row in it by position to open
 * EventDetailActivity with that event's id.
 */
package it.elratra.wwp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import it.elratra.wwp.adapters.EventsAdapter;
import it.elratra.wwp.model.Evento;
import it.elratra.wwp.utility.Common;
import it.elratra.wwp.utility.HttpUtils;
import it.elratra.wwp.utility.LoadingResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventiFragment extends Fragment {

    // Events ListView
    private ListView eventsListView;

    /**
     * One-based page number to request next. It is reset to 1 on every refresh and advanced only
     * when a response reports more pages.
     */
    private int nextPage = 1;

    /**
     * True only while the latest response had page < pages. It gates the scroll listener, so no
     * request is made past the last page.
     */
    private boolean loadmore = false;

    // Events adapter
    private EventsAdapter adapter = null;

    /**
     * Replaced with a new list on every refresh and passed to the new adapter; onItemClick indexes
     * into it by row position.
     */
    private ArrayList<Evento> listEvents;

    // Loader
    private ProgressDialog loading;

    // Swipe
    private SwipeRefreshLayout swipeContainer;

    // Make a new fragment.
    public static EventiFragment newInstance() {
        // Instance of the fragment.
        EventiFragment fragment = new EventiFragment();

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
        View view = inflater.inflate(R.layout.fragment_eventi, container, false);

        // Pull to refresh.
        swipeContainer = view.findViewById(R.id.eventiSwipeContainer);

        eventsListView = view.findViewById(R.id.events_list_id);

        final Context context = this.getContext();

        // When a user taps an item of the list.
        eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position is used directly as an index into listEvents.
                Evento evento = listEvents.get(position);

                Log.d("Evento","id:"+evento.getId());

                Intent i = new Intent(context, EventDetailActivity.class);
                i.putExtra("id",evento.getId());
                startActivity(i);
            }
        });

        // Scroll
        eventsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Recomputed on every onScroll call and read when scrolling settles.
            private boolean isLast = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("SCROLL STATE",String.valueOf(scrollState));
                // More is loaded only once scrolling stops with the last row visible.
                if(isLast && scrollState==SCROLL_STATE_IDLE && loadmore){
                    Log.d("","LOADMORE");
                    fetchTimelineAsync(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 10 and 8 rows visible out of 18 gives lastItem 18,
                // which equals the total, so isLast is true. An empty list gives 0 == 0, which is
                // also true.
                int lastItem = firstVisibleItem + visibleItemCount;

                isLast = lastItem == totalItemCount;
            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // fetchTimelineAsync(true) resets nextPage and listEvents again and binds a fresh
                // adapter, so the old rows are dropped.
                listEvents = new ArrayList<Evento>();
                nextPage = 1;
                fetchTimelineAsync(true);
            }
        });

        // Scheme colors.
        swipeContainer.setColorSchemeResources(android.R.color.holo_orange_light);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Because adapter is still null here, the fetch below also takes the reset branch: page 1,
        // a new list and a new adapter bound to the ListView.
        listEvents = new ArrayList<>();

        // Load events from server on create.
        fetchTimelineAsync(false);
    }

    /**
     * Public entry point that reloads from page 1 with a new adapter, the same as a swipe.
     */
    public void reloadList(){
        fetchTimelineAsync(true);
    }

    private void fetchTimelineAsync(boolean refresh) {

        //Loader
        Common.showLoading(this.getContext());

        // Taken on a refresh and on the very first load. Later page loads skip it and append to
        // the existing adapter.
        if(refresh || adapter == null) {
            // Cleaning the used variables.
            nextPage = 1;
            listEvents = new ArrayList<>();

            adapter = new EventsAdapter(this.getContext(), listEvents);
            eventsListView.setAdapter(adapter);
        }

        RequestParams rp = new RequestParams();

        StringBuilder url = new StringBuilder(getContext().getString(R.string.eventi_lista));
        // Example: with nextPage 3 the URL ends in "&", the namespace string, then "page=3". The
        // parameters object stays empty.
        url.append("&"+getContext().getString(R.string.eventi_namespace)+"page="+String.valueOf(nextPage));
        HttpUtils.post(url.toString(), rp, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {

            }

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

                    // Example: page 2 of 5 sets nextPage to 3 and loadmore to true. Page 5 of 5
                    // sets loadmore to false and leaves nextPage unchanged.
                    if(page < pages){
                        nextPage = page+1;
                        loadmore = true;
                    }else{
                        loadmore = false;
                    }

                    JSONArray results =  serverResp.getJSONArray("result");
                    for(int i=0;i<results.length();i++) {
                        Evento evento = new Evento();
                        JSONObject result =  results.getJSONObject(i);
                        // The id arrives as a JSON string and is parsed to an Integer for the
                        // intent extra used in onItemClick.
                        evento.setId(Integer.valueOf(result.getString("id")));
                        evento.setDenominazione(result.getString("denominazione"));
                        // The text field gets the same "denominazione" value as the title.
                        evento.setText(result.getString("denominazione"));
                        evento.setComune(result.getString("comune"));
                        evento.setDataInizio(result.getString("dataInizio"));
                        evento.setPubblicazione(result.getString("pubblicazione"));

                        // The adapter is notified after each add, so rows appear as they are
                        // parsed.
                        adapter.add(evento);
                        adapter.notifyDataSetChanged();
                    }
                    // On success the refresh spinner stops only when the response parses; on a JSON
                    // error it keeps spinning.
                    if(refresh) {
                        swipeContainer.setRefreshing(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network error or an error status ends the refresh as well as the loading.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The super call is kept before the refresh spinner is stopped.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(refresh) {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }
}
