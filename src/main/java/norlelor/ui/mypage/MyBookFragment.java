/*
 * Drives a my-books screen with two tabs: current loans, and loan history for a chosen year. Tab
 * taps, becoming visible and resuming all send the same pair of requests to LibrarySeatApi, one
 * for the loan summary and one for the selected year's history. The answers arrive later in
 * onResponse or onError, matched by endpoint path, while the fragment is registered as an API
 * listener between onCreate and onDestroy. A shared pendingRequests counter keeps the loading
 * spinner up until both answers are in. The list adapter reports review and renew taps back here
 * through LoanActionListener.
 */
package norlelor.ui.mypage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import mmm.slpck.dankook.model.library.LendHistoryResponse;
import mmm.slpck.dankook.model.library.LendHistoryResponse.LendHistoryItem;
import app.norlelor.reserve.model.SeatStatus;
import mmm.slpck.dankook.util.AppUtils;
import mmm.slpck.dankook.util.Logger;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.ui.dialog.ListDialog.ListDialogItem;
import norlelor.ui.common.BaseFragment;
import norlelor.ui.mypage.LoanRecyclerAdapter.LoanActionListener;
import mmm.slpck.dankook.ui.search.ReviewWriteActivity;

public class MyBookFragment extends BaseFragment implements View.OnClickListener, ApiCallback, LoanActionListener {
    // UI
    private TextView tabTitle;
    private ImageView loanIndicator;
    private ImageView loanHistoryIndicator;
    private ImageView loanIndicatorDisabled;
    private ImageView historyIndicatorDisabled;
    private View emptyView;
    private TextView myLoanCount;
    private TextView totalLoanCount;
    private TextView yearText;
    private LinearLayout yearGroup;
    private RecyclerView recyclerView;

    /**
     * Created in setupRecyclerView and filled by onResponse; the fragment itself is its
     * LoanActionListener.
     */
    private LoanRecyclerAdapter adapter;

    // 대출 요청 중첩 방어
    private int pendingRequests;

    /**
     * 1 for the current-loans tab, 2 for the history tab; onResponse reads it to decide whether to
     * filter the history down to active loans.
     */
    private int tabType;
    // 검색 년도
    private int currentYear, yearOffset;

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static Fragment newInstance() {
        return new MyBookFragment();
    }

