package mmm.slpck.dankook.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mmm.slpck.dankook.R;

public class AppUtils {

    /**
     * Parses a JSON reply. A body that is not JSON, such as an error page, gives null, as an empty
     * one does, so callers take it as no result.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.error("Not JSON: " + e.getMessage());
            return null;
        }
    }

    /**
     * Encrypts text with AES (ECB, PKCS5 padding) under the key the server gave (/userKey.php),
     * as Base64 without line breaks; the server decrypts with the same rule.
     */
    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error("encrypt: " + e.getMessage());
            return "";
        }
    }

    /**
     * The installed versionName (sent to /versionCheck.php); "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("getAppVersion: " + e.getMessage());
            return "";
        }
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * A number sent as text by the server (counts, years, months, hours, minutes): surrounding
     * spaces are ignored; null, empty or non-numeric text gives 0.
     */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A total count from a list response, e.g. "25" -> 25; see parseInt. */
    public static int toInt(String value) {
        return parseInt(value);
    }

    /** A seat count of a reading room, e.g. "120" -> 120; see parseInt. */
    public static int parseCount(String value) {
        return parseInt(value);
    }

    /** An hour or minute part of a split duration, e.g. "07" -> 7; see parseInt. */
    public static int parseValue(String value) {
        return parseInt(value);
    }

    /**
     * Splits a duration "HH:MM:SS" (or "HH:MM") on ':' into its parts. Null or empty text gives
     * {"0", "0", "0"}; the result always has at least two parts (hours, minutes).
     */
    public static String[] splitDuration(String duration) {
        if (TextUtils.isEmpty(duration) || TextUtils.isEmpty(duration.trim())) {
            return new String[]{"0", "0", "0"};
        }
        String[] parts = duration.trim().split("\\s*:\\s*");
        if (parts.length < 2) {
            return new String[]{parts[0], "0"};
        }
        return parts;
    }

    /**
     * The stored study time of today (same form as /todayAct.php's studyTm), split like
     * splitDuration: at least hours and minutes.
     */
    public static String[] splitTimeText(String time) {
        return splitDuration(time);
    }

    /**
     * Hours and minutes as shown to the user, e.g. ("02", "05") -> "2시간 5분".
     */
    public static String formatDuration(Context context, String hour, String minute) {
        return context.getString(R.string.study_time_format, parseInt(hour), parseInt(minute));
    }

    /**
     * Text from the server or a catalog that may carry HTML entities or tags (e.g. "&amp;"),
     * made displayable. Null gives "".
     */
    @SuppressWarnings("deprecation")
    public static CharSequence toDisplayText(String text) {
        if (text == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }

    /** As toDisplayText, as plain text. */
    public static String formatText(String text) {
        return toDisplayText(text).toString();
    }

    /**
     * A hex string (spaces allowed), as the server sends an NFC command, to its bytes:
     * "22 21" -> {0x22, 0x21}. Null gives an empty array; malformed hex throws
     * NumberFormatException.
     */
    public static byte[] toBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            throw new NumberFormatException("odd hex length: " + digits.length());
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
