package mmm.slpck.dankook.ui.push;

import android.os.Bundle;

import norlelor.ui.common.BaseActivity;

/**
 * Opened by a push notification's tap.
 */
public class PushDummyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
