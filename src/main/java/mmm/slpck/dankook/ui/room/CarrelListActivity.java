/*
 * Shows the list of carrel groups fetched from the seat API and sends a tap either to a help page
 * or to a group's schedule screen. onCreate registers this activity as a listener on the shared
 * LibrarySeatApi instance and starts the list request, and onDestroy removes it again. Results
 * come back through onResponse or onError, which filter on the request path. When the schedule
 * screen returns RESULT_OK for request code 3, the activity brings MySeatActivity forward and
 * closes itself.
 */
package mmm.slpck.dankook.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.CarrelListResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import norlelor.ui.myseat.MySeatActivity;
import mmm.slpck.dankook.ui.setting.HelpDetailActivity;
import mmm.slpck.dankook.util.Logger;

public class CarrelListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback, CarrelListAdapter.CarrelCallback {

    private View fabMy;
    private CarrelListAdapter carrelAdapter;

    /**
     * The loading indicator shown here is hidden in onResponse or onError once the
     * "/carrelList.php" callback arrives.
     */
    private void requestCarrelList() {
        showLoading();
        LibrarySeatApi.getInstance().getCarrelList();
    }

    @Override
    public void onError(String cgi, VolleyError error) {
        // Callbacks can arrive after finish() has begun, so UI work is skipped then. Each callback
        // carries its request path, and only the carrel-list path is handled.
        if (!isFinishing()) {
            if ("/carrelList.php".equals(cgi)) {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        }
    }

    @Override
    public void onResponse(String cgi, String response) {
        if (!isFinishing()) {
            if ("/carrelList.php".equals(cgi)) {
                CarrelListResponse res = ResponseParser.parseResponse(cgi, response, CarrelListResponse.class);
                // Result code "0" counts as success. Any other code shows the network error
                // message.
                if ("0".equals(res.getResultCode())) {
                    List<CarrelListResponse.CarrelItem> list = res.getItems();

                    // A null or empty list leaves the adapter's previous items in place instead of
                    // clearing them.
                    if (list != null && !list.isEmpty()) {
                        carrelAdapter.clear();
                        carrelAdapter.addItems(list);
                    }

                }else{
                    showMessageRes(R.string.error_connect_network);
                }
                // The indicator is hidden on both the success and the error-code branches.
                hideLoading();
            }
        }
    }


    @Override
    protected void openIdCard() {
        // The floating button is hidden while the ID card is open and shown again by
        // onBackKeyPressed.
        fabMy.setVisibility(View.GONE);
        super.openIdCard();
    }

    @Override
    protected void onBackKeyPressed() {
        fabMy.setVisibility(View.VISIBLE);
        super.onBackKeyPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);
        switch (requestCode) {
            // Request code 3 matches the one onItemClick passes when it opens
            // CarrelScheduleActivity. On RESULT_OK, FLAG_ACTIVITY_REORDER_TO_FRONT brings an
            // existing MySeatActivity forward rather than stacking a new one, and this list
            // closes.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    startActivityWithFlags(MySeatActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_my:
                startActivityWithFlags(MySeatActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_room);
        fabMy = findViewById(R.id.fab_my);

        ListView listView = (ListView) findViewById(R.id.list_view);
        carrelAdapter = new CarrelListAdapter(this, this);
        listView.setAdapter(carrelAdapter);
        listView.setOnItemClickListener(this);

        fabMy.setOnClickListener(this);
        // The listener is registered before requestCarrelList so the response has a receiver.
        // onDestroy unregisters it.
        LibrarySeatApi.getInstance().addListener(this);

        requestCarrelList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarrelListResponse.CarrelItem item = carrelAdapter.getItem(position);


        // TextUtils.isEmpty covers both null and "". A row with no room name does nothing when
        // tapped.
        if (!TextUtils.isEmpty(item.getRoomName())) {
            // The row labelled with this fixed text opens the carrel help page. Every other row
            // opens the schedule screen for its group ID and expects a result under code 3.
            if(item.getRoomName().equals("이용안내")){
                Bundle bundle = new Bundle();
                bundle.putString("helpTitle",getString(R.string.help_carrel));
                bundle.putInt("helpGB", 6);
                startActivityWithExtras(HelpDetailActivity.class, bundle);
            }else {
                Bundle bundle = new Bundle();
                bundle.putString("key_title", getString(R.string.carrel_room));
                bundle.putString("key_group_id", item.getGroupId());
                startActivityForResultWithFlags(CarrelScheduleActivity.class, bundle, 3);
            }
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // actionBar comes from BaseActivity and may be null. The title is reapplied on every
        // start.
        if (actionBar != null) {
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.carrel_room);
        }
    }


}
