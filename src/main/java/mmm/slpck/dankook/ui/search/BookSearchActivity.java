/*
 * Searches the library catalog and shows the results in a paged list. search() stores the typed
 * query, resets to page 1 and clears the adapter before loadPage sends the query with the current
 * page; later pages go through the same loadPage hook with the advanced counter. Replies are
 * matched by the catalog search URL used as the session id, and each page that has items is
 * appended and advances page. The same counter decides the empty state: if it is still 1 after a
 * reply, nothing was found and the empty view shows the query. Tapping a row opens
 * BookDetailActivity.
 */
package mmm.slpck.dankook.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.reserve.model.ReserveDetailResponse;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.PagedListActivity;
import mmm.slpck.dankook.util.AppUtils;

public class BookSearchActivity extends PagedListActivity implements View.OnClickListener, ApiCallback {
    private EditText searchEdit;
    private TextView emptyMessageView;
    private TextView resultCountView;

    /**
     * The last submitted query; loadPage sends it for every page, so later pages keep this query
     * even if the edit text has changed since.
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);

        // ui binding
        ListView listView = (ListView) findViewById(R.id.list_view);

        View emptyView = findViewById(R.id.v_empty);
        setProgressView(emptyView);

        View headerView = addHeader(listView, R.layout.header_search_result);
        resultCountView = (TextView) headerView.findViewById(R.id.tv_search_result);

        View clearView = findViewById(R.id.btn_search_remove);
        searchEdit = (EditText) findViewById(R.id.et_search);
        emptyMessageView = (TextView) findViewById(R.id.tv_search_empty_msg);
        // listener binding
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.iv_my_book).setOnClickListener(this);
        clearView.setOnClickListener(this);

        setupTextWatcher(searchEdit, clearView);
        setupEditorAction(searchEdit);

        attachFooter(listView);
        attachPagingListener(listView);
        bindAdapter(listView, new SearchResultAdapter(this));

        searchEdit.requestFocus();
        // api
        LibrarySeatApi.getInstance().addListener(this);
    }
    private void setupTextWatcher(EditText queryEdit, final View clearView) {
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clearView != null) {
                    // The clear button is hidden exactly when the field is empty.
                    clearView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    private void setupEditorAction(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed (returns true); any other action
                // returns false so the default handling runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        search();
                        return true;
                }
                return false;
            }
        });
    }

    private void search(){
        searchEdit.clearFocus();

        Editable editable = searchEdit.getText();
        String query = editable.toString();

        // Blank input is ignored: "   " passes isEmpty but trims to length 0, so no request is
        // sent and the old results stay. A query that passes is stored untrimmed.
        if(TextUtils.isEmpty(query) || query.trim().length() <= 0)
            return;

        this.query = query;
        // Page 1 and an empty adapter make the next reply start a new list instead of appending to
        // the previous search.
        page = 1;
        adapter.clear();

        resultCountView.setVisibility(View.GONE);

        showLoading();
        // In this class, loadPage sends the search request for the stored query and the
        // current page.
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
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.book_search);
    }

    @Override
    protected void loadPage() {
        hideKeyboard();

        LibrarySeatApi.getInstance().searchBooks(query, page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();

        // parent.getItemAtPosition is used because the position counts the header row added in
        // onCreate.
        ReserveDetailResponse.ReserveDetail item = (ReserveDetailResponse.ReserveDetail) parent.getItemAtPosition(position);

        if(item != null){
            Bundle bundle = new Bundle();

            // The extras use the keys BookDetailActivity reads: item.date fills "author",
            // item.place fills "publisher", and the id becomes a string. "position" and
            // "callNumber" carry fixed literal text.
            bundle.putString("bookTitle", item.title );
            bundle.putString("author", item.date);
            bundle.putString("publisher", item.place);
            bundle.putString("bookId", item.id+"");
            bundle.putString("position", "position");
            bundle.putString("callNumber", "CallNumber()");
            startActivityWithExtras(BookDetailActivity.class, bundle);
        }
    }

    @Override
    protected void setProgressVisible(boolean visible) {
        super.setProgressVisible(visible);

        // Visible means there are no results, so the empty message is formatted with the query;
        // the result count is shown only while the empty view is hidden.
        if(visible){
            String format = getString(R.string.no_search_result);
            String message = String.format(format, query);
            emptyMessageView.setText(AppUtils.toDisplayText(message));
        }
        resultCountView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onError(String sessionId, VolleyError error) {
        if(isFinishing()){
            return;
        }
        // The session id here is the full search URL, not a path as in the other screens. An error
        // on page 1 shows the empty view, while on later pages the rows already loaded stay.
        if ("http://catalog-library.example/pyxis-api/1/collections/1/search".equals(sessionId)) {
            showMessageRes(R.string.error_connect_network);
            setProgressVisible(page == 1);
            setFooterVisible(false);
            hideLoading();
        }
    }

    @Override
    public void onResponse(String sessionId, String response) {
        if(isFinishing())
            return;

        if ("http://catalog-library.example/pyxis-api/1/collections/1/search".equals(sessionId)) {
            ReserveDetailResponse resDetailResponse = AppUtils.fromJson(response, ReserveDetailResponse.class);
            if(resDetailResponse != null) {
                Log.e("MyTag", "result: "+ resDetailResponse.success);
                if (resDetailResponse.success) {
                    Log.e("MyTag", "BookSearch.1");
                    if (resDetailResponse.summary != null) {
                        // totalCount comes from the summary, but page advances only when this
                        // reply holds items. For example, a first reply with 20 items sets page to
                        // 2, so setProgressVisible(false) keeps the list shown.
                        totalCount = resDetailResponse.summary.totalCount;
                        List<ReserveDetailResponse.ReserveDetail> items = resDetailResponse.summary.items;
                        if (items != null && !items.isEmpty()) {
                            resultCountView.setText(String.format(getString(R.string.book_search_result_num), "" + totalCount));
                            resultCountView.setVisibility(View.VISIBLE);
                            adapter.addItems(items);

                            page++;
                        }
                    }
                } else {
                    // A false success flag shows the network error; a null parse result skips
                    // straight to the state update below.
                    showMessageRes(R.string.error_connect_network);
                }
            }
            // Runs for every matching reply, including one that did not parse; with page still 1,
            // the empty view and the query message are shown.
            setProgressVisible(page == 1);
            setFooterVisible(false);
            hideLoading();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_search_remove:
                // Emptying the text also hides the clear button through the text watcher.
                searchEdit.setText("");
                break;
            case R.id.btn_search:
                search();
                break;
            case R.id.iv_my_book:
                startActivity(MyBookActivity.class);
                break;
        }
    }
}
