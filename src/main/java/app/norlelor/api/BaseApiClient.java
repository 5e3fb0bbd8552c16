package app.norlelor.api;

import android.content.Context;
import android.text.TextUtils;

import com.a.a.a.i;
import com.a.a.j;
import com.a.a.m;
import com.a.a.n;
import com.a.a.o;
import com.a.a.t;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mmm.slpck.dankook.util.Logger;

public abstract class BaseApiClient {

    private n requestQueue;

    private List<ApiCallback> listeners;

    private int getStatusCode(t error) {
        j networkResponse = error.a;
        int statusCode = 0;

        if (networkResponse != null) {
            statusCode = networkResponse.a;
        }

        return statusCode;
    }

    private i buildRequest(final int method, String url, final RequestParams params, final String TAG, com.a.a.d RetryPolicy) {
        // Method 0 is GET: parameters go into the query string
        if (params != null && method == 0)
            url = params.appendParams(url);

        // Keep the password out of the log
        Map<String, String> loggedBodyParams = new HashMap<>(params.getBodyParams());
        if (loggedBodyParams.containsKey("pwd")) {
            loggedBodyParams.put("pwd", "****");
        }

        Logger.debug("[HTTP Request] " +
                "\nURL : " + url +
                "\nMethod : " + method +
                "\nHeaderParam : " + params.getHeaders() +
                "\nBodyParam : " + loggedBodyParams +
                "\n========================================");

        LoggingStringRequest request =
                new LoggingStringRequest(method, url, createSuccessListener(TAG), createErrorListener(TAG)) {
                    @Override
                    public Map<String, String> j() {
                        return params.getHeaders();
                    }

                    @Override
                    public Map<String, String> o() {
                        return method != 0 ? params.getBodyParams() : new HashMap<String, String>();
                    }

                    @Override
                    protected String p() {
                        return "utf-8";
                    }

                    @Override
                    public String q() {
                        return params.getContentType();
                    }
                };

        attachPayload(request, TAG);
        applyRetryPolicy(request, RetryPolicy);
        return request;
    }

    private com.a.a.d defaultRetryPolicy() {
        return new com.a.a.d(5000, 3, 1.0f);
    }

    private o.b<String> createSuccessListener(final String TAG) {
        return new o.b<String>() {
            @Override
            public void a(String response) {
                Logger.debug("[TAG][" + TAG + "]" +
                        "\n========================================");
                if (listeners != null) {
                    boolean isResponseEmpty = TextUtils.isEmpty(response);
                    for (ApiCallback listener : listeners) {
                        if (!isResponseEmpty) {
                            // 성공응답 - response 전달
                            listener.onResponse(TAG, response);
                        } else {
                            // 성공응답이지만, response 가 비어있을 경우 에러처리
                            listener.onError(TAG, new com.a.a.i());
                        }
                    }
                }
            }
        };
    }

    private void applyRetryPolicy(m request, com.a.a.d RetryPolicy) {
        if (RetryPolicy != null)
            request.a(RetryPolicy);
    }

    private void attachPayload(m request, Object payload) {
        if (payload != null && (!(payload instanceof String) || !TextUtils.isEmpty(payload.toString()))
                && (!(payload instanceof Integer) || ((Integer) payload) > 0)
                ) {
            request.a(payload);
        }
    }

    private o.a createErrorListener(final String TAG) {
        return new o.a() {
            @Override
            public void a(t error) {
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

    protected m sendRequest(int method, String url, RequestParams params, String TAG) {
        i request = buildRequest(method, url, params, TAG, defaultRetryPolicy());
        enqueue(request);
        return request;
    }

    protected void initialize(Context context) {
        listeners = new ArrayList<>();
        requestQueue = com.a.a.a.j.a(context);
    }

    protected void enqueue(m request) {
        if (requestQueue != null)
            requestQueue.a(request);
    }

    /**
     * Add callback listener
     */
    public void addListener(ApiCallback listener) {
        if (listeners != null)
            this.listeners.add(listener);
    }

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
            requestQueue.a(new n.a() {
                @Override
                public boolean a(m<?> request) {
                    return true;
                }
            });
    }

}
