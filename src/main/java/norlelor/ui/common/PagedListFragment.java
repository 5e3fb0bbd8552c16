/*
 * Same paging scheme as PagedListActivity, for fragments. A subclass binds its adapter, attaches
 * the footer and scroll listener, and sets totalCount. Scrolling to the end while not loading,
 * with page above 1 and more rows than the adapter holds, shows the footer, sets loading and calls
 * loadPage. Unlike the activity version, attachFooter takes the caller's inflater and leaves the
 * footer visible and loading unchanged until setFooterVisible is called.
 */
package norlelor.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import mmm.slpck.dankook.R;

//fragment 형식으로 페이징을 위해
public abstract class PagedListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Never changed here; paging only begins once a subclass moves it above 1.
     */
    protected int page = 1;
    /**
     * Set and cleared only by setFooterVisible, and it blocks repeat loadPage calls while true.
     */
    protected boolean loading;

    protected View progressView;
    protected View footerView;

    protected ItemListAdapter adapter;
    /**
     * Row total compared against adapter.getCount() to decide between loading more and removing
     * the footer.
     */
    protected int totalCount;

    /**
     * Deferred through a Handler on the calling thread, so the footer is added after the scroll
     * callback returns. It is added only when no footer is present.
     */
    private void showFooter(final ListView listView) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                }
            }
        });
    }

    /**
     * Deferred the same way, and it removes the footer only when one is attached.
     */
    private void hideFooter(final ListView listView) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                }
            }
        });
    }

    /**
     * View inflate and add headerview
     *
     * @param inflater LayoutInflater
     * @param listView ListView
     * @param layoutId header 리소스
     * @return inflated view
     */
    protected View addHeader(LayoutInflater inflater, ListView listView, int layoutId) {
        View v = inflater.inflate(layoutId, null, false);
        listView.addHeaderView(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void attachFooter(LayoutInflater inflater, ListView listView) {
        // The footer stays visible after this call; the caller hides it with
        // setFooterVisible(false) if needed.
        footerView = inflater.inflate(R.layout.footer_show_more, null, false);
        listView.addFooterView(footerView);
    }

    protected void attachPagingListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    // Reached the end when first plus visible equals the total, for example 20 + 8
                    // == 28.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && page > 1) {
                        // For example, 60 in total with 50 loaded requests another page, while 60
                        // of 60 removes the footer.
                        if (totalCount > adapter.getCount()) {
                            showFooter(listView);
                            setFooterVisible(true);
                            loadPage();
                        } else {
                            hideFooter(listView);
                        }
                    }
                }
            }
        });
    }

    protected void bindAdapter(ListView listView, ItemListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    protected void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // Called when the list is scrolled to its end and more items remain.
    protected abstract void loadPage();

    protected void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    protected void setFooterVisible(boolean v) {
        if (footerView != null) {
            footerView.setVisibility(v ? View.VISIBLE : View.GONE);
        }
        // Showing the footer marks a page load in progress, and hiding it allows the next one.
        loading = v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
