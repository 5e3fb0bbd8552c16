/*
 * Lists the books the user has saved, page by page, and lets the user delete them. onCreate
 * requests the first page at once, and each successful "/myBookList.php" reply appends its items
 * and advances page. A delete from the adapter's listener sends deleteMyBook; a success reply
 * tagged "/regMyBook.php" resets page to 1 and reloads, which clears the old rows. Tapping a row
 * opens BookDetailActivity with the same extras keys BookSearchActivity uses.
 */
package mmm.slpck.dankook.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.MyBookListResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.PagedListActivity;
import mmm.slpck.dankook.util.AppUtils;

public class MyBookActivity extends PagedListActivity implements ApiCallback, MyBookAdapter.MyBookListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_book);

        // ui binding
        ListView listView = (ListView)findViewById(R.id.list_view);

        View emptyView = findViewById(R.id.v_empty);
        setProgressView(emptyView);

        // ui setting

        attachFooter(listView);
        attachPagingListener(listView);
        bindAdapter(listView, new MyBookAdapter(this, this));

        // api listener
        LibrarySeatApi.getInstance().addListener(this);

        // The first page is requested right away. loadPage fetches the current page.
        showLoading();

        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(actionBar != null)
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.my_book_list);
    }

    @Override
    protected void loadPage() {
        // Sends the current page; onResponse advances it only after a page that has items.
        LibrarySeatApi.getInstance().getMyBooks(page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter directly; this list has no header row, so the position matches
        // the adapter index.
        MyBookListResponse.MyBookItem item = (MyBookListResponse.MyBookItem)adapter.getItem(position);

        if(item != null){
            Bundle bundle = new Bundle();

            bundle.putString("bookTitle", item.getTitle());
            bundle.putString("author", item.getAuthor());
            bundle.putString("publisher", item.getPublisher());
            // The id is concatenated with "" so BookDetailActivity gets it as the string extra it
            // reads.
            bundle.putString("bookId", item.getBookId()+"");
            bundle.putString("position", "position");
            bundle.putString("callNumber", "CallNumber()");

            startActivityWithExtras(BookDetailActivity.class, bundle);
        }
    }

    @Override
    public void onError(String sessionId, VolleyError error) {
        if(isFinishing())
            return;

        if ("/myBookList.php".equals(sessionId) ||
                "/regMyBook.php".equals(sessionId)) {
            showMessageRes(R.string.error_connect_network);

            // Only list errors change the empty view: a failure on page 1 shows it, and a failure
            // on a later page keeps the loaded rows.
            if ("/myBookList.php".equals(sessionId)) {
                setProgressVisible(page == 1);
            }
            hideLoading();
            setFooterVisible(false);
        }
    }

    @Override
    public void onResponse(String sessionId, String response) {
        if(isFinishing())
            return;

        if ("/myBookList.php".equals(sessionId)) {
            MyBookListResponse bookListResponse = ResponseParser.parseResponse(sessionId, response, MyBookListResponse.class);

            if ("0".equals(bookListResponse.getResultCode())) {
                // AppUtils.toInt turns the count string into the int used for paging.
                totalCount = AppUtils.toInt(bookListResponse.getTotalCount());
                List<MyBookListResponse.MyBookItem> items = bookListResponse.getBookList();
                // Page 1 clears the old rows first, so reloading after a delete replaces the list
                // instead of appending to it, even when it is empty.
                if (page == 1) {
                    adapter.clear();
                }
                if (items != null && !items.isEmpty()) {
                    adapter.addItems(items);

                    page++;
                }
            } else {
                showMessageRes(R.string.error_connect_network);
            }
            // If page is still 1 here, no items arrived and the empty view shows; for example,
            // after the last book is deleted the reload returns nothing and the empty view
            // appears.
            setProgressVisible(page == 1);
            hideLoading();
            setFooterVisible(false);
        }
        else if ("/regMyBook.php".equals(sessionId)) {
            BaseResponse baseResponse = ResponseParser.parseResponse(sessionId, response, BaseResponse.class);

            if ("0".equals(baseResponse.getResultCode())) {
                showToast(R.string.delete_complete);
                // After a successful delete, the list reloads from page 1, which clears the
                // adapter.
                page = 1;
                showLoading();
                loadPage();
            } else {
                // A failed delete does not reload the list, so the row stays.
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        }
    }
    @Override
    public void onDelete(String bookId) {
        // The loading indicator stays up until the reply; onResponse reloads the list on success.
        showLoading();

        LibrarySeatApi.getInstance().deleteMyBook(bookId);
    }
}
