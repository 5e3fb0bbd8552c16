/*
 * Shows an ID card fragment in a window that lets touches outside it pass to the windows behind
 * and also reports those outside touches. On first creation it adds a new fragment to the
 * fl_id_card container, and on recreation it reuses the fragment that was restored. When a new
 * intent reaches a running instance, it asks that same fragment to reload the card.
 */
package mmm.slpck.dankook.ui.idcard2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import mmm.slpck.dankook.R;
import norlelor.ui.common.IdCardFragment;

public class IdCardActivity extends AppCompatActivity {

    private IdCardFragment idCardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_NOT_TOUCH_MODAL sends touches outside this window to the windows behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH, set on the next line, makes the activity still receive an
        // ACTION_OUTSIDE event for them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.activity_id_card);

        // The reference is kept so that onNewIntent can reload the card already on screen instead
        // of adding a second fragment. A recreated screen keeps the card it restored.
        idCardFragment = (IdCardFragment) getSupportFragmentManager().findFragmentById(R.id.fl_id_card);
        if (idCardFragment == null) {
            idCardFragment = (IdCardFragment) IdCardFragment.newInstance(true);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.fl_id_card, idCardFragment);
            t.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The field is null only if onCreate has not run, so this check just guards that case.
        if (idCardFragment != null)
            idCardFragment.loadCard();
    }
}
