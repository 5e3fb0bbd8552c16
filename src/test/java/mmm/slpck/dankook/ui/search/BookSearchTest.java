/*
 * Drives the book search screens end to end under Robolectric: a user is logged in, the main
 * screen is started, the intent it fires is followed into the search screen, and a keyword is
 * typed and submitted. The static helpers set up activities, pop and check the next started
 * intent, force a window layout so list scrolling takes effect, and unwrap a header-wrapped
 * adapter to reach the real rows. Results arrive asynchronously, so each check on list contents or
 * visibility first waits for its condition to hold.
 */
package mmm.slpck.dankook.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BookSearchTest extends AppTestBase {

    /**
     * setup runs the activity through its full start lifecycle, so its views and any loading begun
     * on start exist before the caller touches them.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * getNextStartedActivity pops the queued intent, so this must follow the click that started it
     * and can be read only once; the class check fails the test if a different screen was opened.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void login(String userId) {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId(userId);
    }

    /**
     * Measures and lays out the whole window at a fixed 480 by 800 pixels, so a pending
     * setSelection on a list is applied and the rows near it are bound, as a real frame would do.
     */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
     * unwrapping returns the row adapter either way, so counts leave headers and footers out.
     */
    static Adapter rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the search screen right after the search click, before any result has arrived, so
     * callers must wait for the rows or the empty view.
     */
    static BookSearchActivity search(String keyword) {
        login("32150001");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_book_search).performClick();
        BookSearchActivity activity = start(BookSearchActivity.class, next(main, BookSearchActivity.class));
        ((TextView) activity.findViewById(R.id.et_search)).setText(keyword);
        activity.findViewById(R.id.btn_search).performClick();
        return activity;
    }

    @Test
    public void searchListsBooksWithCountAndLoadsNextPageOnScroll() {
        BookSearchActivity activity = search("프로그래밍");
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        SearchResultAdapter books = (SearchResultAdapter) rows(list);
        // The first page holds 20 rows while the header reports 21 matches, which leaves exactly
        // one row for the next page.
        waitFor(() -> books.getCount() > 0);
        assertEquals(20, books.getCount());
        assertEquals("검색 결과 21건", text(activity, R.id.tv_search_result));

        // Index 21 lies past the 20 loaded rows; with the forced layout the list reaches its end,
        // which should fetch the second page, whose single book lands at index 20.
        list.setSelection(21);
        layout(activity);
        waitFor(() -> books.getCount() == 21);
        assertEquals("함수형 프로그래밍", books.getItem(20).title);
    }

    @Test
    public void noMatchShowsNoSearchResult() {
        BookSearchActivity activity = search("없는책");
        View empty = activity.findViewById(R.id.v_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("'없는책'에 대한 검색 결과가 없습니다.", text(activity, R.id.tv_search_empty_msg));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_search_result).getVisibility());
        // No alert dialog is expected, because an empty result is shown inline in the empty view.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A reply that is not JSON, such as an error page, ends the search all the same.
        activity.findViewById(R.id.btn_search).performClick();
        // The search click first puts the screen back into loading; the non-JSON body is then
        // handed straight to the activity as the reply for the search request.
        activity.onResponse("http://catalog-library.example/pyxis-api/1/collections/1/search", "<html>error</html>");
        assertFalse(loading());
    }

    @Test
    public void myBooksListOpenAndDelete() {
        BookSearchActivity search = search("자바");
        search.findViewById(R.id.iv_my_book).performClick();
        MyBookActivity activity = start(MyBookActivity.class, next(search, MyBookActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Only one saved book is expected for this user; rows() unwraps any header adapter before
        // counting.
        waitFor(() -> rows(list).getCount() == 1);
        // The row is built straight from the adapter with no recycled view, so its title and
        // buttons can be read and clicked without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("알고리즘 문제 해결 전략", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // Clicking position 0 should start the detail screen with that book's id as a string
        // extra.
        list.performItemClick(row, 0, 0);
        Intent detail = next(activity, BookDetailActivity.class);
        assertEquals("1003", detail.getStringExtra("bookId"));

        // Deleting the only row should show a toast, then empty the list and reveal the empty
        // view.
        row.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "삭제되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        View empty = activity.findViewById(R.id.v_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).getCount());
    }
}
