/*
 * The app's start on this machine, where Robolectric is its host: it launches the launcher
 * activity, MainActivity, runs the services the app starts, lets the main looper settle and prints
 * what the screen shows. It is not one of the tests. With the backend stand-in running:
 *   mvn -q test -Pstart
 */
package it.elratra.wwp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title:  " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        List<String> buttons = new ArrayList<>();
        ViewGroup home = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_main)).getChildAt(0);
        for (int i = 0; i < home.getChildCount(); i++) {
            buttons.add(((TextView) home.getChildAt(i)).getText().toString());
        }
        System.out.println("Home:   " + String.join(" | ", buttons));
        List<String> items = new ArrayList<>();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            items.add(drawer.getItem(i).getTitle().toString());
        }
        System.out.println("Drawer: " + String.join(" | ", items));
    }
}
