/*
 * Shows a paged list of reviews for the book in the "bookId" argument, using the page, totalCount
 * and adapter state inherited from PagedListFragment. loadPage asks LibrarySeatApi for the current
 * page, and onResponse appends the rows and advances the page, with page 1 replacing the list. The
 * header button and a row's edit action open ReviewWriteActivity with request code 1, and a
 * RESULT_OK return reloads from page 1. A confirmed delete sends the delete call and, on success,
 * also reloads from page 1. The fragment is an API listener from onCreate to onDestroy.
 */
package mmm.slpck.dankook.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.BookReviewListResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.PagedListFragment;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.util.AppUtils;
import mmm.slpck.dankook.util.Logger;

/**
 * 리뷰 목록
 */
public class ReviewListFragment extends PagedListFragment implements View.OnClickListener,
        ApiCallback, ReviewAdapter.ReviewActionListener {
    private String bookId;

    public static ReviewListFragment newInstance(Bundle data) {
        ReviewListFragment fragment = new ReviewListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle data) {
        View view = inflater.inflate(R.layout.fragment_book_review, parent, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        // The v_empty view serves as the progress view, shown or hidden through setProgressVisible
        // below.
        setProgressView(view.findViewById(R.id.v_empty));

        // The header holds the write button; its tv_btn click reaches onClick below.
        addHeader(inflater, listView, R.layout.header_btn_view).findViewById(R.id.tv_btn).setOnClickListener(this);
        attachFooter(inflater, listView);
        attachPagingListener(listView);
        bindAdapter(listView, new ReviewAdapter(getContext(), this));
        // Read before any loadPage call, since loadPage sends this id.
        bookId = getArguments().getString("bookId");

        // Loads at once only when the review tab is flagged to open first; otherwise
        // setUserVisibleHint starts the load.
        if (getArguments().getBoolean("key_review_tab", false)) {
            showLoading();
            loadPage();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);
        // Request code 1 is used for both writing and editing, so a successful return from either
        // restarts paging at page 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            page = 1;
            showLoading();
            loadPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibrarySeatApi.getInstance().addListener(this);
    }

    @Override
    public void onError(String apiName, VolleyError error) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The list call and the delete call both end here on failure; the progress view is
            // recomputed only for the list call.
            if ("/bookReviewList.php".equals(apiName) || "/delBookReview.php".equals(apiName)) {
                showMessageRes(R.string.error_connect_network);
                if ("/bookReviewList.php".equals(apiName)) {
                    // For example, a failed first page shows the empty view, while a failed later
                    // page keeps the rows already loaded.
                    setProgressVisible(page == 1);
                }
                hideLoading();
                setFooterVisible(false);
            }
        }
    }

    @Override
    public void onResponse(String apiName, String response) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if ("/bookReviewList.php".equals(apiName)) {
                BookReviewListResponse parsed = ResponseParser.parseResponse(apiName, response, BookReviewListResponse.class);
                // Result code "0" marks success. Any other code shows the network error and leaves
                // the list and the page untouched.
                if ("0".equals(parsed.getResultCode())) {
                    totalCount = AppUtils.parseInt(parsed.getTotalCount());
                    List<BookReviewListResponse.BookReviewItem> data = parsed.getReviews();
                    // page advances only when rows arrive, and page 1 replaces the list instead of
                    // appending to it, even when it is empty.
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (data != null && !data.isEmpty()) {
                        adapter.addItems(data);
                        page++;
                    }
                } else {
                    showMessageRes(R.string.error_connect_network);
                }
                // The page stays at 1 only when the first page brought no rows, so the empty view
                // shows exactly then. After a first page with rows, the page is 2 and the empty
                // view hides.
                setProgressVisible(page == 1);
                hideLoading();
                setFooterVisible(false);
            } else if ("/delBookReview.php".equals(apiName)) {
                BaseResponse parsed = ResponseParser.parseResponse(apiName, response, BaseResponse.class);
                if ("0".equals(parsed.getResultCode())) {
                    // A successful delete reloads from page 1. The loading shown in onDelete stays
                    // up until that list response hides it.
                    page = 1;
                    loadPage();
                } else {
                    showMessageRes(R.string.error_connect_network);
                    // When the delete fails the list is not reloaded, so loading has to be hidden
                    // here.
                    hideLoading();
                }
            }
        }
    }

    @Override
    public void onEdit(final BookReviewListResponse.BookReviewItem item) {
        showMessageResDialog(R.string.edit_review, new DialogCallback() {
            @Override
            public void onDialogResult(int what, int buttonId, Object obj) {
                // Only dialog button id 3 continues; any other result leaves the review as it is.
                if (buttonId == 3) {
                    Bundle data = new Bundle();
                    data.putString("key_review_id", item.getReviewId());
                    data.putString("key_review_text", item.getReviewText());
                    // Edit mode makes ReviewWriteActivity prefill the text and send the update
                    // call with this review id.
                    data.putString("key_write_type", "value_edit_review");
                    startActivityForResultWithFlags(ReviewWriteActivity.class, data, 1);
                }
            }
        });

    }

    @Override
    protected void loadPage() {
        // Sends the book id and the current page; the result comes back through onResponse.
        LibrarySeatApi.getInstance().getBookReviews(bookId, page);
    }

    @Override
    public void onDelete(final BookReviewListResponse.BookReviewItem item) {
        showMessageResDialog(R.string.delete_review, new DialogCallback() {
            @Override
            public void onDialogResult(int what, int buttonId, Object obj) {
                if (buttonId == 3) {
                    showLoading();
                    LibrarySeatApi.getInstance().deleteBookReview(item.getReviewId());
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && !getActivity().isFinishing()) {
            Logger.debug("setUserVisibleHint() isVisibleToUser : " + isVisibleToUser);
            if (isVisibleToUser) {
                // Each time the tab becomes visible, paging restarts at page 1 and the response
                // clears the old rows.
                page = 1;
                showLoading();
                loadPage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                Bundle data = new Bundle();
                // For a new review, the book id travels under the review-id key;
                // ReviewWriteActivity passes it as the id for the write call.
                data.putString("key_review_id", bookId);
                data.putString("key_write_type", "value_write_review");
                startActivityForResultWithFlags(ReviewWriteActivity.class, data, 1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }
}