    private void setupRecyclerView() {

        if (recyclerView != null) {
            // A vertical list with nested scrolling off, auto-measure on and a non-fixed size, so
            // its height follows the number of rows.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);

            adapter = new LoanRecyclerAdapter(this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Each request adds one to pendingRequests and its matching response or error subtracts one;
     * hideLoading only hides the spinner at zero. Example: selectTab sends two requests, taking
     * the counter from 0 to 2; the first answer brings it to 1 and the spinner stays, the second
     * brings it to 0 and the spinner hides.
     */
    private void requestLoanInfo() {
        pendingRequests++;
        LibrarySeatApi.getInstance().getLendInfo();
    }

    /**
     * Clears the list before asking, so rows from the previous tab or year disappear while the
     * request runs and stay gone if it fails or returns nothing.
     */
    private void refreshHistory() {
        pendingRequests++;
        adapter.setItems(null);
        // The year sent is currentYear minus yearOffset, so offset 0 asks for the current year and
        // offset 3 for three years back.
        LibrarySeatApi.getInstance().getLendHistory((currentYear - yearOffset) + "");
    }

    private void showYearPicker() {
        List<ListDialogItem> items = new ArrayList<>();

        // Entry i shows currentYear minus i, which matches the currentYear - yearOffset arithmetic
        // used for the label and the request.
        for (int i = 0; i < 4; i++) {
            ListDialogItem item = new ListDialogItem((currentYear - i) + "년", true);
            items.add(item);
        }

        DialogHelper.createListDialog(getActivity(),
                getString(R.string.reserve_year), items,
                new DialogCallback() {
                    @Override
                    public void onDialogResult(int id, int buttonType, Object data) {
                        // data is cast directly to int and used as yearOffset. The label and
                        // the request both use currentYear - yearOffset.
                        if (buttonType == 2) {
                            // Only result type 2 applies the choice; any other result leaves the
                            // year and list unchanged.
                            yearOffset = (int) data;
                            yearText.setText((currentYear - yearOffset) + "년");
                            refreshHistory();
                        }
                    }
                }).show();
    }

    private void setLoanCounts(String myCount, String totalCount) {
        myLoanCount.setText(String.format(getString(R.string.loan_num), myCount));
        totalLoanCount.setText(String.format(getString(R.string.loan_num), totalCount));
    }

    /**
     * Any tab value other than 2 shows the current-loans layout. tabType is not changed here, so
     * callers set it first and the history response is filtered for the right tab. The summary and
     * the history are reloaded on every call.
     */
    private void selectTab(int tab) {
        showLoading();

        if (tab == 2) {
            loanIndicator.setVisibility(View.GONE);
            loanIndicatorDisabled.setVisibility(View.VISIBLE);
            loanHistoryIndicator.setVisibility(View.VISIBLE);
            historyIndicatorDisabled.setVisibility(View.GONE);
            yearGroup.setVisibility(View.VISIBLE);
            tabTitle.setText("나의 도서대출 이력");
        } else {
            loanIndicator.setVisibility(View.VISIBLE);
            loanIndicatorDisabled.setVisibility(View.GONE);
            loanHistoryIndicator.setVisibility(View.GONE);
            historyIndicatorDisabled.setVisibility(View.VISIBLE);
            yearGroup.setVisibility(View.GONE);
            tabTitle.setText("도서 대출 목록");
        }

        requestLoanInfo();
        refreshHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_book, container, false);

        emptyView = view.findViewById(R.id.v_empty);
        myLoanCount = view.findViewById(R.id.tv_my_loan_num);
        totalLoanCount = view.findViewById(R.id.tv_total_loan_num);
        yearText = view.findViewById(R.id.tv_year);
        recyclerView = view.findViewById(R.id.my_book_list_recycler);
        yearGroup = view.findViewById(R.id.group_year);
        yearGroup.setOnClickListener(this);

        view.findViewById(R.id.rl_book_loan_btn).setOnClickListener(this);
        view.findViewById(R.id.rl_book_loan_history_btn).setOnClickListener(this);
        loanIndicator = view.findViewById(R.id.iv_book_loan_indicator);
        loanIndicatorDisabled = view.findViewById(R.id.iv_book_loan_indicator_disabled);
        loanHistoryIndicator = view.findViewById(R.id.iv_book_loan_history_indicator);
        historyIndicatorDisabled = view.findViewById(R.id.iv_book_loan_history_indicator_disabled);
        tabTitle = view.findViewById(R.id.tv_tab_title);
        // 현재년도
        yearOffset = 0;
        // currentYear is fixed when the view is created; the picker, the label and the requests
        // all subtract offsets from it.
        currentYear = AppUtils.getCurrentYear();

        yearText.setText((currentYear - yearOffset) + "년");
        setupRecyclerView();
        // Both counters show zero until the first responses arrive.
        setLoanCounts("0", "0");
        // Tab 1 is the starting tab. No request is sent until setUserVisibleHint or onResume() runs.
        tabType = 1;

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with removeListener in onDestroy(). Responses reach this fragment only between the two
        // calls.
        super.onCreate(savedInstanceState);

        // Register for API responses
        LibrarySeatApi.getInstance().addListener(this);
    }

    @Override
    public void onError(String url, VolleyError error) {
        // Answers that arrive after the activity is gone or finishing are dropped, so no view is
        // touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if ("/GetLendInfo.asp".equals(url)) {
            pendingRequests--;
            showMessageRes(R.string.error_connect_network);
            hideLoading();
            return;
        }

        if ("/GetLendHistory.asp".equals(url)) {
            pendingRequests--;
            showMessageRes(R.string.error_connect_network);
            hideLoading();
            // A failed history load shows the empty view; refreshHistory has already cleared the
            // list.
            setEmptyVisible(true);
            return;
        }

        // Renewal requests are not counted in pendingRequests, so this branch does not decrement
        // it.
        if ("/RunRenew.asp".equals(url)) {
            showMessageRes(R.string.error_connect_network);
            hideLoading();
            return;
        }
    }

    @Override
    public void onResponse(String url, String result) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if ("/GetLendInfo.asp".equals(url)) { // 대출 현황 정보
            pendingRequests--;

            SeatStatus response = AppUtils.fromJson(result, SeatStatus.class);
            // The loan count changes only when the response parses and its occupied flag is set;
            // otherwise the previous text stays.
            if (response != null && response.occupied) {
                if (response.info != null) {
                    myLoanCount.setText(String.format(getString(R.string.loan_num), response.info.count + ""));
                } else {
                    myLoanCount.setText(String.format(getString(R.string.loan_num), "0"));
                }
            }

            hideLoading();

        }
        else if ("/GetLendHistory.asp".equals(url)) { // 대출 이력
            pendingRequests--;

            LendHistoryResponse response = AppUtils.fromJson(result, LendHistoryResponse.class);

            boolean isEmpty = true;

            // isEmpty stays true, and the empty view shows, when parsing fails, success is false,
            // history is missing or no row qualifies.
            if (response != null && response.success) {

                // 전체 현황 (대출이력 전체 대상)
                if (response.history != null) {
                    // The total comes from history.count and is shown on both tabs, regardless of
                    // which rows are listed.
                    totalLoanCount.setText(String.format(
                            getString(R.string.loan_num), response.history.count + ""));

                    List<LendHistoryItem> itemList = response.history.items;

                    // 대출이력
                    if (tabType == 2) {
                        if (adapter != null && itemList != null && !itemList.isEmpty()) {
                            isEmpty = false;
                            adapter.setItems(itemList);
                        }
                    }

                    // 대출 목록. 상태가 대출일때만 표시.
                    else {
                        // Example: statuses on loan, returned, on loan give two rows; if none is
                        // on loan, the adapter keeps the null list set by refreshHistory and the
                        // empty view shows.
                        if (adapter != null && itemList != null && !itemList.isEmpty()) {
                            List<LendHistoryItem> itemListFiltered = new ArrayList<>();

                            for (int i = 0; i < itemList.size(); i++) {
                                if (itemList.get(i).status.equals("대출")) {
                                    itemListFiltered.add(itemList.get(i));
                                }
                            }

                            if (itemListFiltered.size() > 0) {
                                isEmpty = false;
                                adapter.setItems(itemListFiltered);
                            }
                        }
                    }

                } else {
                    // 데이터 없음
                    totalLoanCount.setText(String.format(getString(R.string.loan_num), "0"));
                }
            }
            setEmptyVisible(isEmpty);
            hideLoading();
            setEmptyVisible(isEmpty);
        }

        else if ("/RunRenew.asp".equals(url)) { // 도서 연장

            // The renewal answer is parsed as LendHistoryResponse: its message is shown, and a
            // renewed loan reloads the list.
            LendHistoryResponse response = AppUtils.fromJson(result, LendHistoryResponse.class);
            // A response that fails to parse shows no message. On success, selectTab restarts
            // loading and both requests, so the list shows the renewed loan.
            if (response != null) {
                if (response.success) {
                    showMessageDialog(response.message);
                    selectTab(tabType);
                } else {
                    showMessageDialog(response.message);
                }
            }

            // After a successful renewal this call does not hide the spinner, because selectTab
            // has just raised pendingRequests; the reload's own answers hide it.
            hideLoading();
        }
    }

