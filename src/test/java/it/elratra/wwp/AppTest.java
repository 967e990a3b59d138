package it.elratra.wwp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.sun.net.httpserver.HttpServer;

import it.elratra.wwp.utility.Common;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs the app under Robolectric against the backend stand-in, started once with the shipped data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static Backend backend;
    private static final File DATA = new File("stubs/backend/data.json");
    /** Stops what a test runs in the backend's place. */
    private static Runnable replacement;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend(DATA);
            backend.start(8765);
        }
    }

    @After
    public void restoreBackend() throws Exception {
        if (replacement != null) {
            replacement.run();
            replacement = null;
            backend.start(8765);
        }
    }

    static JSONObject shippedData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
    }

    /** Serves this data in place of the shipped data, for this test. */
    static void serve(JSONObject data) throws Exception {
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        backend.stop();
        Backend other = new Backend(file);
        other.start(8765);
        replacement = other::stop;
    }

    /** Answers every call with 503 Service Unavailable, for this test. */
    static void serveUnavailable() throws Exception {
        backend.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            byte[] body = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        replacement = () -> server.stop(0);
    }

    /**
     * With the backend unavailable, opens a section from the home button, pulls its list to
     * refresh and opens a detail screen, and checks that each ends its loading.
     */
    static void listRefreshAndDetailEndTheLoadingOnFailure(int button, int swipeId,
            Class<? extends Activity> detail, int id) throws Exception {
        serveUnavailable();
        MainActivity activity = startMain();
        activity.findViewById(button).performClick();
        waitForLoadingHidden();
        SwipeRefreshLayout swipe = activity.findViewById(swipeId);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        waitForLoadingHidden();
        Robolectric.buildActivity(detail, new Intent().putExtra("id", id)).setup();
        waitForLoadingHidden();
    }

    /** Waits until a loading dialog has shown and none shows any more. */
    static void waitForLoadingHidden() throws Exception {
        waitFor(() -> {
            boolean shown = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog) {
                    if (dialog.isShowing()) {
                        return false;
                    }
                    shown = true;
                }
            }
            return shown;
        });
    }

    /** Robolectric gives each test a new application: the loading dialog of an earlier one is gone. */
    @Before
    public void forgetLoadingDialog() {
        ReflectionHelpers.setStaticField(Common.class, "loading", null);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the list with that id to hold count rows, and gives it. */
    static ListView waitForList(Activity activity, int id, int count) throws Exception {
        waitFor(() -> {
            ListView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return activity.findViewById(id);
    }

    /** Runs the main looper for a while, for what should not happen. */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A user's scroll that stops with the last row showing. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
    }

    /** A user's pull on the list, which shows the spinner and calls the listener the app set. */
    static void pullToRefresh(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends Fragment> T fragment(MainActivity activity, String tag) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the newest dialog, or null when none shows one. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }
}
