/*
 * Builds endpoint URLs for two servers whose bases can be overridden by system properties.
 */
package app.norlelor.api;

public class ApiUrls {

    /**
     * BASE URL to API Server
     */
    public static final String API_BASE = System.getProperty("library.api", "https://seat-library.example/mobile");
    public static final String API_BASE_LEGACY = System.getProperty("library.legacy", "http://203.0.113.10:8082/API");

    /**
     * Example: "/mLogin.php" becomes API_BASE followed by "/MA/mLogin.php".
     */
    public static String buildUrl(String url) {
        return API_BASE + "/MA" + url;
    }

    public static String buildLegacyUrl(String url) {
        return API_BASE_LEGACY + url;
    }
}
