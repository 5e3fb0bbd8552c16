/*
 * Shows the holding copies of one book, whose id comes from the "bookId" argument. The fragment
 * registers with the LibrarySeatApi singleton in onCreate and unregisters in onDestroy. It
 * requests the copies when the view is created (unless the review tab is flagged to open first)
 * and again whenever the fragment becomes visible. The items response is parsed by hand into an
 * EntryResponse that fills a BookInfoAdapter, and tapping a copy opens BookLocationActivity with
 * that copy's fields. Loading is shown before each request and hidden by both the response and the
 * error handler.
 */
package mmm.slpck.dankook.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.reserve.model.EntryResponse;
import norlelor.ui.common.BaseFragment;
import mmm.slpck.dankook.util.Logger;

public class BookInfoFragment extends BaseFragment implements ApiCallback, BookInfoAdapter.BookInfoListener {
    /**
     * Created in onCreateView and refilled by onResponse.
     */
    private BookInfoAdapter adapter;
    /**
     * The v_empty view, shown when a successful response holds no copies.
     */
    private View emptyView;

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void requestBookInfo() {
        showLoading();
        Log.i("MyTag", "requestBookInfo");
        // getArguments() must be non-null and hold a "bookId" string; newInstance is the path that
        // sets the arguments.
        LibrarySeatApi.getInstance().getBookItems(getArguments().getString("bookId"));
    }

    public static BookInfoFragment newInstance(Bundle args) {
        BookInfoFragment fragment = new BookInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshList(String errorMessage) {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                EntryResponse.EntryItem item = adapter.getItem(i);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle data) {
        View view = inflater.inflate(R.layout.fragment_book_info, parent, false);
        emptyView = view.findViewById(R.id.v_empty);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new BookInfoAdapter(getContext(), this);
        listView.setAdapter(adapter);

        // The "key_review_tab" flag marks that the review tab opens first. In that case this list
        // waits for setUserVisibleHint instead of loading at once.
        if (!getArguments().getBoolean("key_review_tab", false)) {
            requestBookInfo();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the fragment stays a listener from creation
        // until destruction, including before its view exists.
        LibrarySeatApi.getInstance().addListener(this);
    }

    @Override
    public void onError(String apiName, VolleyError error) {
        // Callbacks are ignored once the activity is gone or finishing, and only the book-items
        // API name is handled.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if ("http://catalog-library.example/pyxis-api/1/biblios/%s/items".equals(apiName)) {
                // Redraws the adapter's current rows; an error leaves the list contents unchanged.
                refreshList(getString(R.string.lend_request_fail));
                hideLoading();
            }
        }
    }

    @Override
    public void onResponse(String apiName, String response) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if ("http://catalog-library.example/pyxis-api/1/biblios/%s/items".equals(apiName)) {
                // Parsing is split into two tries. If the text is valid JSON, jsonObject stays set
                // even when a header field (success, code, message) fails to read, so the items
                // are still read. If the text is not JSON, nothing further is parsed.
                EntryResponse bookInfo = new EntryResponse();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    bookInfo.valid = jsonObject.getBoolean("success");
                    bookInfo.code = jsonObject.getString("code");
                    bookInfo.message = jsonObject.getString("message");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    if(jsonObject != null) {
                        bookInfo.entryList = new EntryResponse.EntryList();
                        bookInfo.entryList.entries = new ArrayList<EntryResponse.EntryItem>();
                        // "data" is an object whose keys each map to an array of items. All arrays
                        // are flattened into one list in the order data.keys() yields them, and
                        // each element is decoded with Gson into an EntryItem. A failure partway
                        // keeps the items already added.
                        JSONObject data = jsonObject.getJSONObject("data");
                        Iterator<String> keys = data.keys();
                        while(keys.hasNext()){
                            String key = keys.next();
                            JSONArray entriesJsonArray = data.getJSONArray(key);
                            for(int ix=0; ix < entriesJsonArray.length(); ++ix) {
                                EntryResponse.EntryItem item = new Gson().fromJson(entriesJsonArray.get(ix).toString(), EntryResponse.EntryItem.class);
                                bookInfo.entryList.entries.add(item);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (bookInfo != null) {
                        // Only a true success flag updates the list. Otherwise a network error
                        // message is shown and the list is left as it was.
                        if (bookInfo.valid) {
                            boolean empty = true;
                            if(bookInfo.entryList != null){
                                // Old rows are cleared before adding, so an empty entries list
                                // leaves the list blank and shows the empty view.
                                adapter.clear();
                                List<EntryResponse.EntryItem> items = bookInfo.entryList.entries;
                                if (items != null && !items.isEmpty()) {
                                    adapter.addItems(items);
                                    empty = false;
                                }
                                adapter.notifyDataSetChanged();
                            }
                            setEmptyVisible(empty);
                        }else{
                            showMessageRes(R.string.error_connect_network);
                        }
                }
                // Runs for every handled items response, whether valid or not, so loading is
                // always hidden once it is processed.
                hideLoading();
            }
        }
    }

    @Override
    public void onItemClick(EntryResponse.EntryItem item) {
        // The location screen reads the copy's fields under these keys.
        Bundle bundle = new Bundle();
        bundle.putString("bookTitle", getArguments().getString("bookTitle"));
        bundle.putString("barcode", item.entryId);
        // Unlike the adapter, the label and note names are joined by a space and then trimmed, so
        // a missing part leaves no stray space. A null label and a null note together give "".
        bundle.putString("location", ((item.entryLabel != null ? item.entryLabel.name : "") + " " + (item.entryNote != null ? item.entryNote.name : "")).trim());
        bundle.putString("callNo", item.entryCode);
        bundle.putString("preservationNo", item.entryPlace);
        bundle.putString("circulationState", item.entryRef != null ? item.entryRef.name : null);
        // Matches the row display: only the text of entryTitle before its first space is passed.
        bundle.putString("dueDate", item.entryTitle != null ? item.entryTitle.split(" ")[0] : null);
        bundle.putString("itemState", item.entryBadge != null ? item.entryBadge.name : null);
        startActivityWithExtras(BookLocationActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The activity check skips the request when the fragment is not attached. Each time the
        // tab becomes visible, the copies are requested again.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Logger.debug("setUserVisibleHint() isVisibleToUser : " + isVisibleToUser);
            if (isVisibleToUser) {
                requestBookInfo();
            }
        }
    }
}
