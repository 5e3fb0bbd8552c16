/*
 * Lets the user pick a 1-, 2- or 3-hour slot from a start time passed in the intent, then submits
 * a carrel reservation. onCreate reads the start time, room number and reservable minutes from the
 * extras and shows a summary line. It adds one locked row holding the saved user ID and enables
 * only the hour buttons whose length fits within reservableMinute. The apply button checks that an
 * hour is selected, asks for confirmation, then calls reserveCarrel with values read from the
 * intent. A successful response shows the server message and, once that dialog is dismissed,
 * returns RESULT_OK to the caller.
 */
package mmm.slpck.dankook.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.ReserveResponse;
import app.norlelor.network.ResponseParser;
import app.norlelor.pref.AppPrefs;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.util.Logger;

/**
 * 개인 열람실 타임 선택
 */

public class CarrelReserveActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * Summary of date, room and start time. Its full text is reused as the left side of the
     * confirmed time range.
     */
    private TextView reserveInfoView;
    /**
     * Filled by addUserIdFields with one EditText per row. Row 0 holds the saved user ID.
     */
    private List<EditText> userIdInputs = new ArrayList<>();
    private List<EditText> pendingUserIdInputs = new ArrayList<>();
    private List<View> hourButtons = new ArrayList<>();
    /**
     * Start time in "yyyy-MM-dd HH:mm:ss" form, taken from the "titleDate" extra. It is parsed
     * both in onCreate and in computeEndTime.
     */
    private String startTime;
    private String roomNo;
    /**
     * Upper bound, in minutes, on the slot length. Bundle.getInt returns 0 when the key is absent,
     * and then every hour button is disabled.
     */
    private int reservableMinute;

    /**
     * The hour is left unpadded and the minute is padded, so 9:05 becomes "9:05" and 14:30 becomes
     * "14:30".
     */
    private String formatTime(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + padTwoDigits(calendar.get(Calendar.MINUTE));
    }


    /**
     * Shows the remove button only while the field has text. The watcher fires only on later
     * changes, not for text set before it was attached.
     */
    private void bindRemoveButton(EditText et, View btnRemove) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (btnRemove != null) {
                    btnRemove.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Rebuilds both input lists and then inflates `total` rows. Row 0 is prefilled with the stored
     * user ID, disabled and highlighted. Because its text is set before bindRemoveButton, it does
     * not trigger the watcher.
     */
    private void addUserIdFields(LinearLayout parent, int total) {
        userIdInputs.clear();
        pendingUserIdInputs.clear();

        String userId = AppPrefs.getInstance(getApplicationContext()).getUserId();
        for (int i = 0; i < total; i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.view_reserve_user_id, parent, false);
            EditText userId_et = (EditText) inflate.findViewById(R.id.et_user_id);
            View iv_user = inflate.findViewById(R.id.iv_user);
            View btn_remove = inflate.findViewById(R.id.btn_user_id_remove);

            if (i == 0) {
                userId_et.setText(userId);
                userId_et.setEnabled(false);
                userId_et.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_009e96));
                iv_user.setSelected(true);
            }

            bindRemoveButton(userId_et, btn_remove);
            parent.addView(inflate);

            userIdInputs.add(userId_et);


            // Clearing the text also hides this button through the watcher set up in
            // bindRemoveButton.
            btn_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userId_et != null) userId_et.setText("");
                }
            });


        }
    }

    /**
     * Each button is enabled only when its length fits in reservableMinute. For example, 150
     * enables the 1- and 2-hour buttons and disables the 3-hour one.
     */
    private void setupHourButtons(TextView reserveTimeView) {
        hourButtons.clear();
        hourButtons.add(findViewById(R.id.btn_hour1));
        hourButtons.add(findViewById(R.id.btn_hour2));
        hourButtons.add(findViewById(R.id.btn_hour3));

        for (View btn : hourButtons) {
            btn.setEnabled(isHourAvailable(btn));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects the clicked button and deselects the rest, so at most one hour stays
                    // selected. hasSelectedHour and getSelectedMinutes depend on that.
                    if (v.isEnabled())
                        v.setSelected(true);
                    for (View btn : hourButtons) {
                        if (v.isEnabled()) {
                            if (v.getId() != btn.getId())
                                btn.setSelected(false);
                        }
                    }
                    // Writes "<summary> ~ <end time>". For a 09:30 start with the 2-hour button,
                    // the right side is "11:30".
                    reserveTimeView.setText(String.format("%s ~ %s"
                            , reserveInfoView.getText()
                            , computeEndTime(v.getId())));
                }
            });
        }
    }

    private boolean isHourAvailable(View hourBtn) {
        return reservableMinute >= getHourMinutes(hourBtn);
    }

    /**
     * Maps a button to 60, 120 or 180 minutes. A null view or an unknown ID gives 0.
     */
    private int getHourMinutes(View hourBtn) {
        int hourMinutes = 0;

        if (hourBtn != null) {
            switch (hourBtn.getId()) {
                case R.id.btn_hour1:
                    hourMinutes = 1 * 60;
                    break;
                case R.id.btn_hour2:
                    hourMinutes = 2 * 60;
                    break;
                case R.id.btn_hour3:
                    hourMinutes = 3 * 60;
                    break;
            }
        }
        return hourMinutes;
    }

    private void showMessageAndFinish(String content) {
        DialogHelper.createDialog(CarrelReserveActivity.this,
                content,
                new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int response, Object extra) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Parses startTime, adds the button's hours and formats the result. Calendar handles rollover,
     * so 23:00 plus 1 hour gives "0:00". If parsing throws ParseException, the method returns "".
     */
    private String computeEndTime(int hourBtnId) {
        String endTime = "";
        Calendar inst = null;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            inst = Calendar.getInstance();
            inst.setTime(format.parse(startTime));

            switch (hourBtnId) {
                case R.id.btn_hour1:
                    inst.add(Calendar.HOUR, 1);
                    break;
                case R.id.btn_hour2:
                    inst.add(Calendar.HOUR, 2);
                    break;
                case R.id.btn_hour3:
                    inst.add(Calendar.HOUR, 3);
                    break;
            }
            endTime = formatTime(inst);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return endTime;
    }

    /**
     * Left-pads single digits: 5 becomes "05", while 30 stays "30".
     */
    private String padTwoDigits(int val) {
        String text = String.valueOf(val);

        return text.length() == 1 ? "0" + text : text;
    }


    /**
     * Hides the keyboard and stops with a prompt if no hour is selected. Otherwise it submits only
     * when the confirmation dialog reports response 3.
     */
    private void confirmReservation() {
        hideKeyboard();
        if (!hasSelectedHour()) {
            showMessageRes(R.string.please_select_use_time);
            return;
        }

        showMessageResDialog(R.string.would_you_reserve, new DialogCallback() {
            @Override
            public void onDialogResult(int requestCode, int response, Object extra) {
                if (response == 3) {
                    submitReservation();
                }
            }
        });

    }

    /**
     * Request values come from the "reserveDate", "roomNo" and "startTime" extras, not from the
     * title fields read in onCreate. usePeriod is the minute count as a string, such as "120". The
     * indicator is hidden in onResponse or onError.
     */
    private void submitReservation() {
        showLoading();
        String reserveDate = getIntent().getStringExtra("reserveDate");
        String carrelNo = getIntent().getStringExtra("roomNo");
        String startTime = getIntent().getStringExtra("startTime");
        String usePeriod = getSelectedMinutes();
        LibrarySeatApi.getInstance().reserveCarrel(carrelNo, reserveDate, startTime, usePeriod);
    }



    private boolean hasSelectedHour() {
        boolean selected = false;
        for (View view : hourButtons) {
            if (view.isSelected()) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Returns the minutes of the first selected button, or null when none is selected.
     * confirmReservation checks for a selection before this runs.
     */
    private String getSelectedMinutes() {
        String minutes = null;
        for (View view : hourButtons) {
            if (view.isSelected()) {
                minutes = String.valueOf(getHourMinutes(view));
                break;
            }
        }
        return minutes;
    }


    /**
     * Only the reservation path is handled. Finishing activities skip UI work.
     */
    @Override
    public void onError(String cgi, VolleyError error) {
        if (!isFinishing()) {
            if ("/reserveCarrel.php".equals(cgi)) {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        }
    }

    @Override
    public void onResponse(String cgi, String response) {
        if (!isFinishing()) {
            if ("/reserveCarrel.php".equals(cgi)) {
                ReserveResponse res = ResponseParser.parseResponse(cgi, response, ReserveResponse.class);
                // On code "0", the message dialog finishes the screen with RESULT_OK once
                // dismissed. Other codes show the error text and keep the screen open.
                if ("0".equals(res.getResultCode())) {
                    showMessageAndFinish(res.getMessage());
                } else {
                    showMessageDialog(getErrorMessage(res.getMessage()));
                }
                // The indicator is hidden as soon as the dialog is shown, before the user
                // dismisses it.
                hideLoading();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reserve_apply:
                confirmReservation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrel_reserve);
        reserveInfoView = (TextView) findViewById(R.id.tv_reserve);
        TextView reserveTimeView = (TextView) findViewById(R.id.tv_reserve_confirm);
        LinearLayout parentUserId = (LinearLayout) findViewById(R.id.ll_parent_user_id);
        Intent intent = getIntent();


        // Without extras, no summary or user row is built and startTime stays null.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                startTime = bundle.getString("titleDate");
                roomNo = bundle.getString("titleRoomNo");
                reservableMinute = bundle.getInt("reservableMinute");
                Logger.log("start time : " + startTime);
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(format.parse(startTime));
                    // MONTH is zero-based, so 1 is added before formatting with the month_day
                    // string.
                    String monthDay = String.format(getString(R.string.month_day), String.valueOf(calendar.get(Calendar.MONTH) + 1), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                    reserveInfoView.setText(String.format("%s %s %s"
                            , monthDay
                            , roomNo
                            , formatTime(calendar)));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Exactly one user ID row is built, holding the signed-in user.
                addUserIdFields(parentUserId, 1);
            }
        }
        // The hour buttons are set up even without extras. reservableMinute is then 0, so all
        // three are disabled.
        setupHourButtons(reserveTimeView);
        findViewById(R.id.btn_reserve_apply).setOnClickListener(this);
        // Registered for reservation callbacks until onDestroy removes it.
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
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.reserve_now);
        }
    }


}
