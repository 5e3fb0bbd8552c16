/*
 * Serves as the QR scanner screen for BookLocationActivity's my-location button: CaptureActivity
 * does the scanning, and onCreate adds a close-style action bar over it with addContentView, whose
 * action just calls finish(). The activity joins the LibrarySeatApi listener list in onCreate and
 * leaves it in onDestroy, but its callbacks and click handler do nothing.
 */
package mmm.slpck.dankook.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.journeyapps.barcodescanner.CaptureActivity;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import norlelor.ui.common.ActionBarView;

public class MyLocationActivity extends CaptureActivity implements View.OnClickListener, ApiCallback{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full width and wrap-content height keep the action bar a strip of its own height over
        // the scanner view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ActionBarView actionBarView = new ActionBarView(MyLocationActivity.this);
        actionBarView.showWithTitleResId(ActionBarView.ActionBarMode.CLOSE_TITLE_ID, R.string.my_book_location);
        addContentView(actionBarView, params);

        actionBarView.setActionBarListener(new ActionBarView.ActionBarListener(){
            @Override
            public void onAction(int which){
                // Any action id closes the scanner.
                finish();
            }
        });

        // api listener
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

    }

    @Override
    public void onError(String sessionId, VolleyError error) {
        if(isFinishing())
            return;
    }

    @Override
    public void onResponse(String sessionId, String response) {
        if(isFinishing())
            return;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            default:
                break;
        }
    }
}
