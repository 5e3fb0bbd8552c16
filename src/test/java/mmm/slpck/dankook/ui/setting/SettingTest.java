/*
 * Exercises the settings screens: before every test the main screen is started as user 32150001
 * and its settings entry is followed, and follow turns each started intent into the next built
 * activity. Tests cover the push switches, the smart-open switch and the beacon service it starts
 * and stops, the preferred-seat list, help images and the notice page. Adding a preferred seat
 * walks through four screens, and because Robolectric does not pass results back by itself,
 * addSeat hands each result code up the chain by hand. Request, dialog and seat-map helpers come
 * from NormalRoomTest.
 */
package mmm.slpck.dankook.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;
import mmm.slpck.dankook.ui.room.chooselibrary.ChooseLibraryActivity;
import norlelor.ibeacon.BeaconService;

import static mmm.slpck.dankook.ui.room.NormalRoomTest.bridge;
import static mmm.slpck.dankook.ui.room.NormalRoomTest.confirm;
import static mmm.slpck.dankook.ui.room.NormalRoomTest.firstSeat;
import static mmm.slpck.dankook.ui.room.NormalRoomTest.post;
import static mmm.slpck.dankook.ui.room.NormalRoomTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {
    /**
     * Set by openSettings before every test.
     */
    private SettingActivity setting;
    /**
     * Null until openPreferSeats runs; seatText and shown read from it.
     */
    private PreferSeatActivity prefer;

    @Before
    public void openSettings() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("32150001");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_setting).performClick();
        setting = follow(main, SettingActivity.class);
    }

    /**
     * Pops the next intent started from from, checks its target, and builds that activity from it,
     * so the new screen receives the same extras the app passed.
     */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    private String seatText(int id) {
        return ((TextView) prefer.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return prefer.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pushSettingsAndSmartOpenAreSwitched() {
        LinearLayout push = (LinearLayout) setting.findViewById(R.id.ll_push_settings);
        // The push section is filled with one switch per option after loading; four are expected,
        // with the first checked.
        waitFor(() -> push.getChildCount() == 4);
        assertTrue(((Switch) push.getChildAt(0)).isChecked());
        push.getChildAt(0).performClick();
        // The toast alone is not enough, since it may predate the click, so the switch must also
        // read unchecked.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !((Switch) push.getChildAt(0)).isChecked());
        assertEquals("'좌석 반납 알림' 수신이 해제되었습니다.", ShadowToast.getTextOfLatestToast());

        View smartOpen = setting.findViewById(R.id.sw_smart_open);
        // Each click writes the preference at once; the first should start BeaconService and the
        // second should stop the same service.
        smartOpen.performClick();
        assertTrue(AppPrefs.getInstance(setting).isIdcardSmartOpenSetting());
        assertEquals(BeaconService.class.getName(), shadowOf(setting).getNextStartedService().getComponent().getClassName());
        smartOpen.performClick();
        assertFalse(AppPrefs.getInstance(setting).isIdcardSmartOpenSetting());
        assertEquals(BeaconService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent().getClassName());
    }

    private void openPreferSeats() {
        setting.findViewById(R.id.tv_prefer_seat).performClick();
        prefer = follow(setting, PreferSeatActivity.class);
        // The first remove button appearing marks that the saved seats have loaded.
        waitFor(() -> shown(R.id.btn_remove_1));
    }

    /** Adds a seat through the library, room and seat-map screens. */
    private PreferSeatTicketingActivity addSeat(int libraryButton) throws Exception {
        // The third add slot is used; its for-result intent is peeked, not popped, so follow can
        // still pop it and the intent stays available for passing results back.
        prefer.findViewById(R.id.btn_add_3).performClick();
        Intent toChoose = shadowOf(prefer).peekNextStartedActivityForResult().intent;
        ChooseLibraryActivity choose = follow(prefer, ChooseLibraryActivity.class);
        choose.findViewById(libraryButton).performClick();
        PreferNormalRoomActivity rooms = follow(choose, PreferNormalRoomActivity.class);
        ListView list = (ListView) rooms.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Picks the first room; performItemClick accepts a null view here.
        list.performItemClick(null, 0, 0);
        PreferSeatTicketingActivity map = follow(rooms, PreferSeatTicketingActivity.class);
        // firstSeat returns three strings read from the seat map, which are passed to setSeat in
        // the same order.
        String[] seat = firstSeat(map);
        // The WebView calls the bridge on its own thread.
        Thread page = new Thread(() -> ((PreferSeatTicketingActivity.SeatJsBridge) bridge(map)).setSeat(seat[0], seat[1], seat[2]));
        // join makes sure setSeat has returned before waiting; the outcome then shows either as
        // the seat map finishing or as a dialog.
        page.start();
        page.join();
        waitFor(() -> map.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        // Only on success are results passed upward: the seat map's code to the room list, the
        // room list's to the library chooser, and the chooser's to the preferred-seat screen, so
        // that screen reloads its slots.
        if (map.isFinishing()) {
            shadowOf(rooms).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), null);
            shadowOf(choose).receiveResult(toChoose, shadowOf(rooms).getResultCode(), null);
            shadowOf(prefer).receiveResult(toChoose, shadowOf(choose).getResultCode(), null);
        }
        // Returned so a caller can check whether the seat map stayed open after a refusal.
        return map;
    }

    @Test
    public void preferredSeatsAreRemovedAndAdded() throws Exception {
        openPreferSeats();
        assertEquals("제1열람실 12번", seatText(R.id.tv_seat_1));
        assertEquals("제2열람실 5번", seatText(R.id.tv_seat_2));
        // Removing the first of two seats shifts the second up into slot 1 and hides the second
        // remove button.
        prefer.findViewById(R.id.btn_remove_1).performClick();
        waitFor(() -> !shown(R.id.btn_remove_2));
        assertEquals("제2열람실 5번", seatText(R.id.tv_seat_1));
        // With one seat left, the new seat fills slot 2.
        addSeat(R.id.rl_library_law);
        waitFor(() -> shown(R.id.btn_remove_2));
        assertEquals("법학열람실 1번", seatText(R.id.tv_seat_2));
    }

    @Test
    public void aFourthPreferredSeatIsRefused() throws Exception {
        openPreferSeats();
        // A third seat is added elsewhere while this screen still offers the third slot.
        post("/insertMySelSeat.php", "userID=32150001&roomNo=11&seatNo=2&crud=I");
        // The extra seat posted above makes three, so this add is refused with a dialog and
        // addSeat passes no results back.
        PreferSeatTicketingActivity map = addSeat(R.id.rl_library_yulgok_f1);
        assertEquals("선호좌석은 최대 3개까지 등록할 수 있습니다.", confirm());
        // The seat map stays open after the refusal.
        assertFalse(map.isFinishing());
    }

    @Test
    public void helpTopicShowsTheServersImages() {
        setting.findViewById(R.id.tv_help).performClick();
        HelpActivity help = follow(setting, HelpActivity.class);
        ((ListView) help.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        HelpDetailActivity detail = follow(help, HelpDetailActivity.class);
        LinearLayout images = (LinearLayout) detail.findViewById(R.id.help_image_layout);
        // Two images are expected, and the second having a drawable shows that the last one has
        // finished loading.
        waitFor(() -> images.getChildCount() == 2 && ((ImageView) images.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void noticesComeFromTheServer() throws Exception {
        setting.findViewById(R.id.tv_notice).performClick();
        NoticeActivity notice = follow(setting, NoticeActivity.class);
        String url = shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl();
        // The notice URL is built from the library.notice system property, so the test depends on
        // that property being set.
        assertEquals(System.getProperty("library.notice") + "/bbs/list/1", url);
        // Fetches the same URL directly and checks that the served page contains a known notice
        // title.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("열람실 운영시간 변경 안내"));
    }
}
