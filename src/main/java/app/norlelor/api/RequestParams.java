/*
 * Collects the headers and form fields for one request, defaulting to a url-encoded UTF-8 form
 * type. BaseApiClient either sends the fields as the body or, for GET, appends them to the URL
 * through appendParams.
 */
package app.norlelor.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestParams {
    private Map<String, String> headers = new HashMap<>();
    private Map<String, String> bodyParams = new HashMap<>();
    private String contentType = "";

    public RequestParams() {
        this.putHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        this.contentType = "application/x-www-form-urlencoded; charset=utf-8";
    }

    /**
     * Example: "/GetBookInfo.asp" with book_id 12 becomes "/GetBookInfo.asp?book_id=12", and a URL
     * that already holds "?" gets "&" instead. Keys and values are UTF-8 URL-encoded, HashMap
     * order decides field order, and a null value throws NullPointerException.
     */
    public String appendParams(String url) {
        if (this.bodyParams != null && !this.bodyParams.isEmpty()) {
            Iterator iter = this.bodyParams.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                try {
                    String key = URLEncoder.encode(entry.getKey().toString(), "UTF-8");
                    String value = URLEncoder.encode(entry.getValue().toString(), "UTF-8");
                    if (!url.contains("?")) {
                        url = url + "?" + key + "=" + value;
                    } else {
                        url = url + "&" + key + "=" + value;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void putHeader(String key, String value) {
        try {
            this.headers.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void putBodyParam(String key, String value) {
        try {
            this.bodyParams.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getContentType() {
        return contentType;
    }
}
