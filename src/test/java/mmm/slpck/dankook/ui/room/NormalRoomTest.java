/*
 * Tests the general reading-room flow. The room list shows used and total seats and preferred-seat
 * buttons, and a preferred seat is taken in one tap. The seat map WebView talks to the app through
 * a "mobile" JavaScript bridge. The helpers can post to the same server as another user to change
 * its state in the middle of a test, read the first seat offered in the map page, and walk the
 * question-then-reply dialog pair that each assignment shows.
 */
package mmm.slpck.dankook.ui.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;
import mmm.slpck.dankook.ui.room.chooselibrary.ChooseLibraryActivity;
import norlelor.ui.myseat.MySeatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NormalRoomTest extends AppTestBase {
    private NormalRoomActivity room;
    private ListView list;

    @Before
    public void logIn() {
        // Every test runs as this user without the login screen, because the id is set straight
        // into the preferences.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("32150001");
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Another client's request. */
    public static void post(String path, String form) throws Exception {
        // The server base comes from the library.api system property; reading and closing the
        // response makes the request finish before the test goes on.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("library.api") + "/MA" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        c.getInputStream().close();
    }

    /** Plays the page: the first mobile.setSeat(...) of the loaded seat map. */
    public static String[] firstSeat(Activity activity) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // The page is fetched again from the URL the WebView last loaded, because Robolectric's
        // WebView runs no script.
        String page = new String(new URL(shadowOf(webView).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Captures the three quoted arguments of the first setSeat call in the page; the whole
        // page is the failure message if there is none.
        Matcher m = Pattern.compile("mobile\\.setSeat\\('([^']*)','([^']*)','([^']*)'\\)").matcher(page);
        assertTrue(page, m.find());
        return new String[]{m.group(1), m.group(2), m.group(3)};
    }

    public static Object bridge(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("mobile");
    }

    /** Confirms the latest dialog and returns its message. */
    public static String confirm() {
        // The dialog is kept before the click so that its message can be read even if the click
        // opens another dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        return shadowOf(dialog).getMessage().toString();
    }

    /** Confirms the question, then waits for the reply's dialog and confirms it. */
    public static String confirmAndReply() {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        // The reply is a newer dialog, so this waits until the latest dialog is no longer the
        // question.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        return confirm();
    }

    private void openRooms() {
        // A null intent is enough here because the user comes from the preferences.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_normal_reading_room).performClick();
        Intent toChoose = shadowOf(main).getNextStartedActivity();
        assertEquals("S", toChoose.getStringExtra("libGB"));
        ChooseLibraryActivity choose = start(ChooseLibraryActivity.class, toChoose);
        choose.findViewById(R.id.rl_library_dwaegae).performClick();
        room = start(NormalRoomActivity.class, shadowOf(choose).getNextStartedActivity());
        list = (ListView) room.findViewById(R.id.list_view);
        // The list must have more than one row, and the preferred-seat buttons must appear, before
        // the tests can read either.
        waitFor(() -> list.getAdapter().getCount() > 1 && room.findViewById(R.id.btn_prefer_seat_1).getVisibility() == View.VISIBLE);
    }

    private String rowText(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void roomsShowUsedAndTotalSeatsAndPreferredSeats() {
        openRooms();
        assertEquals("제1열람실", rowText(1, R.id.tv_title));
        // Room 1 has 6 of its 40 seats in use; used and total are separate views, and the total
        // includes the slash.
        assertEquals("6", rowText(1, R.id.tv_use_seat_num));
        assertEquals("/40", rowText(1, R.id.tv_total_seat_num));
        assertEquals(View.VISIBLE, list.getAdapter().getView(4, null, list).findViewById(R.id.tv_title_help).getVisibility());
        Button first = (Button) room.findViewById(R.id.btn_prefer_seat_1);
        assertEquals("제1열람실\n12번", first.getText().toString());
        assertTrue(first.isEnabled());
        // The first preferred seat is free and enabled; the second preferred button is disabled.
        assertFalse(room.findViewById(R.id.btn_prefer_seat_2).isEnabled());
    }

    @Test
    public void preferredSeatIsTakenInOneTapAndOpensMySeat() {
        openRooms();
        room.findViewById(R.id.btn_prefer_seat_1).performClick();
        assertEquals("제1열람실 12번 좌석이 배정되었습니다.", confirmAndReply());
        assertEquals(MySeatActivity.class.getName(), next(room));
        assertTrue(room.isFinishing());
    }

    @Test
    public void takenPreferredSeatShowsTheRefusalAndCountsChange() throws Exception {
        openRooms();
        // Another user takes seat 12 of room 1 first, so the tap then fails on the server.
        post("/assignSeat.php", "userID=32150003&roomNo=1&seatNo=12");
        room.findViewById(R.id.btn_prefer_seat_1).performClick();
        assertEquals("이미 사용중인 좌석입니다.", confirmAndReply());
        // After the refusal the list reloads: the button turns off and room 1's used count goes
        // from 6 to 7.
        waitFor(() -> !room.findViewById(R.id.btn_prefer_seat_1).isEnabled() && "7".equals(rowText(1, R.id.tv_use_seat_num)));
    }

    @Test
    public void seatMapTakesAFreeSeatThroughTheBridge() throws Exception {
        openRooms();
        list.performItemClick(null, 1, 0);
        // The map is opened for a result, so the room list can react when the map finishes.
        Intent toMap = shadowOf(room).peekNextStartedActivityForResult().intent;
        SeatTicketingActivity map = start(SeatTicketingActivity.class, toMap);
        String[] seat = firstSeat(map);
        // The WebView calls the bridge on its own thread.
        Thread page = new Thread(() -> ((SeatTicketingActivity.SeatJsBridge) bridge(map)).setSeat(seat[0], seat[1], seat[2]));
        page.start();
        page.join();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("제1열람실 4번 좌석이 배정되었습니다.", confirmAndReply());
        assertTrue(map.isFinishing());
        // The map's result code is handed back to the room list, which opens My Seat.
        shadowOf(room).receiveResult(toMap, shadowOf(map).getResultCode(), null);
        assertEquals(MySeatActivity.class.getName(), next(room));
    }

    @Test
    public void seatMapMessagesReloadAndOneSeatPerUser() throws Exception {
        Intent toMap = new Intent(RuntimeEnvironment.getApplication(), SeatTicketingActivity.class)
                .putExtra("room_no", "2").putExtra("room_gb", "S");
        SeatTicketingActivity map = start(SeatTicketingActivity.class, toMap);
        SeatTicketingActivity.SeatJsBridge bridge = (SeatTicketingActivity.SeatJsBridge) bridge(map);
        WebView webView = (WebView) map.findViewById(R.id.web_view);
        int reloads = shadowOf(webView).getReloadInvocations();
        // Each of these two callbacks shows its message and reloads the map, so the reload count
        // rises by two.
        bridge.setSeatFail();
        assertEquals(map.getString(R.string.already_ticketing_seat), confirm());
        bridge.setSeatLearn("학습 좌석입니다.");
        assertEquals("학습 좌석입니다.", confirm());
        assertEquals(reloads + 2, shadowOf(webView).getReloadInvocations());
        // The same user takes a seat in room 1 from outside, so a seat in room 2 must be refused
        // and the map stays open.
        post("/assignSeat.php", "userID=32150001&roomNo=1&seatNo=4");
        String[] seat = firstSeat(map);
        bridge.setSeat(seat[0], seat[1], seat[2]);
        assertTrue(confirmAndReply().startsWith("이미 배정받은 좌석이 있습니다."));
        assertFalse(map.isFinishing());
    }
}
