/*
 * One text screen serves three modes, chosen by the "key_write_type" extra: writing a review,
 * editing one, or writing a memo. onCreate reads the extras into reviewId, writeType and memoType
 * and prefills the text when editing. The action bar's actions route to confirmCancel or submit,
 * and submit calls the matching LibrarySeatApi method. A success result sets RESULT_OK and
 * finishes, which lets the calling list reload. The activity listens to the API from onCreate to
 * onDestroy.
 */
package mmm.slpck.dankook.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.volley.VolleyError;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;

/**
 * 리뷰 작성
 */
public class ReviewWriteActivity extends BaseActivity implements ApiCallback {
    private EditText reviewInput;
    /**
     * The empty defaults keep the mode checks working when no extras arrive. reviewId holds the
     * book id when writing, the review id when editing, and the group id for a memo.
     */
    private String reviewId = "", writeType = "", memoType = "";

    // 취소 다이얼로그
    private void confirmCancel() {
        hideKeyboard();
        // Text left in the box asks for confirmation before leaving, while an empty box closes at
        // once. The message depends on the mode, with the memo message as the default.
        if (!TextUtils.isEmpty(reviewInput.getText().toString())) {
            int resId = R.string.cancel_memo_write;
            if ("value_write_review".equals(writeType)) {
                resId = R.string.cancel_review_write;
            } else if ("value_edit_review".equals(writeType)) {
                resId = R.string.cancel_review_edit;
            }
            showMessageResDialog(resId, new DialogCallback() {
                @Override
                public void onDialogResult(int what, int buttonId, Object obj) {
                    // Only button id 3 closes the screen; other results keep it open with its
                    // text.
                    if (buttonId == 3) {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    // 등록요청
    private void submit() {
        String review = reviewInput.getText().toString();
        // An empty box sends nothing and shows no message.
        if (!TextUtils.isEmpty(review)) {
            showLoading();
            hideKeyboard();
            if ("value_write_review".equals(writeType)) {
                LibrarySeatApi.getInstance().writeBookReview(reviewId, review);
            } else if ("value_edit_review".equals(writeType)) {
                LibrarySeatApi.getInstance().updateBookReview(reviewId, review);
            } else if ("value_write_memo".equals(writeType)) {
                // Memo type "G" goes to the group memo call; any other type is passed to writeMemo
                // with an empty third argument.
                if (memoType.equals("G")) {
                    LibrarySeatApi.getInstance().writeGroupMemo(reviewId, review);
                } else {
                    LibrarySeatApi.getInstance().writeMemo(memoType, reviewId, "", review);
                }
            }
        }
    }

    @Override
    public void onAction(int id) {
        // Action id 0 runs the cancel check and id 1 submits; any other id is ignored.
        switch (id) {
            case 0:
                confirmCancel();
                break;
            case 1:
                submit();
                break;
        }
    }

    @Override
    public void onError(String apiName, VolleyError error) {
        if (!isFinishing()) {
            // Only the four write and update API names are handled, matching the calls submit can
            // make.
            if ("/writeGroupMemo.php".equals(apiName) || "/updateBookReview.php".equals(apiName) || "/writeBookReview.php".equals(apiName) || "/writeMemo.php".equals(apiName)) {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        }
    }

    @Override
    public void onResponse(String apiName, String response) {
        if (!isFinishing()) {
            if ("/writeGroupMemo.php".equals(apiName) || "/updateBookReview.php".equals(apiName) || "/writeBookReview.php".equals(apiName) || "/writeMemo.php".equals(apiName)) {
                BaseResponse parsed = ResponseParser.parseResponse(apiName, response, BaseResponse.class);
                if ("0".equals(parsed.getResultCode())) {
                    // RESULT_OK tells the caller that started this screen for a result to reload.
                    // On a failure code the screen stays open with the text intact.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMessageRes(R.string.error_connect_network);
                }
                hideLoading();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the cancel action, so typed text is not
        // dropped without asking.
        confirmCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_write);
        reviewInput = (EditText) findViewById(R.id.et_review);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                memoType = data.getString("key_memo_type");
                writeType = data.getString("key_write_type");
                memoType = data.getString("key_memo_type");
                // Reviews allow up to 120 lines and memos 200; only edit mode prefills the box.
                if ("value_write_review".equals(writeType)) {
                    reviewId = data.getString("key_review_id", "");
                    reviewInput.setMaxLines(120);
                } else if ("value_edit_review".equals(writeType)) {
                    String review = data.getString("key_review_text");
                    reviewId = data.getString("key_review_id", "");
                    reviewInput.setMaxLines(120);
                    reviewInput.setText(review);
                } else if ("value_write_memo".equals(writeType)) {
                    reviewId = data.getString("key_group_id", "");
                    reviewInput.setMaxLines(200);
                }
            }
        }
        LibrarySeatApi.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (actionBar != null) {
            // The title defaults to the generic contents title, which is the one memos use.
            int resId = R.string.write_contents;
            if ("value_write_review".equals(writeType)) {
                resId = R.string.review_write_title;
            } else if ("value_edit_review".equals(writeType)) {
                resId = R.string.review_edit_title;
            }
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.CANCEL_TITLE_COMPLETE, resId);
        }
    }
}
