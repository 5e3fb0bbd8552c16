/*
 * The push switches mirror the server: they are rebuilt from each /pushSettingList.php reply, and
 * a tap sends only the push id, after which the list is fetched again so every switch is redrawn
 * from the new reply. The smart-open switch is local only, stored in AppPrefs and starting or
 * stopping BeaconService directly. Replies come through the shared LibrarySeatApi listener,
 * filtered by url and dropped once the screen is finishing.
 */
package mmm.slpck.dankook.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.VolleyError;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.PushSettingListResponse;
import app.norlelor.network.ResponseParser;
import app.norlelor.pref.AppPrefs;
import norlelor.ibeacon.BeaconService;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;

/**
 * Settings screen, opened from the main menu: entries to preferred seats, help and notices, one
 * switch per push kind of /pushSettingList.php (each tap toggles it with /pushSetting.php), and the
 * ID-card smart-open switch, which starts or stops BeaconService.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Refilled with one Switch per push kind on every list reply.
     */
    private LinearLayout pushLayout;
    private Switch smartOpenSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.tv_prefer_seat).setOnClickListener(this);
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.tv_notice).setOnClickListener(this);
        pushLayout = (LinearLayout) findViewById(R.id.ll_push_settings);
        smartOpenSwitch = (Switch) findViewById(R.id.sw_smart_open);
        // Starts from the stored preference, not from whether BeaconService is running.
        smartOpenSwitch.setChecked(AppPrefs.getInstance(this).isIdcardSmartOpenSetting());
        // A click listener, not a checked-change one, so the setChecked above starts or stops
        // nothing.
        smartOpenSwitch.setOnClickListener(this);

        // Registered before the request is sent, so its reply reaches this screen.
        LibrarySeatApi.getInstance().addListener(this);
        showLoading();
        LibrarySeatApi.getInstance().getPushSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so the shared LibrarySeatApi stops calling this activity.
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prefer_seat:
                startActivity(PreferSeatActivity.class);
                break;
            case R.id.tv_help:
                startActivity(HelpActivity.class);
                break;
            case R.id.tv_notice:
                startActivity(NoticeActivity.class);
                break;
            case R.id.sw_smart_open:
                // A Switch toggles before its click listener runs, so this is already the new
                // state.
                boolean on = smartOpenSwitch.isChecked();
                AppPrefs.getInstance(this).setIdcardSmartOpenSetting(on);
                Intent intent = new Intent(this, BeaconService.class);
                if (on) {
                    startService(intent);
                } else {
                    stopService(intent);
                }
                break;
        }
    }

    private void showPushSettings(PushSettingListResponse response) {
        // Cleared first, so a reloaded list replaces the switches instead of adding a second set.
        pushLayout.removeAllViews();
        for (final PushSettingListResponse.PushSettingItem item : response.getItems()) {
            Switch pushSwitch = new Switch(this);
            pushSwitch.setText(item.getPushName());
            pushSwitch.setChecked("Y".equals(item.getPushUse()));
            // The request carries only the id, no on or off value; the list reload after the reply
            // resets each switch to the server's state.
            pushSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner stays through the /pushSetting.php reply, which hides nothing,
                    // until the reloaded list's reply hides it; an error on either call hides it
                    // at once.
                    showLoading();
                    LibrarySeatApi.getInstance().setPushSetting(item.getPushId());
                }
            });
            pushLayout.addView(pushSwitch);
        }
    }

    @Override
    public void onError(String url, VolleyError e) {
        if (!isFinishing()) {
            if ("/pushSettingList.php".equals(url) || "/pushSetting.php".equals(url)) {
                hideLoading();
                showMessageRes(R.string.error_connect_network);
            }
        }
    }

    @Override
    public void onResponse(String url, String response) {
        if (!isFinishing()) {
            if ("/pushSettingList.php".equals(url)) {
                PushSettingListResponse listResponse = ResponseParser.parseResponse(url, response, PushSettingListResponse.class);
                // Hidden before the result check, so both outcomes end the spinner.
                hideLoading();
                if ("0".equals(listResponse.getResultCode())) {
                    showPushSettings(listResponse);
                } else {
                    showMessageDialog(getErrorMessage(listResponse.getMessage()));
                }
            } else if ("/pushSetting.php".equals(url)) {
                BaseResponse baseResponse = ResponseParser.parseResponse(url, response, BaseResponse.class);
                if ("0".equals(baseResponse.getResultCode())) {
                    // The toast shows the server's own message text.
                    Toast.makeText(this, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    showMessageDialog(getErrorMessage(baseResponse.getMessage()));
                }
                // The list is read again so every switch shows the server's state.
                LibrarySeatApi.getInstance().getPushSettings();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Skipped when BaseActivity gives no action bar.
        if (actionBar != null)
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.setting);
    }
}
