package mmm.slpck.dankook.ui.message;

import android.os.Bundle;

import mmm.slpck.dankook.R;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;

/**
 * Message box screen, opened from the home screen and by push data.
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (actionBar != null) {
            actionBar.setMode(ActionBarView.ActionBarMode.BACK_TITLE_ID);
        }
    }
}
