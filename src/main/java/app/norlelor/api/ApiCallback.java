/*
 * Receives each request's outcome, identified by its tag string.
 */
package app.norlelor.api;

import com.android.volley.VolleyError;

public interface ApiCallback {
    public void onError(String tag, VolleyError error);

    public void onResponse(String tag, String response);
}
