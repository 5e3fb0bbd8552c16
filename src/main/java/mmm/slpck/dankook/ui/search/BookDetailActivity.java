/*
 * Shows one book's title, author and publisher, hosts an info tab and a review tab, and lets the
 * user add the book to their own list. onCreate reads everything from the launching intent's
 * extras, keeps only bookId in a field, and hands the same Bundle to both tab fragments. A click
 * on the register row sends addMyBook with that id, and the reply comes back through the shared
 * LibrarySeatApi listener list, matched by its "/regMyBook.php" session id. The activity stays
 * registered with the API from onCreate until onDestroy.
 */
package mmm.slpck.dankook.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import norlelor.ui.common.TabPagerAdapter;
import norlelor.ui.common.TabViewPager;
import mmm.slpck.dankook.util.AppUtils;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener, ApiCallback{
    /**
     * Stays "" until the extras supply a "bookId"; onClick sends whatever value it holds at that
     * moment.
     */
    String bookId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        // ui
        TextView bookTitleView = (TextView)findViewById(R.id.tv_title);
        TextView bookInfoView = (TextView)findViewById(R.id.tv_descr);
        View myBookView = findViewById(R.id.ll_my_reg);

        // This is replaced by getExtras() whenever there is an intent, so the fragments receive
        // null if the intent carries no extras; the empty Bundle is only used when getIntent()
        // returns null.
        Bundle bookInfo = new Bundle();
        boolean openReviewTab = false;
        String author;
        String publisher;
        String bookTitle;

        // intent
        Intent intent = getIntent();
        if(intent != null){
            bookInfo = intent.getExtras();
            if(bookInfo != null){
                bookId = bookInfo.getString("bookId");
                bookTitle = bookInfo.getString("bookTitle");
                bookTitleView.setText(bookTitle);

                author = bookInfo.getString("author");
                publisher = bookInfo.getString("publisher");
                String div = getString(R.string.loan_divider);
                // The subtitle is the author, then the loan_divider string, then the publisher,
                // passed through AppUtils.toDisplayText before it is shown.
                String bookInfoString = author + div + publisher;

                bookInfoView.setText(AppUtils.toDisplayText(bookInfoString));

                // Callers set "key_review_tab" to open on the reviews; without the key the info
                // tab stays selected.
                openReviewTab = bookInfo.getBoolean("key_review_tab", false);
            }
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TabViewPager viewPager = (TabViewPager) findViewById(R.id.pager);
        setupViewPager(viewPager, bookInfo);

        // The tabs are built from the adapter's page titles, so setupViewPager must give the pager
        // its adapter before this call.
        tabLayout.setupWithViewPager(viewPager);

        if(openReviewTab){
            // Index 1 is the review tab only because setupViewPager adds the info fragment first
            // and the review fragment second; changing that order changes which tab this opens.
            tabLayout.getTabAt(1).select();
        }

        // listener binding

        myBookView.setOnClickListener(this);

        // api listener

        LibrarySeatApi.getInstance().addListener(this);
    }

    private void setupViewPager(ViewPager viewPager, Bundle bookInfo) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        BookInfoFragment bookInfoFragment = BookInfoFragment.newInstance(bookInfo);
        adapter.addFragment(bookInfoFragment, getString(R.string.book_info));

        ReviewListFragment reviewListFragment = ReviewListFragment.newInstance(bookInfo);
        adapter.addFragment(reviewListFragment, getString(R.string.one_line_review));

        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the addListener in onCreate; without it the singleton API would keep calling
        // back into this destroyed activity.
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(actionBar != null)
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.book_detail_info);
    }

    @Override
    public void onError(String sessionId, VolleyError error) {
        // Replies can arrive after the user has left the screen; the check skips showing messages
        // on a closing activity.
        if(!isFinishing()){
            if ("/regMyBook.php".equals(sessionId)) {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        }
    }

    @Override
    public void onResponse(String sessionId, String response) {
        if(!isFinishing()){
            if ("/regMyBook.php".equals(sessionId)) {
                BaseResponse baseResponse = ResponseParser.parseResponse(sessionId, response, BaseResponse.class);

                // Result code "0" means the book was saved; any other code shows the server
                // message through getErrorMessage. The loading indicator is hidden in both cases.
                if ("0".equals(baseResponse.getResultCode())) {
                    showToast(R.string.save_my_book);
                } else {
                    showMessageDialog(getErrorMessage(baseResponse.getMessage()));
                }
                hideLoading();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_my_reg:
                // The loading indicator stays up until onResponse or onError handles the
                // "/regMyBook.php" reply.
                showLoading();

                LibrarySeatApi.getInstance().addMyBook(bookId);
                break;
            default:
                break;
        }
    }
}
