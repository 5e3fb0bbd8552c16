package app.norlelor.api;

import android.text.TextUtils;

import com.a.a.a.i;
import com.a.a.j;
import com.a.a.o;

import java.io.UnsupportedEncodingException;

import mmm.slpck.dankook.util.Logger;

public class LoggingStringRequest extends i {
    public LoggingStringRequest(int method, String url, o.b<String> listener, o.a errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected o<String> a(j response) {
        String parsedString;
        try {
            parsedString = new String(response.b, com.a.a.a.e.a(response.c, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            parsedString = new String(response.b);
        }

        Logger.debug("[HTTP Response] " +
                "\nStatusCode : " + response.a +
                "\nHeaders : " + response.c +
                "\nNotModified : " + response.d +
                "\nNetworkTimeMs : " + response.e);

        // 긴 문자열을 나눠서 로깅
        logLongString(parsedString);

        return o.a(parsedString, com.a.a.a.e.a(response));
    }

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
