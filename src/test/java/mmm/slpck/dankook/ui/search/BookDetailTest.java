/*
 * Tests the book detail screen and the screens it opens: copies and saving to My Books, a copy's
 * shelf location with its column drawing and QR position scan, and reviews. It reuses
 * BookSearchTest's helpers. Tab fragments attach asynchronously, so lists are found by polling.
 * Screens opened for a result are played by hand and their results passed back. Two tests draw
 * views into bitmaps with native graphics to check pixels.
 */
package mmm.slpck.dankook.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkError;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import app.norlelor.model.BookReviewListResponse;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;

import static mmm.slpck.dankook.ui.search.BookSearchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailTest extends AppTestBase {

    static BookDetailActivity detail(String bookId, boolean reviewTab) {
        // The review-tab flag chooses which tab shows first; the title extra is fixed because no
        // test checks it.
        Intent intent = new Intent().putExtra("bookId", bookId).putExtra("bookTitle", "제목").putExtra("key_review_tab", reviewTab);
        return start(BookDetailActivity.class, intent);
    }

    /** The list of the detail's tab fragment, once the fragment is there. */
    static ListView list(BookDetailActivity detail, Class<? extends Fragment> cls) {
        // A one-element array lets the lambda store the match. If several fragments match, the
        // last one wins, and a fragment counts only once its view exists.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (cls.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return (ListView) found[0].getView().findViewById(R.id.list_view);
    }

    static String url(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.libraryWebView)).getLastLoadedUrl();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    /** Plays the write screen that the detail started, then hands its result back. */
    static void write(BookDetailActivity detail, String text) {
        // The write screen was started for a result; taking its intent lets the same request come
        // back through receiveResult.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        ReviewWriteActivity write = start(ReviewWriteActivity.class, intent);
        ((TextView) write.findViewById(R.id.et_review)).setText(text);
        // The right action reads 완료 (done) here, for both a new review and an edit.
        assertEquals("완료", text(write, R.id.tv_actionbar_right));
        write.findViewById(R.id.tv_actionbar_right).performClick();
        // Saving is asynchronous; the screen finishes only after the server accepts, and only then
        // is its result code final.
        waitFor(write::isFinishing);
        shadowOf(detail).receiveResult(intent, shadowOf(write).getResultCode(), null);
    }

    static String review(ListView list, int i) {
        return ((BookReviewListResponse.BookReviewItem) rows(list).getItem(i)).getReviewText();
    }

    @Test
    public void detailFromSearchListsCopiesAndSavesToMyBooks() {
        BookSearchActivity search = search("홍길동");
        waitFor(() -> rows((ListView) search.findViewById(R.id.list_view)).getCount() == 2);
        ((ListView) search.findViewById(R.id.list_view)).performItemClick(null, 1, 0);
        BookDetailActivity detail = start(BookDetailActivity.class, next(search, BookDetailActivity.class));
        assertEquals("자바 프로그래밍 입문", text(detail, R.id.tv_title));
        assertTrue(text(detail, R.id.tv_descr).contains("홍길동"));
        ListView copies = list(detail, BookInfoFragment.class);
        waitFor(() -> rows(copies).getCount() == 2);
        View row = rows(copies).getView(0, null, copies);
        assertEquals("EM0000101", ((TextView) row.findViewById(R.id.tv_barcode)).getText().toString());
        // The first copy row shows its barcode and that it can be borrowed.
        assertEquals("대출가능", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        detail.findViewById(R.id.ll_my_reg).performClick();
        waitFor(() -> "내 서재에 담았습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown, so the waits below can poll safely.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void anUnknownBookShowsTheNetworkErrorAndSavingTwiceTheServersMessage() {
        login("32150001");
        // Book 9999 is unknown to the server; the copies list stays empty and the network error
        // dialog appears.
        BookDetailActivity unknown = detail("9999", false);
        ListView copies = list(unknown, BookInfoFragment.class);
        waitFor(() -> "네트워크 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.".equals(dialogText()));
        assertEquals(0, rows(copies).getCount());

        // This user has already saved book 1003, so the server refuses with the already-registered
        // message.
        BookDetailActivity detail = detail("1003", false);
        detail.findViewById(R.id.ll_my_reg).performClick();
        waitFor(() -> "이미 내 서재에 등록된 도서입니다.".equals(dialogText()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copyRowOpensItsLocationAndMyLocationScanReloadsTheMap() {
        login("32150001");
        BookDetailActivity detail = detail("1001", false);
        ListView copies = list(detail, BookInfoFragment.class);
        waitFor(() -> rows(copies).getCount() == 2);
        rows(copies).getView(1, null, copies).performClick();
        BookLocationActivity location = start(BookLocationActivity.class, next(detail, BookLocationActivity.class));
        assertEquals("EM0000102", text(location, R.id.tv_barcode));
        assertEquals("2층 자연과학자료실 서가 12", text(location, R.id.tv_location));
        assertEquals("대출중", text(location, R.id.tv_status));
        // The due date is expected eleven days from today, so the test does not depend on when it
        // runs.
        assertEquals(LocalDate.now().plusDays(11).toString(), text(location, R.id.tv_repayment_day));
        waitFor(() -> url(location) != null);
        assertEquals("2층 자연과학자료실 서가 12", text(location, R.id.locationInfo));
        assertEquals(View.VISIBLE, location.findViewById(R.id.btn_detail).getVisibility());
        // The map page is loaded with the copy's barcode as its only query parameter.
        assertTrue(url(location).endsWith("/bookLocationInfoMobile.php?barcodeNO=EM0000102"));
        // The detail draws the columns after the highlighted third (of seven) as those before it.
        location.findViewById(R.id.btn_detail).performClick();
        // Views have no size until laid out, and the bitmap needs the real width and height.
        layout(location);
        View columns = location.findViewById(R.id.libraryColumnView);
        Bitmap drawn = Bitmap.createBitmap(columns.getWidth(), columns.getHeight(), Bitmap.Config.ARGB_8888);
        columns.draw(new Canvas(drawn));
        // Pixels are sampled at one third and two thirds of the width, at half height; they must
        // be the same colour and not white.
        int second = drawn.getPixel(columns.getWidth() / 3, columns.getHeight() / 2);
        assertNotEquals(Color.WHITE, second);
        assertEquals(second, drawn.getPixel(columns.getWidth() * 2 / 3, columns.getHeight() / 2));
        // A second click toggles the column detail back off before the scan.
        location.findViewById(R.id.btn_detail).performClick();

        location.findViewById(R.id.btn_my_location).performClick();
        Intent scan = shadowOf(location).getNextStartedActivityForResult().intent;
        assertEquals(MyLocationActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(location).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-2F-01"));
        // Scanning a QR adds it to the map URL as myLocationQR, so the page reloads with the
        // position.
        waitFor(() -> url(location).endsWith("&myLocationQR=QR-2F-01"));

        location.findViewById(R.id.btn_detail_map).performClick();
        BookLocationDetailActivity map = start(BookLocationDetailActivity.class, next(location, BookLocationDetailActivity.class));
        assertTrue(url(map).endsWith("/bookLocationInfoMobile.php?barcodeNO=EM0000102&myLocationQR=QR-2F-01"));
    }

    @Test
    public void aQrOfAnotherFloorIsRefusedAndACopyWithoutColumnsHasNoDetail() {
        // This copy has no column data, so the detail toggle is not shown.
        BookLocationActivity location = start(BookLocationActivity.class, new Intent().putExtra("barcode", "EM0000501"));
        waitFor(() -> url(location) != null);
        assertEquals(View.INVISIBLE, location.findViewById(R.id.btn_detail).getVisibility());

        location.findViewById(R.id.btn_my_location).performClick();
        Intent scan = shadowOf(location).getNextStartedActivityForResult().intent;
        // Only the RESULT_OK result should reach the server; the cancelled one comes first to show
        // it triggers nothing.
        shadowOf(location).receiveResult(scan, Activity.RESULT_CANCELED, null); // a cancelled scan sends nothing
        shadowOf(location).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-2F-01"));
        // The server refuses a QR from another floor, and the detail map then gets an empty
        // myLocationQR.
        waitFor(() -> dialogText() != null && dialogText().startsWith("현재 위치를 확인할 수 없습니다."));
        location.findViewById(R.id.btn_detail_map).performClick();
        assertEquals("", next(location, BookLocationDetailActivity.class).getStringExtra("myLocationQR"));
        // A save the network fails says so and takes the loading off.
        shadowOf(location).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-2F-01"));
        // onError is called straight with a Volley NetworkError for the position-check path, so
        // the failure is simulated without a network.
        location.onError("/bookMyLocationCheck.php", new NetworkError());
        assertEquals(location.getString(R.string.error_connect_network), dialogText());
        assertFalse(loading());

        // An unknown barcode shows the empty view with the no-location text instead of a map.
        BookLocationActivity unknown = start(BookLocationActivity.class, new Intent().putExtra("barcode", "XX0000000"));
        waitFor(() -> unknown.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals("소장 위치 정보가 없습니다.", text(unknown, R.id.emptyTextView));
    }

    /** The list's first row, the header's write button, checked to be drawn as itself (not covered). */
    static View shownHeader(BookDetailActivity detail, ListView list) {
        layout(detail);
        // Draws the whole window into a 480 by 800 bitmap; the sampled point must lie inside it.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        detail.getWindow().getDecorView().draw(new Canvas(screen));
        View header = list.getChildAt(0);
        int[] at = new int[2];
        header.getLocationInWindow(at);
        // A pixel 4 px in from the header's left edge, at half its height, must be the header's
        // own #F2F2F2 background; any other colour means something covers it.
        assertEquals(Color.parseColor("#F2F2F2"), screen.getPixel(at[0] + 4, at[1] + header.getHeight() / 2));
        return header;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFirstReviewIsWrittenFromTheHeaderOnlyOwnAreEditedAndDeletingTheLastEmptiesTheList() {
        signIn("32150002", "pass5678");
        BookDetailActivity reviewed = detail("1001", true);
        ListView others = list(reviewed, ReviewListFragment.class);
        waitFor(() -> rows(others).getCount() == 2);
        // Only row 1 is this user's review, so only that row shows edit and delete.
        assertEquals(View.GONE, rows(others).getView(0, null, others).findViewById(R.id.ll_group_edit).getVisibility());
        assertEquals(View.VISIBLE, rows(others).getView(1, null, others).findViewById(R.id.ll_group_edit).getVisibility());
        // Closed so that its fragments do not match the lookup for the next detail.
        reviewed.finish();

        // Book 1006 has no reviews, so the empty view is shown and the header is the only way to
        // write one.
        BookDetailActivity detail = detail("1006", true);
        ListView list = list(detail, ReviewListFragment.class);
        View empty = ((View) list.getParent()).findViewById(R.id.v_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        shownHeader(detail, list).performClick();
        write(detail, "첫 서평");
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("첫 서평", review(list, 0));
        assertEquals(View.GONE, empty.getVisibility());

        rows(list).getView(0, null, list).findViewById(R.id.btn_review_edit).performClick();
        // Edit and delete each ask first; confirming goes ahead.
        confirm();
        write(detail, "고친 서평");
        waitFor(() -> "고친 서평".equals(review(list, 0)));

        rows(list).getView(0, null, list).findViewById(R.id.btn_review_delete).performClick();
        confirm();
        // Deleting the only review empties the list and brings the empty view back.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).getCount());
    }
}
