package mmm.slpck.dankook.ui.setting;

import android.os.Bundle;

import mmm.slpck.dankook.R;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;

/**
 * Settings screen, opened from the main menu. For now it shows only the action bar.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (actionBar != null)
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.setting);
    }
}
