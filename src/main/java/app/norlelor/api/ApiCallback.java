package app.norlelor.api;

import com.android.volley.VolleyError;

public interface ApiCallback {
    public void onError(String TAG, VolleyError error);

    public void onResponse(String TAG, String response);
}
