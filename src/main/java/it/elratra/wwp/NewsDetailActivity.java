/*
 * Shows one news item, identified by the "id" int extra, after fetching it by POST with that id
 * and a locale derived from the saved language preference. The response handler inflates a fresh
 * copy of the layout and fills in the title, HTML body, publication date and tags. It also
 * downloads the first image referenced in the body, then replaces the content view with the filled
 * layout. The empty layout set in onCreate is what shows while the request is pending.
 */
package it.elratra.wwp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.elratra.wwp.utility.Common;
import it.elratra.wwp.utility.DownLoadImageTask;
import it.elratra.wwp.utility.HttpUtils;
import it.elratra.wwp.utility.LoadingResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends AppCompatActivity {

    /**
     * Used by the response handler to inflate the layout that replaces the placeholder content
     * view.
     */
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.activity_news_detail);

        // The extras must be present; NewsFragment puts the tapped item's id under "id" when it
        // opens this screen.
        int id = getIntent().getExtras().getInt("id");
        setTitle(getString(R.string.news_detail));
        getSchedaAsync(id);
    }

    /**
     * The toolbar home arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getSchedaAsync (final int id) {

        Common.showLoading(this);

        RequestParams rp = new RequestParams();

        SharedPreferences settings = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
        String lang = settings.getString("language", "it");
        Log.d("Locale pref:", lang);
        // Only "it", which is also the default when nothing is saved, maps to it_IT; every other
        // value falls back to en_US.
        if (lang.equals("it"))
            lang = "it_IT";
        else
            lang = "en_US";

        StringBuilder url = new StringBuilder(getString(R.string.news_scheda));
        // Parameters are appended with "&", relying on the base URL already containing a query
        // string; each name gets the news namespace prefix.
        url.append("&"+getString(R.string.news_namespace)+"id="+String.valueOf(id));
        url.append("&"+getString(R.string.news_namespace)+"locale="+lang);

        final NewsDetailActivity activity = this;

        HttpUtils.post(url.toString(), rp,  new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The loading indicator is hidden before parsing, so it goes away even if parsing
                // fails.
                Common.hideLoading();

                try {

                    Log.d("", response.toString());

                    View activityView = mInflater.inflate(R.layout.activity_news_detail, null, false);

                    JSONObject serverResp = new JSONObject(response.toString());

                    String status = serverResp.getString("status");

                    Log.d("STATUS", status);

                    JSONObject result = serverResp.getJSONObject("result");

                    TextView denominazioneTextView = activityView.findViewById(R.id.news_denominazione);
                    TextView textTextView = activityView.findViewById(R.id.news_text);
                    TextView dataPubblicazioneTextView = activityView.findViewById(R.id.news_pubblicazione);
                    TextView tagsTextView = activityView.findViewById(R.id.news_tags);

                    JSONObject content = result.getJSONObject("content");

                    denominazioneTextView.setText(content.getString("titolo"));

                    // Root-relative image sources become absolute: src="/img/a.jpg" turns into
                    // src="<host>/img/a.jpg", with host taken from resources.
                    String testo = content.getString("testo").replaceAll("src=\"\\/", "src=\""+activity.getString(R.string.host)+"/");
                    // Only the first src attribute found is downloaded into news_image; the lazy
                    // match stops at the first closing quote.
                    Pattern p = Pattern.compile("src=\"(.*?)\"");
                    Matcher m = p.matcher(testo);
                    if (m.find()) {
                        String imageLink = m.group(1);
                        ImageView iv = activityView.findViewById(R.id.news_image);
                        new DownLoadImageTask(iv).execute(imageLink);
                    }
                    // Image tags written as "<img ... />" are then dropped, so the picture appears
                    // only in the separate ImageView and not inside the text.
                    testo = testo.replaceAll("<img .*? \\/>", "");
                    // Html.fromHtml(String, int) is only available from API 24
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        textTextView.setText(Html.fromHtml(testo));
                    } else {
                        textTextView.setText(Html.fromHtml(testo, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
                    }

                    dataPubblicazioneTextView.setText(result.getString("pubblicazione"));
                    tagsTextView.setText(result.getString("tags"));

                    // Swaps in the filled layout in place of the one set in onCreate.
                    setContentView(activityView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {

            }

        });
    }

}
