/*
 * Decodes each HTTP response body into a string, logs the status, headers and body, and returns
 * the text with cache metadata for Volley to deliver.
 */
package app.norlelor.api;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import mmm.slpck.dankook.util.Logger;

public class LoggingStringRequest extends StringRequest {
    public LoggingStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsedString;
        try {
            // Uses the charset named in the Content-Type header, falling back to utf-8 when none
            // is given.
            parsedString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // If that charset is unsupported, decodes with the platform default instead of failing
            // the request.
            parsedString = new String(response.data);
        }

        Logger.debug("[HTTP Response] " +
                "\nStatusCode : " + response.statusCode +
                "\nHeaders : " + response.headers +
                "\nNotModified : " + response.notModified +
                "\nNetworkTimeMs : " + response.networkTimeMs);

        // 긴 문자열을 나눠서 로깅
        logLongString(parsedString);

        // The cache entry is built from the response headers, so Volley's caching follows what the
        // server sends.
        return Response.success(parsedString, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Logs text of 3000 or more characters in numbered 3000-character chunks; for example, 7000
     * characters gives chunks 0 and 1 of 3000 each and chunk 2 of 1000. Null or empty text logs
     * nothing.
     */
    public void logLongString(String logText) {
        if (!TextUtils.isEmpty(logText)) {
            int maxLogSize = 3000;

            int length = logText.length();
            if (length < maxLogSize) {
                Logger.debug(logText);
            } else {
                for (int i = 0; i <= length / maxLogSize; i++) {
                    String LogDump = i < length / maxLogSize ? logText.substring(i * maxLogSize, (i + 1) * maxLogSize) : logText.substring(i * maxLogSize, length);
                    Logger.debug("[LogDump][" + i + "] : " + LogDump);
                }
            }
        }
    }
}
