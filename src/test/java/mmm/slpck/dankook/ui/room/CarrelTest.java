/*
 * Exercises carrel (single-desk) reservations end to end, using the helpers from
 * GroupStudyRoomTest. The first test goes from home through the carrel list, schedule and reserve
 * form. It then passes RESULT_OK back up the chain, checking that each screen finishes and that My
 * Seat opens, and reopens the schedule to see the booked slots. The other tests cover paging,
 * limits on booking length, and the server's refusals.
 */
package mmm.slpck.dankook.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;
import mmm.slpck.dankook.ui.setting.HelpDetailActivity;
import norlelor.ui.myseat.MySeatActivity;

import static mmm.slpck.dankook.ui.room.GroupStudyRoomTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarrelTest extends AppTestBase {

    @Test
    public void reservesACarrelFromTheHomeScreen() {
        MainActivity main = start(MainActivity.class, signIn("32150001", "pass1234"));
        main.findViewById(R.id.ll_carrel).performClick();
        CarrelListActivity carrels = start(CarrelListActivity.class, next(main, CarrelListActivity.class));
        ListView lv = list(carrels);
        // The list holds three rows; the third (position 2) opens help rather than a schedule.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(null, 2, 2);
        // helpGB 6 selects the carrel help page.
        assertEquals(6, next(carrels, HelpDetailActivity.class).getIntExtra("helpGB", 0));
        lv.performItemClick(null, 0, 0);

        Intent toSchedule = next(carrels, CarrelScheduleActivity.class);
        CarrelScheduleActivity schedule = start(CarrelScheduleActivity.class, toSchedule);
        // Day index 1 is the second entry in the day strip; waiting for the rows to change ensures
        // the slots shown belong to that day.
        pickDay(schedule, 1);
        cell(schedule, "1000", 0).performClick();
        Intent toReserve = next(schedule, CarrelReserveActivity.class);
        assertEquals("1", toReserve.getStringExtra("key_group_id"));
        CarrelReserveActivity reserve = start(CarrelReserveActivity.class, toReserve);
        // btn_hour2 books two hours from 10:00, so the server's reply names 10:00~12:00.
        reserve.findViewById(R.id.btn_hour2).performClick();
        assertTrue(apply(reserve).endsWith("10:00~12:00 예약되었습니다."));
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(reserve).getResultCode());
        assertTrue(reserve.isFinishing());
        // receiveResult plays the result the reserve screen set; the schedule must finish when it
        // gets RESULT_OK.
        shadowOf(schedule).receiveResult(toReserve, Activity.RESULT_OK, null);
        assertTrue(schedule.isFinishing());
        shadowOf(carrels).receiveResult(toSchedule, Activity.RESULT_OK, null);
        next(carrels, MySeatActivity.class);

        CarrelScheduleActivity again = start(CarrelScheduleActivity.class, toSchedule);
        pickDay(again, 1);
        // Slots are half hours: the 10:00–12:00 booking covers the 11:30 slot but leaves 12:00
        // free.
        assertFalse(cell(again, "1130", 0).isEnabled());
        assertTrue(cell(again, "1200", 0).isEnabled());
    }

    @Test
    public void carrelsArePagedByThreeAndLengthsStopAtTheNextReservation() {
        signIn("32150001", "pass1234");
        // The schedule is opened straight with group id "1", bypassing the list.
        CarrelScheduleActivity a = start(CarrelScheduleActivity.class, intent(CarrelScheduleActivity.class).putExtra("key_group_id", "1"));
        pickDay(a, 1);
        cell(a, "0900", 1).performClick();
        Intent r = next(a, CarrelReserveActivity.class);
        assertEquals("C302", r.getStringExtra("roomNo"));
        CarrelReserveActivity form = start(CarrelReserveActivity.class, r);
        assertTrue(form.findViewById(R.id.btn_hour1).isEnabled());
        // Two hours from 09:00 would run into a later booking on C302, so only the one-hour length
        // is allowed.
        assertFalse(form.findViewById(R.id.btn_hour2).isEnabled());
        form.findViewById(R.id.btn_reserve_apply).performClick();
        // Pressing apply without choosing a length shows a prompt instead of the reserve question.
        assertEquals(form.getString(R.string.please_select_use_time), message());

        a.findViewById(R.id.btn_next).performClick();
        // Next is disabled after one step, so the second page is the last; its first column is
        // C304, which fits three carrels per page.
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
        cell(a, "0900", 0).performClick();
        r = next(a, CarrelReserveActivity.class);
        assertEquals("C304", r.getStringExtra("roomNo"));
        assertEquals("304", r.getStringExtra("titleRoomNo"));
    }

    @Test
    public void oneCarrelPerUserAndNoOverlap() {
        // Each row holds user id, password, carrel, start time and the exact refusal the server
        // returns: either a second carrel for the same user or an overlapping time.
        String[][] cases = {
                {"32150002", "pass5678", "C301", "0900", "이미 예약한 캐럴이 있습니다. (302)"},
                {"32150001", "pass1234", "C302", "1100", "이미 예약된 시간입니다."},
        };
        for (String[] c : cases) {
            signIn(c[0], c[1]);
            CarrelReserveActivity form = start(CarrelReserveActivity.class, intent(CarrelReserveActivity.class)
                    .putExtra("titleDate", "2030-1-2 10:00:00").putExtra("reserveDate", day(1)).putExtra("roomNo", c[2])
                    .putExtra("startTime", c[3]).putExtra("reservableMinute", 60));
            form.findViewById(R.id.btn_hour1).performClick();
            assertEquals(c[4], apply(form));
            // A refused reservation keeps the form open; it is finished by hand so the next case
            // starts with a new form.
            assertFalse(form.isFinishing());
            form.finish();
        }
    }
}
