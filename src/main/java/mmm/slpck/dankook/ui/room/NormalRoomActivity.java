/*
 * Lists the general reading rooms and, in a list header, up to three favourite-seat buttons. Every
 * resume requests the favourite seats ("/mySelSeat.php") and the room status
 * ("/seatStatusList.php") through the shared LibrarySeatApi listener, and onResponse routes each
 * answer by endpoint. A favourite button asks for confirmation and sends "/assignSeat.php"
 * directly. A room tap opens SeatTicketingActivity with request code 3 and sets seatClicked, and
 * assign responses are skipped here until that screen returns. A successful assignment on either
 * screen leads to MySeatActivity and closes this one.
 */
package mmm.slpck.dankook.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.CheckResponse;
import app.norlelor.model.CheckResponse.CheckItem;
import app.norlelor.model.ReserveListResponse;
import app.norlelor.model.ReserveListResponse.ReserveItem;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import norlelor.ui.myseat.MySeatActivity;
import mmm.slpck.dankook.util.Logger;

/**
 * 일반 열람실 좌석 현황과 선호 좌석(최대 3개) 표시, 좌석 배정 요청
 */
public class NormalRoomActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {


    private NormalRoomAdapter seatAdapter;
    private View fabMy;
    private View preferSeatsLayout;
    private View noSeatView;
    /**
     * True from a room tap until the ticketing screen returns; while it is true, "/assignSeat.php"
     * responses are not handled here.
     */
    private boolean seatClicked;
    private Bundle args;
    /**
     * The three header buttons; a button's index matches its entry in preferSeats and is stored as
     * its tag.
     */
    private List<Button> preferButtons = new ArrayList<>();
    /**
     * Replaced by each successful favourites response. Click listeners read it at click time, so
     * they always see the latest list.
     */
    private List<CheckItem> preferSeats = new ArrayList<>();
    /**
     * Comes from the "libGB" extra and stays "" when there are no extras; it is passed to every
     * seat status request.
     */
    private String libGB = "";

    private void showSeatConfirm(String room, final String roomNo, final String seatNum) {
        Logger.info("setSeat() 열람실명 : " + room + " 열람실번호 : " + roomNo + " 좌석번호 : " + seatNum);
        // The confirmation text is filled with the room name and the seat number.
        String message = String.format(getString(R.string.would_you_seat_ticketing), room, seatNum);

        showMessageDialogWithListener(message, new DialogCallback() {
            @Override
            public void onDialogResult(int dialogType, int which, Object data) {
                // Only a dialog result of 3 sends the assignment; any other result just closes the
                // dialog.
                if (which == 3) {
                    assignSeat(roomNo, seatNum);
                }
            }
        });
    }

    private void assignSeat(String roomNo, String seatNum) {
        showLoading();
        // The answer arrives in onResponse under "/assignSeat.php".
        LibrarySeatApi.getInstance().assignSeat(roomNo, seatNum);
    }

