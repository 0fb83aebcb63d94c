/** Stand-in for the app's shrunk JSON response handler on android-async-http: object success or one failure path. */
package com.loopj.android.http;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class f extends JsonHttpResponseHandler {
    public abstract void a(int statusCode);

    public abstract void a(JSONObject response);

    public abstract void a(Throwable throwable);

    private void fail(int s, Throwable t, String why) { a(s); a(t != null ? t : new Throwable(why)); }
    @Override
    public void onSuccess(int s, Header[] h, JSONObject o) { a(s); a(o); }

    @Override
    public void onSuccess(int s, Header[] h, JSONArray o) {
        fail(s, null, "Expected a JSON object, got an array");
    }

    @Override
    public void onSuccess(int s, Header[] h, String o) { fail(s, null, "Expected a JSON object, got text"); }
    @Override
    public void onFailure(int s, Header[] h, Throwable t, JSONObject o) { fail(s, t, "Request failed"); }
    @Override
    public void onFailure(int s, Header[] h, Throwable t, JSONArray o) { fail(s, t, "Request failed"); }
    @Override
    public void onFailure(int s, Header[] h, String o, Throwable t) { fail(s, t, "Request failed"); }
}
