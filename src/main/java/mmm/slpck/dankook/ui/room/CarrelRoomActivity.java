/*
 * Shows a seven-day date strip starting today above a list of carrel rooms, and lets the user
 * confirm reserving an available room. onCreate builds the day buttons, attaches
 * CarrelRoomAdapter, registers with the shared LibrarySeatApi and selects today's date. selectDate
 * records the chosen date as yyyyMMdd and shows the loading indicator, and requestReserve shows
 * the indicator. A carrel-list response replaces the adapter's items. A successful reservation
 * response shows the server message and calls selectDate again with the stored date.
 */
package mmm.slpck.dankook.ui.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.CarrelListResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;

/**
 * 개인 열람실 방 리스트
 */

public class CarrelRoomActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {

    private CarrelRoomAdapter carrelRoomAdapter;
    /**
     * Last date passed to selectDate, as yyyyMMdd. It is reused after a successful reservation.
     */
    private String selectedDate = "";

    /**
     * Index into dayViews of the highlighted day. Click handlers compare each view's position
     * against it.
     */
    private int selectedDayPosition;
    private List<View> dayViews = new ArrayList<>();

    /**
     * Formats with a zero-padded month and day, so sorted strings follow calendar order.
     */
    private String formatDate(Calendar calendar) {
        DateFormat f = new SimpleDateFormat("yyyyMMdd");
        return f.format(calendar.getTime());
    }

    /**
     * One Calendar is advanced in place: the first pass adds 0 days and each later pass adds 1.
     * The buttons therefore cover today through six days ahead, with Calendar handling month and
     * year rollover.
     */
    private void addDayButtons(LinearLayout parent) {
        dayViews.clear();
        Calendar inst = Calendar.getInstance();

        selectedDayPosition = 0;

        for (int i = 0, total = 7; i < total; i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.view_reserve_day, parent, false);
            TextView tv_day = (TextView) inflate.findViewById(R.id.tv_week_day);
            TextView tv_date = (TextView) inflate.findViewById(R.id.tv_month_day);
            inst.add(Calendar.DATE, i == 0 ? 0 : 1);
            int month = inst.get(Calendar.MONTH) + 1;
            int date = inst.get(Calendar.DATE);
            tv_day.setText(getWeekDayName(inst.get(Calendar.DAY_OF_WEEK)));
            tv_date.setText(String.valueOf(date));
            inflate.setSelected(i == selectedDayPosition);

            // Position and yyyyMMdd date are stored as tags because the shared click handler reads
            // them back from the tapped view.
            inflate.setTag(R.id.position, i);
            inflate.setTag(R.id.date, formatDate(inst));
            parent.addView(inflate);
            dayViews.add(inflate);

            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights only the view whose index matches the tapped position, then
                    // selects that view's date.
                    selectedDayPosition = (int) v.getTag(R.id.position);
                    int sIdx = 0;
                    for (View sView : dayViews) {
                        sView.setSelected(sIdx == selectedDayPosition);
                        sIdx++;
                    }
                    selectDate(v.getTag(R.id.date).toString());
                }
            });
        }
    }

    private void selectDate(String date) {
        showLoading();
        selectedDate = date;
    }

    private void requestReserve(String carrelNo) {
        showLoading();
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK value from SUNDAY (1) to SATURDAY (7) and returns the
     * matching localized name.
     */
    private String getWeekDayName(int day) {
        int resId = 0;
        switch (day) {
            case Calendar.SUNDAY:
                resId = R.string.sunday;
                break;
            case Calendar.MONDAY:
                resId = R.string.monday;
                break;
            case Calendar.TUESDAY:
                resId = R.string.tuesday;
                break;
            case Calendar.WEDNESDAY:
                resId = R.string.wednesday;
                break;
            case Calendar.THURSDAY:
                resId = R.string.thursday;
                break;
            case Calendar.FRIDAY:
                resId = R.string.friday;
                break;
            case Calendar.SATURDAY:
                resId = R.string.saturday;
                break;
        }
        return getString(resId);
    }

    @Override
    public void onError(String cgi, VolleyError error) {
        // Both the list and reservation paths show the same network error and hide the indicator.
        if (!isFinishing()) {
            if ("/carrelList.php".equals(cgi)) {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }

            if ("/reserveCarrel.php".equals(cgi)) {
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
                if ("0".equals(res.getResultCode())) {
                    // Unlike CarrelListActivity, an empty but non-null list still clears the
                    // adapter.
                    if (res.getItems() != null) {
                        carrelRoomAdapter.clear();
                        carrelRoomAdapter.addItems(res.getItems());
                    }
                } else {
                    showMessageRes(R.string.error_connect_network);
                }
                hideLoading();
            } else if ("/reserveCarrel.php".equals(cgi)) {
                BaseResponse res = ResponseParser.parseResponse(cgi, response, BaseResponse.class);
                // Success and failure both show the server message. Only success calls selectDate
                // again with the stored date.
                if ("0".equals(res.getResultCode())) {
                    showMessageDialog(res.getMessage());
                    selectDate(selectedDate);

                } else {
                    showMessageDialog(res.getMessage());
                }
                hideLoading();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrel);
        LinearLayout day = (LinearLayout) findViewById(R.id.ll_parent_day);
        addDayButtons(day);
        ListView listView = (ListView) findViewById(R.id.list_view);
        carrelRoomAdapter = new CarrelRoomAdapter(this);
        listView.setAdapter(carrelRoomAdapter);
        listView.setOnItemClickListener(this);

        LibrarySeatApi.getInstance().addListener(this);

        // Day 0 is already highlighted by addDayButtons, and this selects the same date.
        selectDate(formatDate(Calendar.getInstance()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CarrelListResponse.CarrelItem item = carrelRoomAdapter.getItem(position);

        // Only rooms marked "Y" respond to a tap. The reservation is requested only when the
        // dialog reports response 3.
        if (item.getAvailable().equals("Y")) {
            showMessageDialogWithListener(String.format(getString(R.string.reserve_carrel), item.getRoomName()), new DialogCallback() {
                @Override
                public void onDialogResult(int requestCode, int response, Object extra) {
                    if (response == 3) {
                        requestReserve(item.getCarrelNo());
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // actionBar may be null. The title is reapplied on every start.
        if (actionBar != null) {
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.carrel_room);
        }
    }

}
