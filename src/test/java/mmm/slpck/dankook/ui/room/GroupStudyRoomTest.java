/*
 * Covers group study room booking and provides the shared Robolectric helpers that CarrelTest
 * imports statically. The helpers handle starting activities, popping the next started intent,
 * picking a schedule day, finding a slot cell by time and column, and walking the reserve dialogs.
 * The tests go from home to a confirmed booking, cover paging beyond four room columns, and check
 * that booking lengths are capped by the next reservation or a missing slot. They also check that
 * server refusals appear word for word while the form stays open.
 */
package mmm.slpck.dankook.ui.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.norlelor.model.CarrelScheduleResponse.RoomTimeItem;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.common.Constants;
import mmm.slpck.dankook.ui.main.MainActivity;
import mmm.slpck.dankook.ui.room.chooselibrary.ChooseLibraryActivity;
import norlelor.ui.common.TabPagerAdapter;
import norlelor.ui.myseat.MySeatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupStudyRoomTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so views and first requests are
     * ready when it returns.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Pops the next started activity and asserts its class. Unlike PushTest's version, it does not
     * wait, so the intent must already be started.
     */
    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Returns the date that many days from now as yyyyMMdd; for example, plus 1 gives tomorrow's
     * date, the form the reserve screens take as reserveDate.
     */
    static String day(int plus) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + plus * DateUtils.DAY_IN_MILLIS));
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /** Waits for the schedule, then picks the day and waits for its rows. */
    static void pickDay(Activity a, int day) {
        // The first load and every reload must finish first, or the click would go to a list that
        // is still empty.
        ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        // The first item is kept by reference: after the day is clicked, the list counts as
        // reloaded only when its first item is a different object.
        Object first = lv.getAdapter().getItem(0);
        ((ViewGroup) a.findViewById(R.id.ll_parent_day)).getChildAt(day).performClick();
        waitFor(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) != first);
    }

    /** The status cell of the column (on the page shown) at the time (HHmm). */
    static TextView cell(Activity a, String time, int column) {
        ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (time.equals(((RoomTimeItem) lv.getAdapter().getItem(i)).getTime())) {
                ViewGroup cells = (ViewGroup) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ll_parent_status);
                // Status cells are at even child indexes, so column 1 becomes child 2; odd
                // children are skipped.
                return (TextView) cells.getChildAt(column * 2).findViewById(R.id.tv_status);
            }
        }
        // If no row has that time, the test fails here with the time it asked for.
        throw new AssertionError("no slot " + time);
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the work posted by the click before the caller looks at the next dialog.
        idleFor(0);
    }

    /** Presses apply, confirms the would-you-reserve question and returns the server's answer. */
    static String apply(Activity a) {
        a.findViewById(R.id.btn_reserve_apply).performClick();
        // Every apply first asks whether to reserve; it must be this question, not a validation
        // prompt.
        assertEquals(a.getString(R.string.would_you_reserve), message());
        confirm();
        // The server's answer replaces the question as the latest dialog, so this waits until the
        // message changes.
        waitFor(() -> !message().equals(a.getString(R.string.would_you_reserve)));
        return message();
    }

    static void companion(Activity a, String id, String name) {
        // Child 1 is the companion row; the booking user is taken as the first person, and the
        // server requires at least two.
        View row = ((ViewGroup) a.findViewById(R.id.ll_parent_user_id)).getChildAt(1);
        ((EditText) row.findViewById(R.id.et_user_id)).setText(id);
        ((EditText) row.findViewById(R.id.et_user_name)).setText(name);
    }

    @Test
    public void reservesAGroupStudyRoomFromTheHomeScreen() {
        MainActivity main = start(MainActivity.class, signIn("32150001", "pass1234"));
        main.findViewById(R.id.ll_group_study_room).performClick();
        Intent toChoose = next(main, ChooseLibraryActivity.class);
        // libGB "G" makes the library chooser lead to group rooms rather than reading rooms.
        assertEquals("G", toChoose.getStringExtra("libGB"));
        ChooseLibraryActivity choose = start(ChooseLibraryActivity.class, toChoose);
        choose.findViewById(R.id.rl_library_dwaegae).performClick();
        GroupRoomActivity rooms = start(GroupRoomActivity.class, next(choose, GroupRoomActivity.class));
        // The chosen library lists two groups of rooms; the first opens its schedule.
        waitFor(() -> list(rooms).getAdapter().getCount() == 2);
        list(rooms).performItemClick(null, 0, 0);

        Intent toSchedule = next(rooms, GroupScheduleActivity.class);
        GroupScheduleActivity schedule = start(GroupScheduleActivity.class, toSchedule);
        pickDay(schedule, 1);
        // Column 1 on the first page is room 102, as the My Seat card below shows.
        cell(schedule, "1000", 1).performClick();
        Intent toReserve = next(schedule, GroupReserveActivity.class);
        GroupReserveActivity reserve = start(GroupReserveActivity.class, toReserve);
        companion(reserve, "32150003", "최서연");
        reserve.findViewById(R.id.btn_hour1).performClick();
        assertTrue(apply(reserve).endsWith("예약되었습니다."));
        // Closes the success dialog, which finishes the form with RESULT_OK.
        confirm();
        assertTrue(reserve.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reserve).getResultCode());
        // Results are passed up by hand: a finished schedule passes RESULT_OK to the room list,
        // which then opens My Seat.
        shadowOf(schedule).receiveResult(toReserve, Activity.RESULT_OK, null);
        assertTrue(schedule.isFinishing());
        shadowOf(rooms).receiveResult(toSchedule, Activity.RESULT_OK, null);
        MySeatActivity seat = start(MySeatActivity.class, next(rooms, MySeatActivity.class));
        TabPagerAdapter cards = (TabPagerAdapter) ((ViewPager) seat.findViewById(R.id.card_pager)).getAdapter();
        waitFor(() -> cards.getCount() == 1);
        assertEquals("102호", ((TextView) cards.getItem(0).getView().findViewById(R.id.tv_room_no)).getText().toString());

        GroupScheduleActivity again = start(GroupScheduleActivity.class, toSchedule);
        pickDay(again, 1);
        // The one-hour booking from 10:00 covers the 10:30 slot, which becomes disabled, while
        // 11:00 is still reservable.
        assertEquals("예약중", cell(again, "1030", 1).getText().toString());
        assertFalse(cell(again, "1030", 1).isEnabled());
        assertEquals("예약가능", cell(again, "1100", 1).getText().toString());
    }

    @Test
    public void roomsPastFourColumnsArePaged() {
        GroupScheduleActivity a = start(GroupScheduleActivity.class, intent(GroupScheduleActivity.class)
                .putExtra(Constants.KEY_GROUP_ID, "401,402,403,404,405").putExtra("seatCnt", "2"));
        View back = a.findViewById(R.id.btn_back), forward = a.findViewById(R.id.btn_next);
        // Next is enabled only once the schedule has loaded and there is a page beyond the first.
        waitFor(() -> forward.isEnabled());
        assertFalse(back.isEnabled());
        forward.performClick();
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        ViewGroup titles = (ViewGroup) a.findViewById(R.id.ll_parent_room_title);
        assertEquals("405호", ((TextView) titles.getChildAt(0).findViewById(R.id.tv_room_no)).getText().toString());
        // Unused columns on the last page are hidden, not removed, so the layout keeps its width.
        assertEquals(View.INVISIBLE, titles.getChildAt(2).findViewById(R.id.rl_room_no).getVisibility());
        cell(a, "2100", 0).performClick();
        Intent r = next(a, GroupReserveActivity.class);
        assertEquals("405", r.getStringExtra("roomNo"));
        assertEquals("405호", r.getStringExtra("titleRoomNo"));
        // A full hour is offered because the 21:30 row still has this room's slot.
        assertEquals(60, r.getIntExtra("reservableMinute", 0));
        assertEquals(2, r.getIntExtra("key_group_id", 0));
        // A later row without a slot for the column ends the reservable time there.
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            RoomTimeItem item = (RoomTimeItem) list(a).getAdapter().getItem(i);
            // Index 4 is the fifth room's slot, 405; removing it from the 21:30 row limits a 21:00
            // start to one half-hour.
            if ("2130".equals(item.getTime())) item.getSlots().remove(4);
        }
        cell(a, "2100", 0).performClick();
        assertEquals(30, next(a, GroupReserveActivity.class).getIntExtra("reservableMinute", 0));
    }

    @Test
    public void lengthsStopAtTheNextReservationAndOneMustBeChosen() {
        signIn("32150001", "pass1234");
        GroupScheduleActivity a = start(GroupScheduleActivity.class, intent(GroupScheduleActivity.class)
                .putExtra(Constants.KEY_GROUP_ID, "101,102,103").putExtra("seatCnt", "2"));
        // Column 0 is room 101, which has a booking at 14:00, so a 13:00 start allows at most one
        // hour.
        cell(a, "1300", 0).performClick();
        GroupReserveActivity form = start(GroupReserveActivity.class, next(a, GroupReserveActivity.class));
        assertTrue(form.findViewById(R.id.btn_hour1).isEnabled());
        assertFalse(form.findViewById(R.id.btn_hour1_min30).isEnabled());
        form.findViewById(R.id.btn_reserve_apply).performClick();
        assertEquals(form.getString(R.string.please_select_use_time), message());
        form.findViewById(R.id.btn_hour1).performClick();
        // The confirm line shows the end time worked out from 13:00 plus one hour.
        assertTrue(((TextView) form.findViewById(R.id.tv_reserve_confirm)).getText().toString().endsWith("~ 14:00"));
    }

    @Test
    public void refusalsShowTheServersMessageAndKeepTheForm() {
        signIn("32150001", "pass1234");
        // Each row holds room, start time, companion id, companion name and the server's exact
        // refusal: an overlap, a wrong name, a missing companion (as both fields empty or only the
        // name empty), or a companion with a clashing booking.
        String[][] cases = {
                {"101", "1400", "32150003", "최서연", "이미 예약된 시간입니다."},
                {"102", "1000", "32150003", "최서영", "이용자 정보가 일치하지 않습니다. (32150003)"},
                {"102", "1000", "", "", "이용 인원은 최소 2명입니다."},
                {"102", "1000", "32150003", "", "이용 인원은 최소 2명입니다."},
                {"102", "1500", "32150002", "이도윤", "32150002 님은 같은 시간에 다른 스터디룸 예약이 있습니다."},
        };
        for (String[] c : cases) {
            GroupReserveActivity form = start(GroupReserveActivity.class, intent(GroupReserveActivity.class)
                    .putExtra("titleDate", "2030-1-2 10:00:00").putExtra("reserveDate", day(0)).putExtra("roomNo", c[0])
                    .putExtra("startTime", c[1]).putExtra("reservableMinute", 60).putExtra("key_group_id", 2));
            companion(form, c[2], c[3]);
            form.findViewById(R.id.btn_hour1).performClick();
            assertEquals(c[4], apply(form));
            assertFalse(form.isFinishing());
            form.finish();
        }
    }
}
