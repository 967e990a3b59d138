/*
 * Relabels an activity's views in the current language each time a broadcast arrives. The strings
 * are read through the Context passed to onReceive, and the views are found in the Activity given
 * at construction. Form fields get hints and other text views get text. The navigation drawer
 * items get new titles, and finally a MainActivity is asked to reload its list. onReceive stores
 * the context in a field first, because every helper reads its strings through that field.
 */
package it.elratra.wwp.broadcast.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.elratra.wwp.MainActivity;
import it.elratra.wwp.R;

public class LocaleChangedReveiver extends BroadcastReceiver {

    /**
     * Navigation drawer menu, assigned only when the nav view is found, so the two-argument
     * updateMenuLang can look items up in it.
     */
    public Menu menu;
    private Context context;
    private Activity activity;

    public LocaleChangedReveiver() {
        super();
    }

    /**
     * Activity whose views are searched; every updateLang and updateMenuLang call reads from it.
     */
    public LocaleChangedReveiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be set before the helpers below run, since they all call context.getString.
        this.context = context;
        Log.d("BroadcastReceiver", "EVENT RECEIVE");

        updateLang(R.id.form_nome, R.string.nome);
        updateLang(R.id.form_cognome, R.string.cognome);
        updateLang(R.id.form_ente, R.string.ente_impresa);
        updateLang(R.id.form_email, R.string.email);
        updateLang(R.id.form_citta, R.string.citta);
        updateLang(R.id.form_oggetto, R.string.oggetto);
        updateLang(R.id.form_messaggio, R.string.messaggio);
        updateLang(R.id.filodiretto_title, R.string.filodiretto_title);
        updateLang(R.id.filodiretto_subtitle, R.string.filodiretto_subtitle);
        updateLang(R.id.filodiretto_send, R.string.invia);
        updateLang(R.id.nav_eventi, R.string.menu_eventi);
        updateLang(R.id.news_btn, R.string.menu_news);
        updateLang(R.id.events_btn, R.string.menu_eventi);
        updateLang(R.id.map_btn, R.string.menu_mappa);
        updateLang(R.id.filodiretto_btn, R.string.menu_filodiretto);
        updateMenuLang();

        // Runs after the labels are updated so list content is rebuilt for the new language as
        // well.
        if (activity instanceof MainActivity)
            ((MainActivity) activity).reloadListView();
    }

    private void updateMenuLang() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        Log.d("MENU:", "updateMenuLang");
        if (nav != null) {
            Log.d("MENU:", "NAV NOT NULL");
            menu = nav.getMenu();
            if (menu != null) {
                Log.d("MENU:", "MENU NOT NULL");
                updateMenuLang(R.id.nav_eventi, R.string.menu_eventi);
                updateMenuLang(R.id.nav_filodiretto, R.string.menu_filodiretto);
                updateMenuLang(R.id.nav_news, R.string.menu_news);
                updateMenuLang(R.id.nav_mappa, R.string.menu_mappa);
            }
        }
    }

    /**
     * The parameter named menu shadows the field, hence this.menu; it is called only after
     * updateMenuLang has checked that the field is non-null.
     */
    private void updateMenuLang(int menu, int res) {
        MenuItem item = this.menu.findItem(menu);
        if (item != null) {
            Log.d("MENU:", "ITEM NOT NULL");
            item.setTitle(context.getString(res));
        }
    }

    private void updateLang(int field, int res) {
        View elem = activity.findViewById(field);
        // EditText is tested before TextView because EditText is a TextView subclass; setting the
        // hint leaves any typed input untouched. A missing view (null) is skipped without logging,
        // and any other view type is only logged.
        if (elem instanceof EditText && elem != null)
            ((EditText) elem).setHint(context.getString(res));
        else if (elem instanceof TextView && elem != null)
            ((TextView) elem).setText(context.getString(res));
        else if (elem instanceof Button && elem != null)
            ((Button) elem).setText(context.getString(res));
        else if (elem != null)
            Log.d("Broadcast instance type", elem.getClass().getName());
    }

}
