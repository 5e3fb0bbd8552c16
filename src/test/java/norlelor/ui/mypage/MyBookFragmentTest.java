/*
 * Covers the loan list on the my-study screen: current loans, renewing a loan through a confirm
 * dialog, opening a review from a row, and the history view filtered by year. Expected dates are
 * computed from today, so the checks hold on any day the test runs. firstRow waits for the list to
 * settle before reading a row, and renew clicks the first row's extend button, confirms, then
 * waits for the resulting message.
 */
package norlelor.ui.mypage;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.mypage.study.MyStudyActivity;
import mmm.slpck.dankook.ui.search.ReviewWriteActivity;

import static mmm.slpck.dankook.ui.loan.BookLoanActivityTest.dialogSaying;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyBookFragmentTest extends AppTestBase {
    private MyStudyActivity page;
    private RecyclerView list;

    private void openMyPage() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("32150001");
        // The user is set before setup so the screen loads this user's loans.
        page = Robolectric.buildActivity(MyStudyActivity.class).setup().get();
        list = page.findViewById(R.id.my_book_list_recycler);
    }

    /** Waits until the list shows rows rows and returns the text of view id in the first row. */
    private String firstRow(int rows, int id) {
        // Idling inside the condition lets queued main-thread work run; both the adapter count and
        // the laid-out child count must reach rows, so the row read afterwards is bound.
        waitFor(() -> {
            idleFor(20);
            return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
        });
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void renew(String message) {
        list.getChildAt(0).findViewById(R.id.btn_book_loan_ext).performClick();
        // dialogSaying, from BookLoanActivityTest, returns the dialog that shows the given text;
        // its positive button confirms the extension.
        dialogSaying(page.getString(R.string.would_you_extension)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogSaying(message);
    }

    @Test
    public void myPageListsLoansRenewsOneAndOpensItsReview() {
        openMyPage();
        assertEquals("자바 프로그래밍 입문", firstRow(1, R.id.tv_title));
        waitFor(() -> text(R.id.tv_my_loan_num).equals("1권"));
        // The current loan is due 11 days from today.
        assertEquals(LocalDate.now().plusDays(11).toString(), firstRow(1, R.id.tv_descr));

        // A renewal moves the due date to 18 days from today, seven days past the first due date.
        LocalDate due = LocalDate.now().plusDays(18);
        renew("반납예정일이 " + due + "(으)로 연장되었습니다.");
        waitFor(() -> firstRow(1, R.id.tv_descr).equals(due.toString()));

        list.getChildAt(0).findViewById(R.id.ll_review).performClick();
        Intent review = shadowOf(page).getNextStartedActivity();
        assertEquals(ReviewWriteActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1001", review.getStringExtra("key_review_id"));
        assertEquals("value_write_review", review.getStringExtra("key_write_type"));
    }

    @Test
    public void aLoanIsRenewedOnlyOnce() {
        openMyPage();
        String due = LocalDate.now().plusDays(18).toString();
        firstRow(1, R.id.tv_title);
        renew("반납예정일이 " + due + "(으)로 연장되었습니다.");
        waitFor(() -> firstRow(1, R.id.tv_descr).equals(due));
        // A second renewal is refused, and the due date stays at the renewed value.
        renew("연장 가능 횟수(1회)를 모두 사용했습니다.");
        assertEquals(due, firstRow(1, R.id.tv_descr));
    }

    @Test
    public void historyTabShowsTheLoansOfTheChosenYear() {
        openMyPage();
        firstRow(1, R.id.tv_title);
        page.findViewById(R.id.rl_book_loan_history_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        page.findViewById(R.id.group_year).performClick();
        ViewGroup custom = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
        ListView years = (ListView) custom.getChildAt(0);
        // The history loan is 387 days old, so its year is taken with a 400-day margin; offset is
        // the number of years back from the current year and is used as the row index, e.g. the
        // previous year gives row 1.
        int year = LocalDate.now().minusDays(400).getYear(), offset = LocalDate.now().getYear() - year;
        years.performItemClick(null, offset, offset);
        assertEquals(year + "년", text(R.id.tv_year));
        assertEquals("현대 소설 읽기", firstRow(1, R.id.tv_title));
        // The status box of a returned loan reads 반납.
        assertEquals("반납", firstRow(1, R.id.tv_loan_day_box));
        assertEquals(LocalDate.now().minusDays(387).toString(), firstRow(1, R.id.tv_descr));
        assertEquals("1권", text(R.id.tv_total_loan_num));
    }
}
