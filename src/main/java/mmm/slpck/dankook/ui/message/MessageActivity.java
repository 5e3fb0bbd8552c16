/*
 * Navigation is a three-level state held in group and memoGroup; openGroup sets both, clears the
 * one shared adapter, shows or hides the write button and calls load, which chooses the request
 * from that state. Replies arrive asynchronously through the ApiCallback methods of the shared
 * LibrarySeatApi listener, keyed by api path. Each list reply replaces its backing list and
 * refills the adapter, so a tapped position indexes that list. The listener is registered in
 * onCreate, before onResume's first load, so the first reply always has a receiver.
 */
package mmm.slpck.dankook.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.GroupMemoListResponse;
import app.norlelor.model.MemoListResponse;
import app.norlelor.model.MemoMainResponse;
import app.norlelor.network.ResponseParser;
import app.norlelor.pref.AppPrefs;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.search.ReviewWriteActivity;

/**
 * Message box screen, opened from the home screen and by push data. It lists the memo kinds with
 * their new counts ("/memoMain.php"): one's own memos (id "M") open their notes through
 * "/memoList.php"; group memos (id "G") open the list of groups ("/groupMemoList.php"), and a group
 * its notes through "/groupMemoContentList.php". Back goes up one level. Notes are written in
 * ReviewWriteActivity's memo mode, and one's own are deleted by tapping them.
 */
