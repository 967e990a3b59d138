/*
 * Drives the news screens under Robolectric against the backend the tests share. It covers the
 * list opened from the main activity (paging, pull to refresh and item taps), the detail screen
 * for a given id, and the tag filter screen. The filter screen stores its choice in the
 * "preferences" shared preferences under "tags", and the list then loads only news carrying those
 * tags. Asynchronous loads are awaited through AppTest helpers before each assertion.
 */
package it.elratra.wwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.ListView;

import it.elratra.wwp.model.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NewsTest extends AppTest {

    /**
     * Reads the title from the News object the adapter holds at that position, so the assertions
     * check the loaded data rather than the rendered row.
     */
    private static String title(ListView list, int position) {
        return ((News) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void newsListPagesRefreshesAndOpensDetail() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.news_btn).performClick();
        ListView list = waitForList(activity, R.id.news_list_id, 3);
        assertEquals("Nuovo bando per le imprese", title(list, 0));

        // Scrolling to the end asks for the next page and appends it, so the expected count grows
        // from 3 to 6 and position 4 belongs to the second page.
        scrollToEnd(list);
        waitForList(activity, R.id.news_list_id, 6);
        assertEquals("Seminario sulla digitalizzazione", title(list, 4));

        // A refresh starts again from the first page, so the count drops back to 3 instead of
        // staying at 6.
        pullToRefresh(activity.findViewById(R.id.newsSwipeContainer));
        list = waitForList(activity, R.id.news_list_id, 3);
        assertEquals("Nuovo bando per le imprese", title(list, 0));

        // The click passes position 1 and row id 1, yet the expected extra is 102, so the detail
        // intent takes its id from the clicked News item and not from the row id argument.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("id", 0));
    }

    @Test
    public void failedRequestsEndTheLoading() throws Exception {
        // Runs the shared failure scenario with the news button, the news swipe container, the
        // news detail screen and news id 104.
        listRefreshAndDetailEndTheLoadingOnFailure(R.id.news_btn, R.id.newsSwipeContainer, NewsDetailActivity.class, 104);
    }

    @Test
    public void lastPageLoadsNoMore() throws Exception {
        // The expected counts 3, 6 and 7 mean pages of three items with a last page of one, so a
        // fourth scroll must add nothing once the last page has loaded.
        MainActivity activity = startMain();
        activity.findViewById(R.id.news_btn).performClick();
        ListView list = waitForList(activity, R.id.news_list_id, 3);
        scrollToEnd(list);
        waitForList(activity, R.id.news_list_id, 6);
        scrollToEnd(list);
        waitForList(activity, R.id.news_list_id, 7);
        scrollToEnd(list);
        settle();
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void newsDetailShowsTextDateTagsAndImage() throws Exception {
        // Builds the detail screen directly from an intent with id 104, without going through the
        // list.
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("id", 104)).setup().get();
        // The content arrives asynchronously, so waiting for a non-empty title keeps the following
        // assertions from reading empty views.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.news_denominazione).length() > 0);
        assertEquals("Fiera dell'export a Bari", text(activity.getWindow().getDecorView(), R.id.news_denominazione));
        assertEquals("La fiera apre il 20 gennaio.", text(activity.getWindow().getDecorView(), R.id.news_text).trim());
        assertEquals("05/12/2026", text(activity.getWindow().getDecorView(), R.id.news_pubblicazione));
        // The stored tags are shown joined by commas without spaces.
        assertEquals("news,export sud", text(activity.getWindow().getDecorView(), R.id.news_tags));
        // The image loads separately from the text, and a non-null drawable is the only check made
        // on it.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.news_image)).getDrawable() != null);
    }

    @Test
    public void filterSavesTagsAndTheListUsesThem() throws Exception {
        NewsFilterActivity filter = Robolectric.buildActivity(NewsFilterActivity.class).setup().get();
        ListView tags = filter.findViewById(R.id.news_filter_list);
        SwitchCompat news = tags.getChildAt(0).findViewById(R.id.tag_switch);
        // The first row is the "news" tag, and it starts switched on.
        assertTrue(news.isChecked());
        news.performClick();
        // The stored value is read right after the click with no wait, so the switch writes the
        // preferences synchronously.
        assertEquals("export sud", filter.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("tags", null));

        MainActivity activity = startMain();
        activity.findViewById(R.id.news_btn).performClick();
        ListView list = waitForList(activity, R.id.news_list_id, 3);
        // Each item of the first page must carry the remaining tag, which shows that the list
        // request uses the stored tags.
        for (int i = 0; i < 3; i++) {
            assertTrue(((News) list.getAdapter().getItem(i)).getTags().contains("export sud"));
        }
    }

    @Test
    public void lastTagCannotBeSwitchedOffAndSwitchingRewritesTags() {
        NewsFilterActivity filter = Robolectric.buildActivity(NewsFilterActivity.class).setup().get();
        ListView tags = filter.findViewById(R.id.news_filter_list);
        SwitchCompat news = tags.getChildAt(0).findViewById(R.id.tag_switch);
        SwitchCompat export = tags.getChildAt(1).findViewById(R.id.tag_switch);
        news.performClick();
        news.performClick();
        // Switching "news" off and on again appends it after "export sud", so the stored order
        // follows the order of the switching and not the row order.
        assertEquals("export sud,news", filter.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("tags", null));

        export.performClick();
        // "news" is now the only tag switched on, so trying to switch it off shows the
        // almeno_un_tag dialog and leaves the stored tags unchanged.
        news.performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(filter.getString(R.string.almeno_un_tag), dialogTitle(alert));
        assertEquals("news", filter.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("tags", null));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button before the switch state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(news.isChecked());
        assertEquals("news", filter.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("tags", null));
    }
}
