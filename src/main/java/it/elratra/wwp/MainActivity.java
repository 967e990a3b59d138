/*
 * Hosts the drawer navigation, swapping the home, eventi, filodiretto, news and mappa sections
 * into the content_main container and keeping the current section's menu id in idFragment. The
 * toolbar menu offers a language dialog and two filter screens, and only the filter item that fits
 * the current section is shown. The chosen language is kept in the "preferences" file, applied to
 * the resources and announced with a LOCALE_CHANGED broadcast. It is reapplied in onCreate before
 * any layout is inflated. Map filter values in the same file are cleared on destroy and, depending
 * on resetFilter, on pause.
 */
package it.elratra.wwp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import it.elratra.wwp.broadcast.receiver.LocaleChangedReveiver;
import it.elratra.wwp.service.RegistrationService;
import it.elratra.wwp.utility.Constants;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Matches exactly the custom action that setLocale broadcasts, so the receiver registered with
     * it is registered for language switches made here.
     */
    private IntentFilter filter = new IntentFilter(Constants.ACTION_LOCALE_CHANGED);
    private LocaleChangedReveiver localeChangedReveiver;
    /**
     * Menu id of the section on screen. It starts at R.id.home so back leaves the app from home,
     * and it selects which fragment reloadListView refreshes.
     */
    private int idFragment = R.id.home;
    /**
     * Arms the clearing of the saved map filters in onPause. It starts false, so the first pause
     * only arms it. Opening the map filter disarms it again, so the pause caused by that screen
     * keeps the filters the user is editing.
     */
    private boolean resetFilter = false;

    Locale myLocale;
    /**
     * Shared preferences file holding "language" and the four map filter keys; MappaFilterActivity
     * reads the same file by its literal name.
     */
    public static final String PREFS_NAME = "preferences";

    /**
     * Null until onCreateOptionsMenu runs. The show and hide methods dereference these fields, so
     * they must not be called before the menu exists.
     */
    public MenuItem filterItem;
    public MenuItem filterMapItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MAIN:" , "onCreate");

        // Registered before setLocale can run further down, so a broadcast sent during creation
        // already has a registered receiver.
        localeChangedReveiver = new LocaleChangedReveiver(this);
        registerReceiver(localeChangedReveiver, filter);


        String language = "it";

        // Configuration.locale is the field used before API 24; from 24 on, the first entry of
        // getLocales is the primary language.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            language = getResources().getConfiguration().locale.getLanguage();
        }else{
            language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        }

        Log.d("Locale current:" , language);

        // With no saved choice the default is "it", so a device set to
        // "en" switches to Italian on first launch unless English was chosen earlier.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String locale = settings.getString("language", "it");

        Log.d("Locale pref:" , locale);

        // Applied before setContentView so the layout and toolbar are inflated with the preferred
        // language's strings. For example, device "en" with preference "it" calls setLocale("it"),
        // while equal codes skip it.
        if (!language.equals(locale)){
            setLocale(locale);
        }
        Log.d("Localized:" , getBaseContext().getString(R.string.nome));

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer, and syncState sets its
        // icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // On recreation the fragment manager restores the earlier fragments itself, so the home
        // fragment is added only on a fresh start, under the "home" tag.
        if (savedInstanceState == null) {
            // Fragment content
            Fragment fragment = new HomeFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.content_main, fragment, "home").commit();
        }
        // Started on every onCreate, not only the first one.
        Intent i = new Intent(this, RegistrationService.class);
        startService(i);
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MAIN:" , "onResume");
        // Re-registered because onPause unregisters it. The current section's list is then
        // refreshed, for example after returning from a filter screen.
        registerReceiver(localeChangedReveiver, filter);
        reloadListView();
    }

    @Override
    public void onPause() {

        // When armed, the four map filter keys are blanked; otherwise the flag is armed so that
        // the next pause clears them. Opening the news filter does not disarm the flag, so that
        // screen's pause clears the keys when the flag is already true.
        if (resetFilter) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("provincia", "");
            editor.putString("comune", "");
            editor.putString("settore", "");
            editor.putString("agglomerato", "");
            editor.commit();
        }else{
            resetFilter = true;
        }
        unregisterReceiver(localeChangedReveiver);
        super.onPause();
    }

    /**
     * Lets callers decide whether the next onPause clears the filters; false keeps them for
     * exactly one pause.
     */
    public void setResetFilter(boolean resetFilter) {
        this.resetFilter = resetFilter;
    }

    @Override
    public void onBackPressed() {
        // From home, back behaves as usual; from any other section it returns to a fresh
        // HomeFragment instead of leaving.
        if (idFragment == R.id.home) {
            super.onBackPressed();
        } else {
            Fragment fragment = null;
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Looks up a fragment by the id R.id.home. Only when none is found does the swap to
            // home run, which also resets idFragment, the title and both filter items.
            fragment = fragmentManager.findFragmentById(R.id.home);
            if (fragment == null) {
                idFragment = R.id.home;
                fragment = new HomeFragment();
                setTitle(R.string.app_name);
                hideFilterItem();
                hideFilterMapItem();
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "home").commit();
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Keeps the two filter items so sections can toggle them. Both start hidden, and the
        // navigation handler shows the one its section uses.
        filterItem = menu.findItem(R.id.action_filter);
        filterMapItem = menu.findItem(R.id.action_filter_map);
        hideFilterItem();
        hideFilterMapItem();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_language) {
            String language = "it";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                language = getResources().getConfiguration().locale.getLanguage();
            }else{
                language = getResources().getConfiguration().getLocales().get(0).getLanguage();
            }
            Log.d("CURRENT" , language);

            // The positive button applies English and the negative one Italian. setLocale saves
            // the choice and broadcasts it after the dialog is dismissed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lingue);
            builder.setPositiveButton(R.string.inglese, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    setLocale("en");
                }
            });
            builder.setNegativeButton(R.string.italiano, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    setLocale("it");
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
        else if (id == R.id.action_filter){

            // Opens the news filter without touching resetFilter, unlike the map filter branch
            // below.
            Intent detailIntent = new Intent(this, NewsFilterActivity.class);
            startActivity(detailIntent);

        }
        else if (id == R.id.action_filter_map){
            // Disarms clearing so that the pause caused by opening the map filter keeps the saved
            // values that screen displays.
            resetFilter = false;
            Intent detailIntent = new Intent(this, MappaFilterActivity.class);
            startActivity(detailIntent);

        }

        // Every item also falls through to the superclass, so true is returned only if the
        // superclass handles it.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Log.d("NAVIGATION" , "SET FRAGMENT ID");

        // Stored before the branches, so any selected id, even one without a branch, becomes the
        // current section for back handling and reloadListView.
        idFragment = id;

        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (id == R.id.nav_eventi) {

            setTitle(R.string.menu_eventi);

            hideFilterItem();
            hideFilterMapItem();
            // Reuses the fragment found by its tag, so reselecting the section on screen keeps its
            // state. Only a missing fragment is created and swapped into content_main.
            fragment = fragmentManager.findFragmentByTag("eventi");
            if (fragment == null) {
                fragment = new EventiFragment();
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "eventi").commit();
            }
        }

        else if (id == R.id.nav_filodiretto) {

            setTitle(R.string.menu_filodiretto);

            hideFilterItem();
            hideFilterMapItem();
            fragment = fragmentManager.findFragmentByTag("filodiretto");
            if (fragment == null) {
                fragment = new FilodirettoFragment();
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "filodiretto").commit();
            }
        } else if (id == R.id.nav_news) {

            setTitle(R.string.menu_news);

            // Only the news section shows the news filter item, and only the mappa section shows
            // the map filter item.
            showFilterItem();
            hideFilterMapItem();
            fragment = fragmentManager.findFragmentByTag("news");
            if (fragment == null) {
                fragment = new NewsFragment();
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "news").commit();
            }
        } else if (id == R.id.nav_mappa){

            setTitle(R.string.menu_mappa);

            hideFilterItem();
            showFilterMapItem();
            fragment = fragmentManager.findFragmentByTag("mappa");
            if (fragment == null) {
                fragment = new MappaImpreseFragment();
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "mappa").commit();
            }
        }

        // The drawer is closed after every selection, including ids with no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Sets the JVM default locale and the base context's resource configuration, so strings loaded
     * afterwards come from the chosen language. Views already inflated are not redrawn by this
     * method. It then persists the code under "language" and broadcasts LOCALE_CHANGED.
     */
    public void setLocale(String lang) {

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            config.locale = locale;
        }else{
            config.setLocale(locale);
        }



        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        editor.putString("language", lang);
        // commit writes synchronously, so the saved language is stored before the broadcast goes
        // out.
        editor.commit();
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_LOCALE_CHANGED);
        sendBroadcast(intent);
    }

    /**
     * Called from onResume. Asks the current section's fragment, found by the tag it was added
     * under, to reload. Home and filodiretto have no branch, and a fragment that is not found is
     * skipped silently.
     */
    public void reloadListView(){

        Log.d("MainActivity" , "Reload ListView");
        Log.d("MainActivity id" , String.valueOf(idFragment));

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (idFragment == R.id.nav_eventi){

            // Each cast requires the fragment holding that tag to be of the named class.
            EventiFragment fragment = (EventiFragment)fragmentManager.findFragmentByTag("eventi");
            if (fragment != null) {
                fragment.reloadList();
            }
        }else
        if (idFragment == R.id.nav_news){
            Log.d("MainActivity id" , "NEWS");
            NewsFragment fragment = (NewsFragment)fragmentManager.findFragmentByTag("news");
            if (fragment != null) {
                fragment.reloadList();
            }
        }else
        if (idFragment == R.id.nav_mappa){
            Log.d("MainActivity id" , "MAPPA");
            MappaImpreseFragment fragment = (MappaImpreseFragment)fragmentManager.findFragmentByTag("mappa");
            if (fragment != null) {
                fragment.reloadList();
            }
        }
    }

    /**
     * Lets callers set the section id that back handling and reloadListView rely on.
     */
    public void setIdFragment(int id){
        this.idFragment = id;
    }

    public void hideFilterItem(){
        filterItem.setVisible(false);
    }

    public void hideFilterMapItem(){
        filterMapItem.setVisible(false);
    }

    public void showFilterItem(){
        filterItem.setVisible(true);
    }

    public void showFilterMapItem(){
        filterMapItem.setVisible(true);
    }

    @Override
    protected void onDestroy() {
        // Unlike onPause, destruction always blanks the four map filter keys, so a new activity
        // instance starts with empty filters unless something sets them.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("provincia", "");
        editor.putString("comune", "");
        editor.putString("settore", "");
        editor.putString("agglomerato", "");
        editor.commit();
        super.onDestroy();
    }
}