public class MessageActivity extends BaseActivity implements ApiCallback, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Display strings for whichever level is open; row i matches index i of groups, memoGroups or
     * memos, whichever the last list reply filled.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Shown only where a note can be written: inside "M", or inside one group of "G".
     */
    private View writeButton;
    /**
     * Kinds from /memoMain.php; read by position while group is null.
     */
    private List<MemoMainResponse.MemoMainItem> groups = new ArrayList<>();
    /**
     * Groups of "G" from /groupMemoList.php; read by position while the group list is shown.
     */
    private List<GroupMemoListResponse.GroupMemoItem> memoGroups = new ArrayList<>();
    /**
     * Notes from either note reply, own or group; read by position when a note is tapped.
     */
    private List<MemoListResponse.MemoItem> memos = new ArrayList<>();
    /**
     * The open kind ("M" or "G"), null while the kinds are shown; and the open group of "G", null
     * while the list of groups is shown.
     */
    private MemoMainResponse.MemoMainItem group;
    private GroupMemoListResponse.GroupMemoItem memoGroup;

    /**
     * Precondition: group is non-null; called while the kinds are shown it would throw
     * NullPointerException.
     */
    private boolean isMyMemo() {
        return "M".equals(group.getGroupId());
    }

    /**
     * Nested choice: no kind gives the message_box string, a kind without an open group gives that
     * kind's name, and an open group gives the group's name.
     */
    private String title() {
        return group == null ? getString(R.string.message_box) : memoGroup == null ? group.getGroupNm() : memoGroup.getGroupMemoName();
    }

    /**
     * Issues one request per state, tested in the same order as title; the spinner shown here
     * stays until onResponse or onError for that path hides it. Only the group note request also
     * sends the stored user id from AppPrefs.
     */
    private void load() {
        showLoading();
        if (group == null) {
            LibrarySeatApi.getInstance().getMemoMain();
        } else if (isMyMemo()) {
            LibrarySeatApi.getInstance().getMemos(group.getGroupId(), "", 1);
        } else if (memoGroup == null) {
            LibrarySeatApi.getInstance().getGroupMemos(1);
        } else {
            LibrarySeatApi.getInstance().getGroupMemoContents(AppPrefs.getInstance(getApplicationContext()).getUserId(), memoGroup.getGroupMemoSeq(), "", 1);
        }
    }

    /**
     * Shows the kinds (null), the given kind's notes or groups, or the given group's notes, and loads it.
     */
    private void openGroup(MemoMainResponse.MemoMainItem item, GroupMemoListResponse.GroupMemoItem itemGroup) {
        group = item;
        memoGroup = itemGroup;
        // Cleared at once, so while the new reply is pending no row of the old level can be tapped
        // against the wrong list.
        adapter.clear();
        // Hidden on the kinds and on the group list of "G": e.g. group "G" with memoGroup null
        // gives false || (true && true), so GONE; "M" gives VISIBLE. The group == null test comes
        // first, so isMyMemo never sees a null group.
        writeButton.setVisibility(group == null || !isMyMemo() && memoGroup == null ? View.GONE : View.VISIBLE);
        // The title is skipped when BaseActivity gives no action bar.
        if (actionBar != null) {
            actionBar.setTitle(title());
        }
        load();
    }

    /**
     * Own notes pass the kind id with the note's own group id and seq; group notes pass the note's
     * group memo seq and seq. Either successful reply ends in a reload of the current level.
     */
    private void deleteMemo(MemoListResponse.MemoItem memo) {
        showLoading();
        if (isMyMemo()) {
            LibrarySeatApi.getInstance().deleteMemo(group.getGroupId(), memo.getGroupId(), memo.getSeqId());
        } else {
            LibrarySeatApi.getInstance().deleteGroupMemo(memo.getGroupMemoSeq(), memo.getSeqId());
        }
    }

    @Override
    public void onAction(int actionId) {
        // 0 is routed through onBackPressed, so it climbs one level like the back key; other ids
        // go to BaseActivity.
        if (actionId == 0) {
            onBackPressed();
        } else {
            super.onAction(actionId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes up one level; the kinds' new counts are loaded again.
        if (memoGroup != null) {
            // From a group's notes back to the group list of the same kind, which is loaded again.
            openGroup(group, null);
        } else if (group != null) {
            // From a kind back to the kinds list, reloading their new counts.
            openGroup(null, null);
        } else {
            // Only from the kinds list does back leave the screen.
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The visibility test drops clicks while the button is hidden; when it is visible,
        // openGroup's rule ensures group is set and, outside "M", memoGroup too, so the lines
        // below never meet null.
        if (v.getId() == R.id.tv_write && writeButton.getVisibility() == View.VISIBLE) {
            Bundle bundle = new Bundle();
            bundle.putString("key_write_type", "value_write_memo");
            bundle.putString("key_memo_type", group.getGroupId());
            // Own notes send an empty group id; group notes send the open group's seq.
            bundle.putString("key_group_id", isMyMemo() ? "" : memoGroup.getGroupMemoSeq());
            startActivityWithExtras(ReviewWriteActivity.class, bundle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the list that last filled the adapter for this level.
        if (group == null) {
            openGroup(groups.get(position), null);
        } else if (!isMyMemo() && memoGroup == null) {
            openGroup(group, memoGroups.get(position));
        } else {
            // final so the dialog callback can still use it after this method returns.
            final MemoListResponse.MemoItem memo = memos.get(position);
            // Only the writer's own notes can be deleted.
            if ("Y".equals(memo.getDelYn())) {
                // Asks first; only confirm (3) deletes, while cancel or back (1) leaves the note.
                showMessageResDialog(R.string.delete_memo, new DialogCallback() {
                    @Override
                    public void onDialogResult(int flag, int buttonId, Object returnData) {
                        if (buttonId == 3) {
                            deleteMemo(memo);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onError(String api, VolleyError error) {
        // Replies can land after the screen starts finishing; they are dropped then.
        if (isFinishing()) {
            return;
        }
        // The listener is shared, so only this screen's paths are handled; /memoList.php and
        // /delMemo.php match by prefix, the rest exactly.
        if ("/memoMain.php".equals(api) || "/groupMemoList.php".equals(api) || api.startsWith("/memoList.php") || "/groupMemoContentList.php".equals(api)
                || api.startsWith("/delMemo.php") || "/delGroupMemo.php".equals(api)) {
            showMessageRes(R.string.error_connect_network);
            hideLoading();
        }
    }

    @Override
    public void onResponse(String api, String response) {
        if (isFinishing()) {
            return;
        }
        if ("/memoMain.php".equals(api)) {
            MemoMainResponse data = ResponseParser.parseResponse(api, response, MemoMainResponse.class);
            // resultCode "0" is success; any other code shows the server's message through
            // getErrorMessage and leaves the backing list unchanged.
            if ("0".equals(data.getResultCode())) {
                groups = data.getItems();
                adapter.clear();
                for (MemoMainResponse.MemoMainItem item : groups) {
                    // A kind with newYn "Y" shows its name and new count through the
                    // new_memo_count format; the others show only the name.
                    adapter.add("Y".equals(item.getNewYn()) ? getString(R.string.new_memo_count, item.getGroupNm(), item.getNewCnt()) : item.getGroupNm());
                }
            } else {
                showMessageDialog(getErrorMessage(data.getMessage()));
            }
            // Hidden on both outcomes of this reply.
            hideLoading();
        } else if ("/groupMemoList.php".equals(api)) {
            GroupMemoListResponse data = ResponseParser.parseResponse(api, response, GroupMemoListResponse.class);
            if ("0".equals(data.getResultCode())) {
                memoGroups = data.getItems();
                adapter.clear();
                for (GroupMemoListResponse.GroupMemoItem item : memoGroups) {
                    adapter.add(item.getGroupMemoName());
                }
            } else {
                showMessageDialog(getErrorMessage(data.getMessage()));
            }
            hideLoading();
        } else if (api.startsWith("/memoList.php") || "/groupMemoContentList.php".equals(api)) {
            MemoListResponse data = ResponseParser.parseResponse(api, response, MemoListResponse.class);
            if ("0".equals(data.getResultCode())) {
                memos = data.getItems();
                adapter.clear();
                for (MemoListResponse.MemoItem memo : memos) {
                    // Row text is the contents, then on a second line the writer's name and the
                    // date.
                    adapter.add(memo.getContents() + "\n" + memo.getUserName() + " " + memo.getMemoDt());
                }
            } else {
                showMessageDialog(getErrorMessage(data.getMessage()));
            }
            hideLoading();
        } else if (api.startsWith("/delMemo.php") || "/delGroupMemo.php".equals(api)) {
            BaseResponse data = ResponseParser.parseResponse(api, response, BaseResponse.class);
            hideLoading();
            // On success a toast, then load reissues the current level's request and shows the
            // spinner again.
            if ("0".equals(data.getResultCode())) {
                showToast(R.string.delete_complete);
                load();
            } else {
                showMessageDialog(getErrorMessage(data.getMessage()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Starts empty; each list reply fills it, one plain text line per row.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        writeButton = findViewById(R.id.tv_write);
        writeButton.setOnClickListener(this);

        // This listener is removed in onDestroy.
        LibrarySeatApi.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed so the shared LibrarySeatApi stops calling back into a destroyed activity.
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every resume, so a note written in ReviewWriteActivity shows on return.
        load();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (actionBar != null) {
            // title() is used so a return from another screen keeps the current level's title.
            actionBar.setMode(ActionBarView.ActionBarMode.BACK_TITLE_ID);
            actionBar.setTitle(title());
        }
    }
}
