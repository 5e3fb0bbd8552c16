package mmm.slpck.dankook.ui.push;

import android.os.Bundle;

import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.main.IntroActivity;

/**
 * Opened by a push notification's tap. It hands the push's extras on to the intro, which carries
 * them through login to the home screen (a "pushGB" there opens the message box), and closes.
 */
public class PushDummyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityWithExtras(IntroActivity.class, getIntent().getExtras());
        finish();
    }
}
