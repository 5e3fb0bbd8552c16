/*
 * Exercises lending a book by barcode. A scan is simulated by clicking the loan button, checking
 * that it starts the barcode screen for a result, and feeding back a result intent that carries
 * the code. The server's replies then drive a chain of dialogs: a confirmation and a completion,
 * or a refusal. The tests wait for each dialog by its message text. The static helpers
 * fromHomeTile and dialogSaying are also used by the NFC loan and study tests.
 */
package mmm.slpck.dankook.ui.loan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BookLoanActivityTest extends AppTestBase {

    /** Logs the user in, starts the home screen and taps the tile; returns the screen it starts. */
    public static Intent fromHomeTile(String userId, int tile) {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId(userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tile).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits until the latest dialog shows text and returns it. */
    public static AlertDialog dialogSaying(String text) {
        // All three conditions are needed: a dialog may exist but already be dismissed, or be the
        // previous step's dialog still showing its own message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void scan(BookLoanActivity a, String code) {
        a.findViewById(R.id.btn_book_loan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BookBarcodeActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // RESULT_OK with the code under Intents.Scan.RESULT is how the ZXing scanner reports a
        // result, so the activity handles this as a real scan.
        shadowOf(a).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
    }

    @Test
    public void homeTileScansABarcodeAndLendsTheBookOnce() {
        Intent next = fromHomeTile("32150001", R.id.ll_book_loan);
        assertEquals(BookLoanActivity.class.getName(), next.getComponent().getClassName());
        BookLoanActivity a = Robolectric.buildActivity(BookLoanActivity.class, next).setup().get();
        scan(a, "EM0000101");
        dialogSaying("'자바 프로그래밍 입문' 도서를 대출하시겠습니까?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogSaying("대출이 완료되었습니다.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the screen to finish marks the end of the first loan before a second screen
        // tries the same book.
        waitFor(a::isFinishing);

        // A fresh screen scanning the same code shows the server kept the first loan, since it now
        // answers with the already-lent message.
        BookLoanActivity again = Robolectric.buildActivity(BookLoanActivity.class).setup().get();
        scan(again, "EM0000101");
        dialogSaying("이미 대출중인 도서입니다.");
    }

    @Test
    public void refusalsShowTheServersMessage() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("32150002");
        BookLoanActivity a = Robolectric.buildActivity(BookLoanActivity.class).setup().get();
        // An unknown code gets the server's refusal at once, with no confirmation step.
        scan(a, "NOPE");
        dialogSaying("등록되지 않은 도서입니다.");
        scan(a, "EM0000601");
        dialogSaying("'자바 웹 개발 실무' 도서를 대출하시겠습니까?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogSaying("연체중인 도서가 있어 대출할 수 없습니다.");
        // A reply that is not JSON, such as an error page, takes the loading off all the same.
        scan(a, "EM0000601");
        // Calling onResponse directly with an HTML body hands the book info path a reply it cannot
        // parse; the check is that the loading state still ends.
        a.onResponse("/GetBookInfo.asp", "<html>error</html>");
        assertFalse(loading());
    }
}
