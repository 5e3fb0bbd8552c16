/*
 * Sends form-style HTTP requests through one Volley queue and passes every outcome to the
 * registered ApiCallback listeners, keyed by the caller's tag string. Subclasses call initialize
 * first, which creates both the queue and the listener list; until then, listener changes and
 * enqueueing are silently skipped. sendRequest builds a LoggingStringRequest from RequestParams,
 * logs it, applies the retry policy and queues it; Volley then calls the success or error listener
 * made for that tag. reset drops all listeners and cancels every queued request.
 */
package app.norlelor.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mmm.slpck.dankook.util.Logger;

public abstract class BaseApiClient {

    /**
     * Null until initialize; enqueue and cancelAll do nothing while it is null.
     */
    private RequestQueue requestQueue;

    /**
     * Shared by all requests: every listener hears every response, so listeners must filter by
     * tag.
     */
    private List<ApiCallback> listeners;

    /**
     * Returns 0 when the error carries no HTTP response, as with a timeout or a failed connection,
     * so the log still shows a number.
     */
    private int getStatusCode(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        int statusCode = 0;

        if (networkResponse != null) {
            statusCode = networkResponse.statusCode;
        }

        return statusCode;
    }

    /**
     * params must be non-null, since the logging and the overrides below read it unconditionally;
     * sendRequest guarantees this.
     */
    private StringRequest buildRequest(final int method, String url, final RequestParams params, final String TAG, DefaultRetryPolicy retryPolicy) {
        // Method 0 is GET: parameters go into the query string
        if (params != null && method == Request.Method.GET)
            url = params.appendParams(url);

        // Keep the password out of the log
        Map<String, String> loggedBodyParams = new HashMap<>(params.getBodyParams());
        // Only the copy is changed; the body actually sent keeps the real value.
        if (loggedBodyParams.containsKey("pwd")) {
            loggedBodyParams.put("pwd", "****");
        }

        // For GET the logged URL already contains the encoded query string; the method prints as
        // Volley's int code, such as 0 for GET and 1 for POST.
        Logger.debug("[HTTP Request] " +
                "\nURL : " + url +
                "\nMethod : " + method +
                "\nHeaderParam : " + params.getHeaders() +
                "\nBodyParam : " + loggedBodyParams +
                "\n========================================");

        // Headers, body fields and content type are read from params when Volley performs the
        // request, not copied here.
        LoggingStringRequest request =
                new LoggingStringRequest(method, url, createSuccessListener(TAG), createErrorListener(TAG)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return params.getHeaders();
                    }

                    @Override
                    public Map<String, String> getParams() {
                        // For GET the parameters already sit in the URL, so an empty map keeps
                        // them out of the body.
                        return method != Request.Method.GET ? params.getBodyParams() : new HashMap<String, String>();
                    }

                    @Override
                    protected String getParamsEncoding() {
                        // Volley uses this charset to URL-encode the body fields, so non-ASCII
                        // values go out as UTF-8 percent escapes.
                        return "utf-8";
                    }

                    @Override
                    public String getBodyContentType() {
                        return params.getContentType();
                    }
                };

        // The tag becomes the Volley request tag only when it is a non-empty string.
        attachPayload(request, TAG);
        applyRetryPolicy(request, retryPolicy);
        return request;
    }

    private DefaultRetryPolicy defaultRetryPolicy() {
        // The first attempt times out after 5000 ms; Volley then retries up to 3 more times with
        // backoff multiplier 1.0.
        return new DefaultRetryPolicy(5000, 3, 1.0f);
    }

    private Response.Listener<String> createSuccessListener(final String TAG) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("[TAG][" + TAG + "]" +
                        "\n========================================");
                if (listeners != null) {
                    boolean isResponseEmpty = TextUtils.isEmpty(response);
                    // Callbacks must not add or remove listeners while being notified, because
                    // this ArrayList is iterated directly and would throw
                    // ConcurrentModificationException.
                    for (ApiCallback listener : listeners) {
                        if (!isResponseEmpty) {
                            // 성공응답 - response 전달
                            listener.onResponse(TAG, response);
                        } else {
                            // 성공응답이지만, response 가 비어있을 경우 에러처리
                            listener.onError(TAG, new NetworkError());
                        }
                    }
                }
            }
        };
    }

    private void applyRetryPolicy(Request request, DefaultRetryPolicy retryPolicy) {
        if (retryPolicy != null)
            request.setRetryPolicy(retryPolicy);
    }

    /**
     * Skips null, empty strings and Integers of zero or less, leaving the request untagged; for
     * example, "" stays unset while "/idCard.php" is set.
     */
    private void attachPayload(Request request, Object payload) {
        if (payload != null && (!(payload instanceof String) || !TextUtils.isEmpty(payload.toString()))
                && (!(payload instanceof Integer) || ((Integer) payload) > 0)
                ) {
            request.setTag(payload);
        }
    }

    private Response.ErrorListener createErrorListener(final String TAG) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 실패응답
                Logger.error("[HTTP Response error][" + TAG + "] : " + error.getClass().getSimpleName() +
                        "(StatusCode : " + getStatusCode(error) +
                        ")\n========================================");
                if (listeners != null) {
                    for (ApiCallback listener : listeners) {
                        // 실패응답 - error 전달
                        listener.onError(TAG, error);
                    }
                }
            }
        };
    }

    /**
     * Returns the request it built; if initialize has not run, the request is built and logged but
     * never sent.
     */
    protected Request sendRequest(int method, String url, RequestParams params, String TAG) {
        // A request without parameters is built with an empty set, so it is logged and sent.
        StringRequest request = buildRequest(method, url, params != null ? params : new RequestParams(), TAG, defaultRetryPolicy());
        enqueue(request);
        return request;
    }

    /**
     * Calling this again replaces the queue and starts an empty listener list, dropping any
     * listeners already added.
     */
    protected void initialize(Context context) {
        listeners = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(context);
    }

    protected void enqueue(Request request) {
        // The null guard turns a call made before initialize into a no-op rather than a crash.
        if (requestQueue != null)
            requestQueue.add(request);
    }

    /**
     * Add callback listener
     */
    public void addListener(ApiCallback listener) {
        // The same listener can be added twice and is then notified twice.
        if (listeners != null)
            this.listeners.add(listener);
    }

    /**
     * Listeners are cleared before canceling; Volley does not deliver results for canceled
     * requests, so no callback fires afterward.
     */
    protected void reset() {
        if (listeners != null)
            this.listeners.clear();
        cancelAll();
    }

    public void removeListener(ApiCallback listener) {
        if (listeners != null)
            this.listeners.remove(listener);
    }

    protected void cancelAll() {
        if (requestQueue != null)
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
    }

}