    @Override
    public void onReview(LendHistoryItem item) {
        // Opens the review screen with the row's reviewId and a fixed write-type value.
        Bundle data = new Bundle();

        data.putString("key_review_id", item.reviewId);
        data.putString("key_write_type", "value_write_review");

        startActivityWithExtras(ReviewWriteActivity.class, data);
    }

    @Override
    protected void hideLoading() {
        // Overrides the base hideLoading so an early answer cannot hide the spinner while the
        // other request is still pending.
        if (pendingRequests <= 0) {
            super.hideLoading();
        }
    }

    @Override
    public void onExtend(final LendHistoryItem item) {
        showMessageResDialog(R.string.would_you_extension, new DialogCallback() {

                    @Override
                    public void onDialogResult(int id, int buttonType, Object data) {
                        // Only dialog result 3 sends the renewal; its answer comes back to
                        // onResponse under /RunRenew.asp.
                        if(buttonType == 3){
                            LibrarySeatApi.getInstance().renewBook(item.renewKey);
                        }
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can be called before the fragment is attached; with no activity,
        // nothing is loaded.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Logger.log("setUserVisibleHint() isVisibleToUser : " + isVisibleToUser);

        // Becoming visible reloads the summary and history for the current tabType without
        // touching the tab indicators.
        if (isVisibleToUser) {
            showLoading();
            requestLoanInfo();
            refreshHistory();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_year:
                showYearPicker();
                break;

            case R.id.rl_book_loan_btn:
                tabType = 1;
                selectTab(tabType);
                break;

            case R.id.rl_book_loan_history_btn:
                tabType = 2;
                selectTab(tabType);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whichever tab was last selected, so returning from the review screen shows fresh
        // data.
        selectTab(tabType);
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops answers to requests still in flight from reaching this
        // fragment once it is destroyed.
        super.onDestroy();

        // Unregister from API responses
        LibrarySeatApi.getInstance().removeListener(this);
    }
}
