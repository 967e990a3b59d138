package it.elratra.wwp.utility;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * Calls to the backend, with the URLs used as given. get and post answer on the calling thread's
 * looper; postPush runs on the calling thread itself, which may have no looper.
 */
public final class HttpUtils {

    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static final SyncHttpClient pushClient = new SyncHttpClient();

    private HttpUtils() {
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void postPush(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        pushClient.post(url, params, responseHandler);
    }

}
