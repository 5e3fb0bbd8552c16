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

import java.io.InputStream;
import java.lang.reflect.Method;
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
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("32150001");
    }

    /** Posts to the stand-in server as the app does and returns the reply. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("library.api") + "/MA" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return read(c.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Plays the page: the arguments of the first mobile.setSeat(...) call of the loaded seat map. */
    public static String[] firstFreeSeat(WebView webView) throws Exception {
        String page = read(new URL(shadowOf(webView).getLastLoadedUrl()).openStream());
        Matcher m = Pattern.compile("mobile\\.setSeat\\('([^']*)','([^']*)','([^']*)'\\)").matcher(page);
        assertTrue(page, m.find());
        return new String[]{m.group(1), m.group(2), m.group(3)};
    }

    public static Object bridge(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("mobile");
    }

    public static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) m.invoke(bridge, args);
        }
    }

    public static AlertDialog confirmLatest() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        return dialog;
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void openRooms(int libraryButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_normal_reading_room).performClick();
        Intent toChoose = shadowOf(main).getNextStartedActivity();
        assertEquals("S", toChoose.getStringExtra("libGB"));
        ChooseLibraryActivity choose = Robolectric.buildActivity(ChooseLibraryActivity.class, toChoose).setup().get();
        choose.findViewById(libraryButton).performClick();
        room = Robolectric.buildActivity(NormalRoomActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        list = (ListView) room.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 1 && room.findViewById(R.id.btn_prefer_seat_1).getVisibility() == View.VISIBLE);
    }

    private String rowText(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void roomsShowUsedAndTotalSeatsAndPreferredSeats() {
        openRooms(R.id.rl_library_dwaegae);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("제1열람실", rowText(1, R.id.tv_title));
        assertEquals("6", rowText(1, R.id.tv_use_seat_num));
        assertEquals("/40", rowText(1, R.id.tv_total_seat_num));
        View help = list.getAdapter().getView(4, null, list);
        assertEquals(View.VISIBLE, help.findViewById(R.id.tv_title_help).getVisibility());
        Button first = (Button) room.findViewById(R.id.btn_prefer_seat_1);
        Button second = (Button) room.findViewById(R.id.btn_prefer_seat_2);
        assertEquals("제1열람실\n12번", first.getText().toString());
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());
        assertEquals(View.INVISIBLE, room.findViewById(R.id.btn_prefer_seat_3).getVisibility());
    }

    @Test
    public void preferredSeatIsTakenInOneTapAndOpensMySeat() {
        openRooms(R.id.rl_library_dwaegae);
        room.findViewById(R.id.btn_prefer_seat_1).performClick();
        AlertDialog ask = confirmLatest();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        AlertDialog done = confirmLatest();
        assertEquals("제1열람실 12번 좌석이 배정되었습니다.", message(done));
        assertEquals(MySeatActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertTrue(room.isFinishing());
    }

    @Test
    public void takenPreferredSeatShowsTheRefusalAndRefreshes() throws Exception {
        openRooms(R.id.rl_library_dwaegae);
        post("/assignSeat.php", "userID=32150003&roomNo=1&seatNo=12");
        room.findViewById(R.id.btn_prefer_seat_1).performClick();
        AlertDialog ask = confirmLatest();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertEquals("이미 사용중인 좌석입니다.", message(ShadowAlertDialog.getLatestAlertDialog()));
        waitFor(() -> !room.findViewById(R.id.btn_prefer_seat_1).isEnabled());
        assertEquals("7", rowText(1, R.id.tv_use_seat_num));
        assertFalse(room.isFinishing());
    }

    @Test
    public void seatMapTakesAFreeSeatThroughTheBridge() throws Exception {
        openRooms(R.id.rl_library_dwaegae);
        list.performItemClick(null, 1, 0);
        Intent toMap = shadowOf(room).getNextStartedActivity();
        assertEquals("1", toMap.getStringExtra("room_no"));
        SeatTicketingActivity map = Robolectric.buildActivity(SeatTicketingActivity.class, toMap).setup().get();
        String[] seat = firstFreeSeat((WebView) map.findViewById(R.id.web_view));
        assertEquals("4", seat[2]);
        // The WebView calls the bridge on its own thread.
        Thread page = new Thread(() -> {
            try {
                call(bridge(map, R.id.web_view), "setSeat", (Object[]) seat);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        page.start();
        page.join();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog ask = confirmLatest();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertEquals("제1열람실 4번 좌석이 배정되었습니다.", message(confirmLatest()));
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertTrue(map.isFinishing());
    }

    @Test
    public void seatMapFailureAndLearnMessagesReloadThePage() throws Exception {
        Intent toMap = new Intent(RuntimeEnvironment.getApplication(), SeatTicketingActivity.class)
                .putExtra("room_no", "2").putExtra("room_gb", "S");
        SeatTicketingActivity map = Robolectric.buildActivity(SeatTicketingActivity.class, toMap).setup().get();
        WebView webView = (WebView) map.findViewById(R.id.web_view);
        int reloads = shadowOf(webView).getReloadInvocations();
        call(bridge(map, R.id.web_view), "setSeatFail");
        assertEquals(map.getString(R.string.already_ticketing_seat), message(confirmLatest()));
        call(bridge(map, R.id.web_view), "setSeatLearn", "학습 좌석입니다.");
        assertEquals("학습 좌석입니다.", message(confirmLatest()));
        assertEquals(reloads + 2, shadowOf(webView).getReloadInvocations());
        // A user holds one seat at a time.
        post("/assignSeat.php", "userID=32150001&roomNo=1&seatNo=4");
        call(bridge(map, R.id.web_view), "setSeat", (Object[]) firstFreeSeat(webView));
        AlertDialog ask = confirmLatest();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertTrue(message(confirmLatest()).startsWith("이미 배정받은 좌석이 있습니다."));
        assertFalse(map.isFinishing());
    }
}
