package it.elratra.wwp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Home screen: four buttons, each of which updates the title and MainActivity's menu items and
 * then shows the matching fragment.
 */
public class HomeFragment extends Fragment {

    // Make a new fragment.
    public static HomeFragment newInstance() {

        // Instance of the fragment.
        HomeFragment fragment = new HomeFragment();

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
        View homeview = inflater.inflate(R.layout.fragment_home, container, false);

        Button newsBtn = homeview.findViewById(R.id.news_btn);

        // Fetched once when the view is created and reused by every click listener below.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Change fragment and load the News one.
        newsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the activity's title.
                getActivity().setTitle(R.string.menu_news);

                // Show the filter item.
                ((MainActivity) getActivity()).showFilterItem();

                // Hide the filter map item.
                ((MainActivity) getActivity()).hideFilterMapItem();

                // Setting the global id.
                ((MainActivity) getActivity()).setIdFragment(R.id.nav_news);

                // Setting fragment.
                Fragment fragment = fragmentManager.findFragmentByTag("news");
                // The replace runs only when no fragment with this tag exists, so tapping the
                // button while that fragment is already present changes only the title and the
                // menu.
                if (fragment == null) {
                    fragment = new NewsFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "news").commit();
                }
            }
        });

        Button eventsBtn = homeview.findViewById(R.id.events_btn);

        eventsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the activity's title.
                getActivity().setTitle(R.string.menu_eventi);

                // Hide the filter item.
                ((MainActivity) getActivity()).hideFilterItem();

                // Hide the filter map item.
                ((MainActivity) getActivity()).hideFilterMapItem();

                // Setting the global id.
                ((MainActivity) getActivity()).setIdFragment(R.id.nav_eventi);

                // Setting fragment.
                Fragment fragment = fragmentManager.findFragmentByTag("eventi");
                if (fragment == null) {
                    fragment = new EventiFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "eventi").commit();
                }
            }
        });

        Button mapBtn = homeview.findViewById(R.id.map_btn);

        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the activity's title.
                getActivity().setTitle(R.string.menu_mappa);

                // Hide the filter item.
                ((MainActivity) getActivity()).hideFilterItem();

                // Show the filter map item.
                ((MainActivity) getActivity()).showFilterMapItem();

                // Setting the global id.
                ((MainActivity) getActivity()).setIdFragment(R.id.nav_mappa);

                // Setting fragment.
                SupportMapFragment fragment = (SupportMapFragment) fragmentManager.findFragmentByTag("mappa");
                // The cast requires that whatever holds the "mappa" tag is a SupportMapFragment,
                // and MappaImpreseFragment must be one too.
                if (fragment == null) {
                    fragment = new MappaImpreseFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "mappa").commit();
                }
            }
        });

        Button filodirettoBtn = homeview.findViewById(R.id.filodiretto_btn);

        filodirettoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the activity's title.
                getActivity().setTitle(R.string.menu_filodiretto);

                // Hide the filter item.
                ((MainActivity) getActivity()).hideFilterItem();

                // Hide the filter map item.
                ((MainActivity) getActivity()).hideFilterMapItem();

                // Setting the global id.
                ((MainActivity) getActivity()).setIdFragment(R.id.nav_filodiretto);

                // Setting fragment.
                Fragment fragment = fragmentManager.findFragmentByTag("filodiretto");
                if (fragment == null) {
                    fragment = new FilodirettoFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "filodiretto").commit();
                }
            }
        });

        return homeview;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
