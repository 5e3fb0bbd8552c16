/*
 * Loads one type of seat-usage history page by page into a SeatHistoryAdapter and shows an empty
 * view when nothing has loaded. Requests go out through the LibrarySeatApi singleton, which this
 * fragment registers with in onCreate and leaves in onDestroy. Results come back through
 * onResponse or onError. A scroll listener asks for the next page when the end of the list shows
 * and the server's total exceeds the loaded count. The loading flag and the adapter footer are
 * switched together in setLoading. Becoming visible restarts from page 1.
 */
package norlelor.ui.myseat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.SeatListResponse;
import app.norlelor.model.SeatListResponse.SeatItem;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.BaseFragment;
import mmm.slpck.dankook.util.AppUtils;
import mmm.slpck.dankook.util.Logger;

/**
 * 이용 내역을 추가적으로 불러옵니다
 */

public class SeatHistoryFragment extends BaseFragment implements ApiCallback {

    /**
     * The history type is appended to request paths and written into each item's room type, so it
     * drives both response filtering and row layout.
     */
    private String historyType;

    private RecyclerView recyclerView;
    private SeatHistoryAdapter adapter;
    private View emptyView;
    /**
     * Kept only as a field, not in the bundle, so it is lost when the system recreates the
     * fragment.
     */
    private SeatHistoryAdapter.HistoryActionListener listener = null;

    /**
     * This is the next page to request. It rises only after a response that carries items, and it
     * stays at 1 until the first page arrives.
     */
    private int page = 1;
    private boolean loading;
    /**
     * The server's total item count, taken from the last successful response. It starts at 0, so
     * scrolling requests nothing before the first response arrives.
     */
    private int totalCount;


    public static Fragment newInstance(String type,SeatHistoryAdapter.HistoryActionListener listener) {
        SeatHistoryFragment fragment = new SeatHistoryFragment();

        fragment.listener = listener;
        Bundle data = new Bundle();
        data.putString("key_history_type", type);
        fragment.setArguments(data);
        return fragment;
    }

    private void addScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int firstVisibleItem, visibleItemCount, totalItemCount;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();

                // The end counts as reached once the first visible row plus the visible rows
                // covers every row, footer included. For example, with rows 8..11 of 12 showing, 8
                // + 4 ≥ 12.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && !loading) {
                    // Another page is fetched only while the server total exceeds the loaded
                    // count. Otherwise the footer is hidden.
                    if(totalCount>adapter.getDataCount()){
                        setLoading(true);
                        requestHistory();
                    }else{
                        setLoading(false);
                    }
                }
            }
        });
    }

    private void setEmptyState(boolean isEmpty) {
        // The empty view and the list are shown mutually exclusively.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void requestHistory() {
        Logger.log("[" + historyType + "]requestMySeatHistory()");
        // Every request counts as loading, so reaching the end meanwhile asks for no page twice.
        setLoading(true);
        LibrarySeatApi.getInstance().getSeatHistory(page, historyType);
    }

    private void setLoading(boolean loading) {
        if (adapter != null) {
            // The footer's visibility tracks the loading flag, so the indicator shows exactly
            // while a request is counted as running.
            adapter.setShowFooter(loading);
        }
        this.loading = loading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_seat_history, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SeatHistoryAdapter(getContext(),listener);
        recyclerView.setAdapter(adapter);
        emptyView = v.findViewById(R.id.v_empty);
        addScrollListener(recyclerView);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The history type is read from arguments that newInstance always sets.
        historyType = getArguments().getString("key_history_type");
        // A fragment the system recreates has no listener passed in; the screen hosting it is it.
        if (listener == null && getActivity() instanceof SeatHistoryAdapter.HistoryActionListener) {
            listener = (SeatHistoryAdapter.HistoryActionListener) getActivity();
        }
        // It is registered here and removed in onDestroy, so callbacks can arrive while the view
        // is gone.
        LibrarySeatApi.getInstance().addListener(this);
    }

    @Override
    public void onError(String path, VolleyError error) {
        // Callbacks are handled only for paths that start with the history endpoint and end with
        // this fragment's type. Everything else, including other types' requests, is ignored.
        if (getActivity() == null || getActivity().isFinishing() || !path.startsWith("/mySeatHist.php") || !path.endsWith(historyType)) {
            return;
        }
        showMessageRes(R.string.error_connect_network);
        // The empty view shows only if the failed request was for the first page.
        setEmptyState(page == 1);
        hideLoading();
        setLoading(false);
    }

    @Override
    public void onResponse(String path, String responseBody) {
        if (getActivity() == null || getActivity().isFinishing() || !path.startsWith("/mySeatHist.php") || !path.endsWith(historyType)) {
            return;
        }
        SeatListResponse response = ResponseParser.parseResponse(path, responseBody, SeatListResponse.class);
        if ("0".equals(response.getResultCode())) {

        	// The total is refreshed on every successful response and compared with the loaded
        	// count on the next scroll.
        	totalCount = AppUtils.toInt(response.getTotalCount());

            List<SeatItem> items = response.getSeats();
            if (items != null && !items.isEmpty()) {
                for(SeatItem item : items){
                    // Each item's room type is overwritten with this fragment's history type,
                    // which bindItem uses to pick the row layout.
                    item.setRoomGb(historyType);
                }

                // Rows are cleared only when page 1 returns, so a restart replaces the old rows
                // instead of appending to them.
                if (page == 1) {
                    adapter.clearItems();
                }
                adapter.addItems(items);
                page++;
            }
        } else {
            showMessageRes(R.string.error_connect_network);
        }
        // For example, if page 1 returns 10 items, page becomes 2 and the list shows. If page 1
        // returns none, page stays 1 and the empty view shows.
        setEmptyState(page == 1);
        hideLoading();
        setLoading(false);
    }

    public void reload(){
        if (TextUtils.isEmpty(historyType)) {
            historyType = getArguments().getString("key_history_type");
        }
        // Resetting to page 1 and clearing the rows makes the next response rebuild the list from
        // the start.
        page = 1;
        if(adapter != null){
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        requestHistory();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Logger.log("[" + historyType + "]isVisibleToUser : " + isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the fragment becomes visible, it loads again from page 1. The old rows
            // stay until that response clears them.
            page = 1;
            showLoading();
            requestHistory();
        } else {
            // When hidden, the list returns to the top, so it opens at the start next time.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the API listener set here ends the callbacks registered in onCreate.
        LibrarySeatApi.getInstance().removeListener(this);
    }
}
