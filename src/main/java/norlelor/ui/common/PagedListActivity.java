/*
 * Base activity for lists that load more rows on scroll. A subclass binds its adapter, attaches
 * the footer and the paging listener, and sets totalCount. When the last row comes into view while
 * loading is false, page is above 1 and totalCount exceeds the adapter count, the footer is shown,
 * loading is set and loadPage is called. Calling setFooterVisible(false) afterwards clears
 * loading, so the next page can be requested.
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

public abstract class PagedListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Never changed in this class; the scroll listener requests pages only while it is above 1, so
     * paging starts only after a subclass raises it.
     */
    protected int page = 1;
    /**
     * Changed only through setFooterVisible; while it is true, further scroll events do not call
     * loadPage again.
     */
    protected boolean loading;

    protected View progressView;
    protected View footerView;

    protected ItemListAdapter adapter;
    /**
     * Total number of rows available, compared with the adapter count to decide whether another
     * page exists.
     */
    protected int totalCount;

    /**
     * Posts to a Handler bound to the calling thread, so the footer is added after the current
     * scroll callback returns. The count check keeps repeated calls from adding it twice.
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
     * Posted the same way as showFooter, and it does nothing when the footer is already gone.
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
     * inflated header
     *
     * @param listView ListView
     * @param layoutId header 리소스
     * @return inflated view
     */
    protected View addHeader(ListView listView, int layoutId) {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(layoutId, null, false);
        listView.addHeaderView(v);
        return v;
    }

    protected void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    protected void attachFooter(ListView listView) {
        LayoutInflater inflater = getLayoutInflater();
        // The footer is added hidden and with loading cleared, so it takes no space until a page
        // load starts.
        footerView = inflater.inflate(R.layout.footer_show_more, null, false);
        listView.addFooterView(footerView);
        setFooterVisible(false);
    }

    protected void bindAdapter(ListView listView, ItemListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    //페이징 처리 listener
    protected void attachPagingListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    // True when the last visible position reaches the end of the list, for example
                    // first 30, visible 10, total 40.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && page > 1) {
                        // For example, totalCount 45 with 40 rows loaded requests another page;
                        // with 45 loaded, the footer is removed instead.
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

    protected void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setFooterVisible(boolean v) {
        if (footerView != null) {
            footerView.setVisibility(v ? View.VISIBLE : View.GONE);
        }
        // The footer's visibility also serves as the in-flight flag, so hiding it re-enables
        // paging.
        loading = v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when the list is scrolled to its end and more items remain.
     */
    protected abstract void loadPage();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


}
