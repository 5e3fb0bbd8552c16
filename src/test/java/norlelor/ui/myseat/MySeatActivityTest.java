/*
 * Tests the my-seat screen, which shows a card pager with one card per holding (seat, study room,
 * carrel, locker, or a single empty card) plus history tabs, against seeded users: 32150002 holds
 * one of each kind, 32150001 holds none, and 32150004 has a carrel in use. open logs a user in and
 * builds the screen, waiting until the card pager has cards; tap pages to a card before clicking
 * one of its buttons, and confirm, awaitMessage and extendBy drive the dialogs that follow.
 * Requests made outside the screen go through send, which waits on a temporary listener on the
 * shared LibrarySeatApi. Results are checked through the dialog message and the card list from
 * kinds.
 */
package norlelor.ui.myseat;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;
import norlelor.ibeacon.BeaconServiceTest;
import norlelor.ui.common.TabPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MySeatActivityTest extends AppTestBase {
    /**
     * The shared api instance, used by send and by the setup requests.
     */
    private final LibrarySeatApi api = LibrarySeatApi.getInstance();
    /**
     * Kept so a test can recreate the same activity.
     */
    private ActivityController<MySeatActivity> screen;
    private MySeatActivity activity;

    private static void login(String user) {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId(user);
    }

    private void open(String user) {
        login(user);
        show(new Intent(RuntimeEnvironment.getApplication(), MySeatActivity.class));
    }

    private void show(Intent intent) {
        screen = Robolectric.buildActivity(MySeatActivity.class, intent).setup();
        activity = screen.get();
        // Cards are added only once holdings have loaded; waiting for at least one keeps tests
        // from reading an empty pager.
        waitFor(() -> cards().getCount() > 0);
    }

    private ViewPager pager(int id) {
        return (ViewPager) activity.findViewById(id);
    }

    private TabPagerAdapter cards() {
        return (TabPagerAdapter) pager(R.id.card_pager).getAdapter();
    }

    /** The card kinds in pager order, e.g. "Seat Group Carrel Locker". */
    private String kinds() {
        String s = "";
        // Strips the CardFragment suffix from each fragment's class name, so a class named like
        // SeatCardFragment reads Seat.
        for (Fragment f : cards().getFragments()) s += " " + f.getClass().getSimpleName().replace("CardFragment", "");
        return s.trim();
    }

    private String arg(int card, String key) {
        // Card arguments carry values such as contCnt and sRoomUseEtm; tests wait on them to see a
        // card refreshed after an action.
        return cards().getItem(card).getArguments().getString(key);
    }

    private String text(int card, int id) {
        return ((TextView) cards().getItem(card).getView().findViewById(id)).getText().toString();
    }

    private void tap(int card, int id) {
        // Paging to the card and idling the main looper first lets the pager attach that card's
        // view, so getView returns it.
        pager(R.id.card_pager).setCurrentItem(card);
        shadowOf(Looper.getMainLooper()).idle();
        cards().getItem(card).getView().findViewById(id).performClick();
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown; String.valueOf turns a non-String message,
        // such as styled text, into comparable text.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Checks the question of the dialog showing and answers it with confirm. */
    private static void confirm(String question) {
        assertEquals(question, message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void awaitMessage(String text) {
        waitFor(() -> text.equals(message()));
    }

    /** Picks a row of the extension dialog showing and presses 연장. */
    private static void extendBy(int row) {
        // The extension choice is a support-library AlertDialog, which ShadowAlertDialog does not
        // track, so it is taken as the latest dialog of any kind.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, row, row);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Sends a request as set-up and waits for its reply. */
    private static void send(String tag, Runnable request) {
        // Only a callback with the matching tag sets the flag, so replies to other requests do not
        // end the wait; an error counts as a reply too.
        boolean[] done = new boolean[1];
        ApiCallback callback = new ApiCallback() {
            public void onError(String t, VolleyError error) { done[0] |= tag.equals(t); }
            public void onResponse(String t, String response) { done[0] |= tag.equals(t); }
        };
        // The listener is added before the request runs, so a fast reply is not missed, and
        // removed afterwards, so it does not outlive this call.
        LibrarySeatApi.getInstance().addListener(callback);
        request.run();
        waitFor(() -> done[0]);
        LibrarySeatApi.getInstance().removeListener(callback);
    }

    /** The history tab (0 R, 1 G, 2 C), selected, once it holds the given number of rows. */
    private RecyclerView history(int tab, int rows) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Asks the tab pager's adapter for the fragment at tab and reads its list from that
        // fragment's view.
        View page = ((Fragment) pager(R.id.tab_pager).getAdapter().instantiateItem(pager(R.id.tab_pager), tab)).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        // Waits on the adapter's data count, so the list is returned only once it holds exactly
        // rows entries.
        waitFor(() -> ((SeatHistoryAdapter) list.getAdapter()).getDataCount() == rows);
        return list;
    }

    private static SeatHistoryAdapter.HistoryViewHolder row(RecyclerView list, int i) {
        // Scrolling and idling binds the holder at position i; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return (SeatHistoryAdapter.HistoryViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void oneCardPerHoldingDotsFollowThePagesAndTheEmptyCardWithout() {
        login("32150002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_my_seat).performClick();
        // The screen is built from the intent the main screen started, as the app would open it.
        show(shadowOf(main).getNextStartedActivity());
        assertEquals("Seat Group Carrel Locker", kinds());
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.rl_navigation);
        // One navigation dot per card; paging to the third card selects its dot and not the first.
        assertEquals(4, dots.getChildCount());
        pager(R.id.card_pager).setCurrentItem(2);
        assertTrue(dots.getChildAt(2).findViewById(R.id.iv_navigation).isSelected());
        assertTrue(!dots.getChildAt(0).findViewById(R.id.iv_navigation).isSelected());
        assertEquals("101호", text(1, R.id.tv_room_no));
        assertEquals("104번", text(3, R.id.tv_seat_no));
        // Reopening as a user with no holdings gives a single Empty card and no dots.
        open("32150001");
        assertEquals("Empty", kinds());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.rl_navigation)).getChildCount());
    }

    @Test
    public void seatCardExtendsAndReturnsTheSeat() {
        open("32150002");
        assertEquals("제1열람실", text(0, R.id.tv_room_no));
        assertEquals("7번", text(0, R.id.tv_seat_no));
        tap(0, R.id.btn_seat_extension);
        confirm("좌석 이용 시간을 연장하시겠습니까?");
        // The extension shows both in the message and in the seat card's contCnt becoming 1.
        waitFor(() -> message().endsWith("까지 연장되었습니다.") && "1".equals(arg(0, "contCnt")));
        tap(0, R.id.btn_seat_return);
        confirm("반납하시겠습니까?");
        awaitMessage("제1열람실 7번 좌석이 반납되었습니다.");
        // After the return the seat card is gone and the other three remain in order.
        waitFor(() -> kinds().equals("Group Carrel Locker"));
    }

    @Test
    public void studyRoomCardExtendsRefusesAReturnBeforeCheckInAndCancels() {
        open("32150002");
        tap(1, R.id.btn_reservation_extension);
        // The second extension choice is picked; the message and the card's end time then read
        // 17:00.
        extendBy(1);
        awaitMessage("17:00까지 연장되었습니다.");
        waitFor(() -> "17:00".equals(arg(1, "sRoomUseEtm")));
        tap(1, R.id.btn_reservation_return);
        // Returning a study room before check-in is refused, and the card stays.
        confirm(activity.getString(R.string.would_you_reservation_return_1));
        awaitMessage("입실 확인 후 반납할 수 있습니다.");
        tap(1, R.id.btn_reservation_cancel_1);
        confirm(activity.getString(R.string.would_you_reservation_cancel_1));
        awaitMessage("예약이 취소되었습니다.");
        // Cancelling the reservation removes the Group card.
        waitFor(() -> kinds().equals("Seat Carrel Locker"));
    }

    @Test
    public void carrelCardCancelsAndInUseExtendsAndReturns() {
        open("32150002");
        tap(2, R.id.btn_reservation_cancel);
        confirm("캐럴 예약을 취소하시겠습니까?");
        awaitMessage("예약이 취소되었습니다.");
        waitFor(() -> kinds().equals("Seat Group Locker"));
        // 32150004's carrel, today from 09:00, is in use.
        open("32150004");
        // This user's only card is the carrel in use, at index 0.
        tap(0, R.id.btn_reservation_extension);
        extendBy(1);
        // Had the network failed, the screen says so and takes the loading off.
        activity.onError("/carrelCont.php", new NetworkError());
        // The error message and the loading state are checked at once; the real extension reply
        // still arrives and replaces that message.
        assertEquals(activity.getString(R.string.error_connect_network), message());
        assertFalse(loading());
        awaitMessage("12:00까지 연장되었습니다.");
        waitFor(() -> "12:00".equals(arg(0, "sRoomUseEtm")));
        tap(0, R.id.btn_reservation_return);
        confirm("반납하시겠습니까?");
        awaitMessage("반납되었습니다.");
        // Returning the only holding leaves the Empty card.
        waitFor(() -> kinds().equals("Empty"));
    }

    @Test
    public void lockerCardReturnsTheLocker() {
        open("32150002");
        tap(3, R.id.btn_repayment);
        confirm("반납하시겠습니까?");
        awaitMessage("104번 사물함이 반납되었습니다.");
        waitFor(() -> kinds().equals("Seat Group Carrel"));
    }

    @Test
    public void historyShowsRowsAndCancelsACarrelReservation() {
        String day = LocalDate.now().plusDays(1).toString();
        login("32150001");
        // The carrel is reserved for tomorrow as 32150001 before the screen opens; the date
        // becomes yyyyMMdd by removing the dashes from the ISO date.
        send("/reserveCarrel.php", () -> api.reserveCarrel("C301", day.replace("-", ""), "1000", "60"));
        open("32150001");
        // Tab 0 holds this user's two seat rows; the first is a past seat use, which shows no
        // cancel button.
        SeatHistoryAdapter.HistoryViewHolder r = row(history(0, 2), 0);
        assertEquals(LocalDate.now().minusDays(2).toString(), r.dateView.getText().toString());
        assertEquals("09:10~12:40", r.timeView.getText().toString());
        assertEquals("제1열람실", r.contents1View.getText().toString());
        assertEquals("12번", r.contents2View.getText().toString());
        assertEquals(View.GONE, r.cancelView.getVisibility());
        // The carrel tab holds only the reservation just made, dated tomorrow and offering cancel.
        r = row(history(2, 1), 0);
        assertEquals(day, r.dateView.getText().toString());
        assertEquals("301", r.contents1View.getText().toString());
        r.cancelView.performClick();
        confirm("캐럴 예약을 취소하시겠습니까?");
        awaitMessage("예약이 취소되었습니다.");
        // After cancelling, the tab holds two rows: the cancelled one, now marked 취소, first, and a
        // second with no cancel button.
        RecyclerView list = history(2, 2);
        assertEquals("취소", row(list, 0).contents2View.getText().toString());
        assertEquals(View.GONE, row(list, 1).cancelView.getVisibility());
    }

    @Test
    public void groupHistoryCancelAsksByRoleAndAMemberOnlyLeaves() {
        String day = LocalDate.now().plusDays(1).toString().replace("-", "");
        login("32150001");
        // A two-member study room for tomorrow is booked by 32150001 with 32150003 as the second
        // member.
        send("/reserveSroomNew.php", () -> api.reserveStudyRoom("32150001|32150003", "김하늘|최서연", day, "102", "1000", "120"));
        open("32150003");
        // The tabs the system restores on a recreated screen still cancel.
        activity = screen.recreate().get();
        row(history(1, 1), 0).cancelView.performClick();
        // The member is asked the second cancel question and is only taken off the reservation;
        // the booker is then asked the first and the whole reservation is cancelled.
        confirm(activity.getString(R.string.would_you_reservation_cancel_2));
        awaitMessage("예약에서 제외되었습니다.");
        open("32150001");
        row(history(1, 2), 0).cancelView.performClick();
        confirm(activity.getString(R.string.would_you_reservation_cancel_1));
        awaitMessage("예약이 취소되었습니다.");
    }

    @Test
    public void historyPagesOnAtTheEndOfTheList() throws Exception {
        login("32150001");
        // Each request waits for its reply before the next, so 50 assign-and-return pairs add 100
        // seat rows; with the two seeded rows that makes 102, a first page of 100 and two more on
        // the next page.
        for (int i = 0; i < 50; i++) {
            send("/assignSeat.php", () -> api.assignSeat("2", "1"));
            send("/returnSeat.php", () -> api.returnSeat("2", "1"));
        }
        open("32150001");
        RecyclerView list = history(0, 100);
        // Shown again, the tab reloads page 1; reaching the end meanwhile asks for no page twice.
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Switching away and back makes the tab reload page 1, while the scroll below reaches the
        // end of the list at the same time.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        list.scrollToPosition(99);
        // An explicit measure and layout at the list's current size applies the scroll, so the
        // end-of-list check runs.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        waitFor(() -> list.getAdapter().getItemCount() == 100);
        // The sleep and idle give a duplicate page request time to land; the data count must still
        // be 100.
        Thread.sleep(300);
        idleFor(0);
        assertEquals(100, ((SeatHistoryAdapter) list.getAdapter()).getDataCount());
        // Going back to the top and then to the end again asks for page 2, which adds the two
        // remaining rows.
        row(list, 0);
        list.scrollToPosition(99);
        waitFor(() -> ((SeatHistoryAdapter) list.getAdapter()).getDataCount() == 102);
        assertEquals("09:10~13:10", row(list, 101).timeView.getText().toString());
    }

    @Test
    public void confirmedAttendanceIsSentAfterTheBeaconCheckAndThenTheRoomReturns() {
        open("32150002");
        // The beacon service runs with the process at service importance, so a beacon
        // advertisement gets checked.
        BeaconServiceTest.startService(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        tap(1, R.id.btn_reservation_confirm);
        confirm("예약을 확정하시겠습니까?");
        // Attendance is confirmed only once the library beacon is seen; the card's status argument
        // then changes and its label reads 사용중.
        BeaconServiceTest.advertise(BeaconServiceTest.LIBRARY);
        awaitMessage("입실이 확인되었습니다.");
        waitFor(() -> "7".equals(arg(1, "sRoomStat")));
        assertEquals("사용중", text(1, R.id.tv_status));
        // Returning after check-in succeeds, unlike before it, and removes the Group card.
        tap(1, R.id.btn_reservation_return);
        confirm(activity.getString(R.string.would_you_reservation_return_1));
        awaitMessage("반납되었습니다.");
        waitFor(() -> kinds().equals("Seat Carrel Locker"));
    }
}
