package app.norlelor.api;

import com.a.a.t;

public interface ApiCallback {
    public void onError(String TAG, t error);

    public void onResponse(String TAG, String response);
}
