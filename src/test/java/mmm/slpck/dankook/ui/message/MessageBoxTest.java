/*
 * Tests the message box opened from the home tile, which lists note kinds, then groups, then
 * notes, and is navigated by tapping rows and pressing back. The rows helper reads the list
 * adapter's items as strings, and tap waits for a matching row before clicking it. The write
 * helper goes through ReviewWriteActivity, then pauses and resumes the box. deleteConfirmed taps a
 * note and accepts the dialog. All helpers share the box controller, so open must run first.
 */
package mmm.slpck.dankook.ui.message;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;
import mmm.slpck.dankook.ui.search.ReviewWriteActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class MessageBoxTest extends AppTestBase {
    private ActivityController<MessageActivity> box;

    private List<String> rows() {
        ListAdapter adapter = ((ListView) box.get().findViewById(R.id.list_view)).getAdapter();
        List<String> rows = new ArrayList<>();
        // Items are turned into text with String.valueOf, so the checks depend on their toString
        // output, such as a note's text and writer joined by a newline.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    /** Taps the first row starting with text, once the list shows one. */
    private void tap(String text) {
        final int[] at = {-1};
        waitFor(() -> {
            // Scanning from the last row down and overwriting at[0] leaves the index of the first
            // match; rows() is rebuilt on each call, so the scan reads the adapter's current
            // items.
            for (int i = rows().size() - 1; i >= 0; i--) if (rows().get(i).startsWith(text)) at[0] = i;
            return at[0] >= 0;
        });
        ((ListView) box.get().findViewById(R.id.list_view)).performItemClick(null, at[0], 0);
    }

    private void open() {
        AppPrefs.getInstance(getApplication()).setUserId("32150001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_message).performClick();
        box = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Writes a note with the write button in ReviewWriteActivity, then returns to the box. */
    private void write(String text) {
        box.get().findViewById(R.id.tv_write).performClick();
        ReviewWriteActivity writer = Robolectric.buildActivity(ReviewWriteActivity.class, shadowOf(box.get()).getNextStartedActivity()).setup().get();
        ((EditText) writer.findViewById(R.id.et_review)).setText(text);
        writer.findViewById(R.id.tv_actionbar_right).performClick();
        waitFor(writer::isFinishing);
        // Pausing and resuming the box acts as the return from the writer, so the box can show the
        // new note.
        box.pause().resume();
    }

    private void deleteConfirmed(String text) {
        tap(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void groupsNotesWritingAndDeleting() {
        open();
        // The number in parentheses counts new group notes: 2 here, and 1 after one group's notes
        // have been opened.
        tap("그룹 메모 (새 메모 2)");
        tap("알고리즘 스터디");
        waitFor(() -> rows().toString().contains("이번 주 문제는 그래프 탐색입니다.\n이도윤"));

        write("토요일로 옮겨요.");
        deleteConfirmed("토요일로 옮겨요.");
        // Two rows remain once the new note is deleted, the same rows as before writing.
        waitFor(() -> rows().size() == 2 && !rows().toString().contains("토요일"));

        // Back to the groups, then the kinds: the group's notes were read, the other group's were not.
        box.get().onBackPressed();
        waitFor(() -> rows().equals(Arrays.asList("알고리즘 스터디", "법학 세미나")));
        box.get().onBackPressed();
        // Only the algorithm group's notes were opened, so one new note is still counted for the
        // other group.
        waitFor(() -> rows().contains("그룹 메모 (새 메모 1)"));
    }

    @Test
    public void ownMemosAreWrittenAndDeletedOnlyByTheirWriter() {
        open();
        tap("나의 메모 (1)");
        write("도서 반납하기");
        // The new memo is listed first, with the writer's name on the line under its text, ahead
        // of the existing one.
        waitFor(() -> rows().size() == 2 && rows().get(0).startsWith("도서 반납하기\n김하늘"));
        deleteConfirmed("도서 반납하기");
        waitFor(() -> rows().size() == 1);

        box.get().onBackPressed();
        tap("그룹 메모");
        tap("알고리즘 스터디");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap("이번 주 문제는");
        // Tapping another member's note must not open a delete dialog, so the latest dialog is
        // still the same object.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
