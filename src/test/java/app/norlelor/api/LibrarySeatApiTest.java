/*
 * Checks the login round trip through the LibrarySeatApi singleton against the stub server's seed
 * data, and checks that BaseApiClient reports an empty HTTP reply through onError. Every request
 * reports to one shared callback that appends to two lists. The helper call starts a request and
 * pumps the main looper until a reply or an error arrives.
 */
package app.norlelor.api;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.norlelor.model.LoginResponse;
import app.norlelor.model.SecKeyResponse;
import app.norlelor.network.ResponseParser;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class LibrarySeatApiTest extends AppTestBase {
    /**
     * replies holds the tag and then the body of each reply, so index 1 is the first body. errors
     * holds only tags. JUnit makes a new instance for each test, so both lists start empty.
     */
    private final List<String> replies = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void onError(String tag, VolleyError error) {
            errors.add(tag);
        }

        @Override
        public void onResponse(String tag, String response) {
            replies.add(tag);
            replies.add(response);
        }
    };

    /**
     * Returns the body of the first reply, or null if an error ended the wait before any reply
     * came.
     */
    private String call(Runnable request) {
        replies.clear();
        request.run();
        waitFor(() -> !replies.isEmpty() || !errors.isEmpty());
        return replies.isEmpty() ? null : replies.get(1);
    }

    /**
     * Makes two round trips in order: the first fetches the key from the /userKey.php reply, and
     * the second sends the password encrypted with that key. The second cannot start until the
     * first body has arrived.
     */
    private String login(final String userId, final String password) {
        LibrarySeatApi api = LibrarySeatApi.getInstance();
        api.addListener(callback);
        String keyXml = call(() -> api.getUserKey(userId));
        String key = ResponseParser.parseResponse("/userKey.php", keyXml, SecKeyResponse.class).getEncryptionKey();
        return call(() -> api.login(userId, AppUtils.encrypt(password, key)));
    }

    @Test
    public void encryptedLoginIsAccepted() {
        // A result code of "0" means success, and the user name must match the seeded account.
        LoginResponse response = ResponseParser.parseResponse("/mLogin.php", login("32150001", "pass1234"), LoginResponse.class);
        assertEquals("0", response.getResultCode());
        assertEquals("김하늘", response.getUserName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        LoginResponse response = ResponseParser.parseResponse("/mLogin.php", login("32150001", "wrong"), LoginResponse.class);
        // Any code other than "0" counts as a refusal, and the server must give a non-empty
        // message.
        assertNotEquals("0", response.getResultCode());
        assertTrue(response.getMessage().length() > 0);
    }

    @Test
    public void emptyReplyGoesToOnError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 means no body is sent, so the client gets an empty reply.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // This client is separate from the LibrarySeatApi singleton and has only
            // BaseApiClient's own behaviour.
            BaseApiClient client = new BaseApiClient() {
            };
            client.initialize(RuntimeEnvironment.getApplication());
            client.addListener(callback);
            client.sendRequest(Request.Method.POST, "http://127.0.0.1:" + server.getAddress().getPort() + "/empty", new RequestParams(), "/empty");
            waitFor(() -> !errors.isEmpty());
            // The tag passed as the last argument of sendRequest is what comes back in onError.
            assertEquals("/empty", errors.get(0));
            assertTrue(replies.isEmpty());
            // A request without parameters is sent too.
            client.sendRequest(Request.Method.GET, "http://127.0.0.1:" + server.getAddress().getPort() + "/none", null, "/none");
            waitFor(() -> errors.size() == 2);
            assertEquals("/none", errors.get(1));
        } finally {
            // The server is stopped in finally, so it is stopped even when an assertion fails.
            server.stop(0);
        }
    }
}