    /**
     * 배정 완료 메시지를 보여 주고, 확인하면 내 좌석 화면으로 이동한다.
     * @param message
     */
    private void showMessageAndExit(String message) {
        // Any result from this dialog moves on: MySeatActivity is started with
        // FLAG_ACTIVITY_REORDER_TO_FRONT and this screen finishes.
        DialogHelper.createDialog(this, message, new DialogCallback() {
            @Override
            public void onDialogResult(int dialogType, int which, Object o) {
               startActivityWithFlags(MySeatActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                finish();
            }
        }).show();
    }

    private void bindPreferButtons() {
        int i = 0;
        for (Button btn : preferButtons) {
            // The tag is the button's index, read back on click to pick the matching favourite.
            btn.setTag(i);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    CheckItem item = preferSeats.get(position);
                    // The favourite's label, code and note serve as room name, room number and
                    // seat number.
                    showSeatConfirm(item.getLabel(), item.getCode(), item.getNote());
                }
            });
            i++;
        }
    }

    private void showPreferSeats() {
        preferSeatsLayout.setVisibility(View.VISIBLE);
        noSeatView.setVisibility(View.GONE);

        // Every button is hidden first; the favourites response then shows one button per
        // favourite.
        for (Button btn : preferButtons) {
            btn.setVisibility(View.INVISIBLE);
        }

    }

    private void showNoSeat() {
        preferSeatsLayout.setVisibility(View.GONE);
        noSeatView.setVisibility(View.VISIBLE);
    }



    @Override
    public void onError(String url, VolleyError e) {
        if (!isFinishing()) {
            // Failures of all three endpoints show the network error; a failed favourites call
            // also switches the header to the no-seat view.
            if ("/assignSeat.php".equals(url) ||
                    "/seatStatusList.php".equals(url) ||
                    "/mySelSeat.php".equals(url)) {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
                if ("/mySelSeat.php".equals(url)) {
                    showNoSeat();
                }
            }
        }
    }


    @Override
    public void onResponse(String url, String response) {
        if (!isFinishing()) {
            if ("/seatStatusList.php".equals(url)) {
                ReserveListResponse reserveListResponse = ResponseParser.parseResponse(url, response, ReserveListResponse.class);
                if ("0".equals(reserveListResponse.getResultCode())) {
                    List<ReserveItem> reserveList = reserveListResponse.getReserves();
                    // A null or empty list leaves the previous rows in place.
                    if (reserveList != null && !reserveList.isEmpty()) {
                        seatAdapter.clear();
                        seatAdapter.addItems(reserveList);
                    }
                } else {
                    showMessageRes(R.string.error_connect_network);
                }
                hideLoading();
            } else if ("/mySelSeat.php".equals(url)) {
                CheckResponse checkResponse = ResponseParser.parseResponse(url, response, CheckResponse.class);
                if ("0".equals(checkResponse.getResultCode())) {
                    preferSeats = checkResponse.getItems();
                    showPreferSeats();
                    if (preferSeats != null && !preferSeats.isEmpty()) {
                        int i = 0;
                        for (CheckItem item : preferSeats) {
                            // At most as many favourites as there are buttons are shown: with four
                            // favourites, three buttons are filled and the fourth is skipped.
                            if (preferButtons.size() > i) {
                                Button btn = preferButtons.get(i);
                                btn.setVisibility(View.VISIBLE);
                                btn.setText(item.getLabel() + "\n" + String.format(getString(R.string.no_num), item.getNote()));
                                // A favourite whose use flag is not "Y" is still shown with its
                                // label, but its button is disabled.
                                btn.setEnabled("Y".equals(item.getUseYn()));
                                i++;
                            }
                        }
                    } else {// 선호 좌석이 없을 때
                        showNoSeat();
                    }

                } else {
                    showMessageRes(R.string.error_connect_network);
                    showNoSeat();
                }
                hideLoading();
            } else if ("/assignSeat.php".equals(url)) {
                if (!seatClicked) {
                    BaseResponse baseResponse = ResponseParser.parseResponse(url, response, BaseResponse.class);
                    if ("0".equals(baseResponse.getResultCode())) {
                        showMessageAndExit(baseResponse.getMessage());
                        // On success the dialog is shown and loading is hidden.
                        hideLoading();
                    } else {
                        showMessageDialog(getErrorMessage(baseResponse.getMessage()));
                        // Loading is not hidden on this path; the two refresh requests reload the
                        // favourites and room list, and their responses hide it.
                        refreshMySeat();
                    }
                }
            }
        }
    }

    /**
     * Both responses end in hideLoading, so the loading shown by the caller is hidden once an
     * answer arrives.
     */
    private void refreshMySeat() {
        LibrarySeatApi.getInstance().getMySelectedSeat();
        LibrarySeatApi.getInstance().getSeatStatusList(libGB);
    }

    @Override
    protected void openIdCard() {
        // The floating button is hidden while the ID card is open and shown again on the back key.
        fabMy.setVisibility(View.GONE);
        super.openIdCard();
    }


    @Override
    protected void onBackKeyPressed() {
        fabMy.setVisibility(View.VISIBLE);
        super.onBackKeyPressed();
    }

    /**
     * 좌석 발권 화면(요청 코드 3)에서 돌아왔을 때, 발권이 완료되었으면 내 좌석 화면으로 이동한다.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);
        switch (requestCode) {
            case 3:
                // Cleared whatever the result, so assign responses are handled here again.
                seatClicked = false;
                if (resultCode == RESULT_OK) {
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
        setContentView(R.layout.activity_normal_room);

        Intent intent = getIntent();

        args = new Bundle();

        // The extras replace the empty Bundle and may be null.
        if (intent != null) {
            args = intent.getExtras();
            if (args != null) {
                libGB = args.getString("libGB");
            }
        }

        seatClicked = false;

        fabMy = findViewById(R.id.fab_my);

        ListView listView = (ListView) findViewById(R.id.list_view);
        LayoutInflater inflater = getLayoutInflater();
        // The header is inflated without a parent and added to the list, so it occupies position
        // 0.
        View headerView = inflater.inflate(R.layout.header_reading_room, null, false);
        preferSeatsLayout = headerView.findViewById(R.id.ll_prefer_seats);
        noSeatView = headerView.findViewById(R.id.tv_no_seat);
        preferButtons.add((Button) headerView.findViewById(R.id.btn_prefer_seat_1));
        preferButtons.add((Button) headerView.findViewById(R.id.btn_prefer_seat_2));
        preferButtons.add((Button) headerView.findViewById(R.id.btn_prefer_seat_3));
        listView.addHeaderView(headerView);

        seatAdapter = new NormalRoomAdapter(this);

        listView.setAdapter(seatAdapter);
        listView.setOnItemClickListener(this);
        fabMy.setOnClickListener(this);

        // Buttons are bound before any data arrives; they read preferSeats only when tapped.
        bindPreferButtons();

        LibrarySeatApi.getInstance().addListener(this);
        // The header starts in favourites mode with all buttons hidden until the response arrives.
        showPreferSeats();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance()
                .removeListener(this);
    }

    /**
     * 열람실 항목을 누르면 좌석 발권 화면으로 이동한다.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);

        // The instanceof check filters out rows that are not rooms, such as the header.
        if (object != null && object instanceof ReserveItem) {
            ReserveItem item = (ReserveItem) object;
            // Rooms with an empty name do not open the ticketing screen.
            if (!TextUtils.isEmpty(item.getRoomName())) {

                Bundle args = new Bundle();
                args.putString("room_no", item.getRoomNo());
                // The "S" value is sent to the seat map page as searchGB.
                args.putString("room_gb", "S");
                startActivityForResultWithFlags(SeatTicketingActivity.class, args, 3);
                seatClicked = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen refetches both favourites and room status, so seats taken
        // elsewhere are shown.
        showLoading();
        refreshMySeat();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (actionBar != null) {
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.normal_reading_room);
        }
    }
}
