/*
 * Shows the user's current seats, reservations and lockers as a pager of cards with dot
 * navigation. Below the cards are three history tabs. The activity registers with the
 * LibrarySeatApi singleton in onCreate and unregisters in onDestroy. onResponse and onError route
 * each result by its API path. On resume, and after most successful actions, it requests the seat
 * status again and rebuilds the cards from the response. Each action method shows the loading view
 * before its request, and the matching response branch hides it.
 */
package norlelor.ui.myseat;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.MySeatStatusResponse;
import app.norlelor.model.SeatListResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import norlelor.ui.common.TabPagerAdapter;
import mmm.slpck.dankook.ui.dialog.DialogCallback;

public class MySeatActivity extends BaseActivity implements ApiCallback, SeatHistoryAdapter.HistoryActionListener {
    /**
     * Adapter for the card pager. showSeats returns early while this is still null, before
     * initSeatAdapter has run.
     */
    private TabPagerAdapter seatAdapter;
    private ViewPager seatPager;
    private LinearLayout navigationLayout;
    /**
     * Holds one dot per card page, where index i matches pager position i. It is empty when there
     * are fewer than two pages.
     */
    private List<ImageView> navigationIcons = new ArrayList<>();
    private TabLayout tabLayout;
    private TabPagerAdapter tabAdapter;
    private Handler handler;
    /**
     * Set through setPendingReserveNo and read when a beaconCheck response succeeds. It starts as
     * an empty string.
     */
    private String pendingReserveNo = "";

    /**
     * The adapter starts with no pages, so updateNavigation adds no dots until the first status
     * response arrives.
     */
    private void initSeatAdapter(ViewPager viewPager){
        seatAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(seatAdapter);
        updateNavigation(seatAdapter.getCount());
    }

    /**
     * Replaces every card page. A null or empty list becomes a single EmptyCardFragment, so the
     * pager always has at least one page. The adapter is notified after clearing and again after
     * adding. The dots are then rebuilt and page 0 is selected, which matches the dot that
     * updateNavigation marks as selected.
     */
    private void showSeats(List<Fragment> fragments){
        if(seatAdapter == null) return;

        seatAdapter.clearFragments();

        seatAdapter.notifyDataSetChanged();

        if(fragments == null || fragments.isEmpty()){
            seatAdapter.addFragment(EmptyCardFragment.newInstance(null));
        } else {
            for(Fragment fragment : fragments){
                seatAdapter.addFragment(fragment);
            }
        }

        seatAdapter.notifyDataSetChanged();

        updateNavigation(seatAdapter.getCount());

        seatPager.setCurrentItem(0);
    }

    /**
     * Creates three history tabs, each given a type code ("R", "G" or "C") and this activity as
     * its HistoryActionListener. They are added in the same order as their titles.
     */
    private void initTabAdapter(ViewPager viewPager) {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        tabAdapter.addFragment(SeatHistoryFragment.newInstance("R", this), getString(R.string.help_normal_room));
        tabAdapter.addFragment(SeatHistoryFragment.newInstance("G", this), getString(R.string.group_study_room));
        tabAdapter.addFragment(SeatHistoryFragment.newInstance("C", this), getString(R.string.carrel_room));

        Log.i("MyTag", "tabAdapter.getCount()" + tabAdapter.getCount());

        viewPager.setAdapter(tabAdapter);
        // The offscreen limit equals the tab count, so every history tab page stays alive while
        // swiping. With the three tabs added here, the limit is 3.
        viewPager.setOffscreenPageLimit(tabAdapter.getCount());
    }

    /**
     * Rebuilds the dots from scratch each time. For example, 3 pages give 3 dots with the first
     * one selected, while 1 page gives none. navigationIcons is cleared together with the layout
     * so the two stay in step.
     */
    private void updateNavigation(int pageCount) {
        navigationIcons.clear();
        navigationLayout.removeAllViews();
        if(pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_navigation, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_navigation);
                imageView.setSelected(i == 0);
                navigationLayout.addView(view);
                navigationIcons.add(imageView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myseat);

        navigationLayout = (LinearLayout) findViewById(R.id.rl_navigation);

        handler = new Handler();

        seatPager = (ViewPager) findViewById(R.id.card_pager);
        initSeatAdapter(seatPager);
        // Marks only the dot whose index equals the new page position. With no dots, the loop does
        // nothing.
        seatPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if(navigationIcons != null){
                    int pos = 0;
                    for(ImageView imageView : navigationIcons){
                        imageView.setSelected(pos == position);
                        pos++;
                    }
                }
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.tab_pager);
        initTabAdapter(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // From here on, every API response and error reaches onResponse or onError until onDestroy
        // removes the listener.
        LibrarySeatApi.getInstance().addListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // actionBar comes from BaseActivity and may be null, so the title is set only when it
        // exists.
        if (actionBar != null) {
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.my_seat);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so both the cards and the selected
        // history tab are reloaded, including after the first onCreate.
        loadSeatStatus();
        refreshSelectedTab();
    }
    @Override
    public void onError(String apiName, VolleyError error) {
        // Results that arrive while the activity is finishing are dropped, so no dialogs or view
        // changes are made.
        if (isFinishing()) return;
        // Action request errors only report and hide loading, leaving the current cards as they
        // are. A failed status request also calls showSeats(null), which replaces the cards with
        // the single empty card.
        if ("/returnSeat.php".equals(apiName) || "/contSeat.php".equals(apiName)
                || "/cancelSroom.php".equals(apiName) || "/studyRoomCont.php".equals(apiName)
                || "/cancelCarrel.php".equals(apiName) || "/returnLocker.php ".equals(apiName)
                || "/studyRoomReturn.php".equals(apiName) || "/beaconCheck.php".equals(apiName)
                || "/returnCarrel.php".equals(apiName) || "/carrelCont.php".equals(apiName)
                || "/beaconGroupStatUpd.php".equals(apiName)) {
            showMessageRes(R.string.error_connect_network);
            hideLoading();
        } else if ("/mySeatStatus.php".equals(apiName)) {
            showMessageRes(R.string.error_connect_network);
            hideLoading();
            showSeats(null);
        }
    }

    @Override
    public void onResponse(String apiName, String response) {
        if (isFinishing()) return;
        if ("/mySeatStatus.php".equals(apiName)) {
            MySeatStatusResponse parsedResponse = ResponseParser.parseResponse(apiName, response, MySeatStatusResponse.class);
            // Only result code "0" rebuilds the cards. Any other code shows the network message
            // and keeps the cards already shown.
            if ("0".equals(parsedResponse.getResultCode())) {
                List<Fragment> fragments = new ArrayList<>();
                List<MySeatStatusResponse.RoomSeat> roomSeats = parsedResponse.getSeats();
                List<MySeatStatusResponse.RoomReserve> studyRoomReserves = parsedResponse.getStudyRoomReserves();
                List<MySeatStatusResponse.RoomReserve> carrelReserves = parsedResponse.getCarrelReserves();
                List<MySeatStatusResponse.LockerUsage> lockerUsages = parsedResponse.getLockers();
                if (roomSeats != null && !roomSeats.isEmpty()) {
                    for (MySeatStatusResponse.RoomSeat roomSeat : roomSeats) {
                        // Cards are added in this order: seats, study-room reservations, carrel reservations,
                        // lockers. Seats and reservations whose isDataEmpty() is true are skipped,
                        // and so are lockers with an empty number.
                        if(!roomSeat.isDataEmpty()) {
                            fragments.add(SeatCardFragment.newInstance(roomSeat.toBundle()));
                        }
                    }
                }
                if (studyRoomReserves != null && !studyRoomReserves.isEmpty()) {
                    for (MySeatStatusResponse.RoomReserve roomReserve : studyRoomReserves) {
                        if(!roomReserve.isDataEmpty()) {
                            fragments.add(GroupCardFragment.newInstance(roomReserve.toBundle()));
                        }
                    }
                }
                if (carrelReserves != null && !carrelReserves.isEmpty()) {
                    for (MySeatStatusResponse.RoomReserve roomReserve : carrelReserves) {
                        if(!roomReserve.isDataEmpty()) {
                            fragments.add(CarrelCardFragment.newInstance(roomReserve.toBundle()));
                        }
                    }
                }
                if(lockerUsages != null && !lockerUsages.isEmpty()){
                    for(MySeatStatusResponse.LockerUsage lockerUsage : lockerUsages){
                        if(!TextUtils.isEmpty(lockerUsage.getLockerNo())) {
                            fragments.add(LockerCardFragment.newInstance(lockerUsage.toBundle()));
                        }
                    }
                }
                // If every list is null, empty or filtered out, fragments is empty and showSeats
                // shows the empty card.
                showSeats(fragments);
            } else {
                showMessageRes(R.string.error_connect_network);
            }
            // Runs in both the success and failure branches, so the loading view started by
            // loadSeatStatus always ends here.
            hideLoading();
        } else if ("/returnSeat.php".equals(apiName) || "/returnCarrel.php".equals(apiName)
                || "/returnLocker.php ".equals(apiName) || "/studyRoomReturn.php".equals(apiName)) {
            BaseResponse baseResponse = ResponseParser.parseResponse(apiName, response, BaseResponse.class);
            // hideLoading is not called on success, because loadSeatStatus starts a status request
            // and its response hides the loading view.
            if ("0".equals(baseResponse.getResultCode())) {
                loadSeatStatus();
                refreshSelectedTab();
                showMessageDialog(baseResponse.getMessage());
            } else {
                showMessageDialog(baseResponse.getMessage());
                hideLoading();
            }
        } else if ("/contSeat.php".equals(apiName) || "/carrelCont.php".equals(apiName)
                || "/studyRoomCont.php".equals(apiName)) {
            // On success, only the card status is reloaded, not the history tab. Code "1" shows
            // the server message through getErrorMessage, and any other code shows the generic
            // network message.
            BaseResponse baseResponse = ResponseParser.parseResponse(apiName, response, BaseResponse.class);
            if ("0".equals(baseResponse.getResultCode())) {
                loadSeatStatus();
                showMessageDialog(baseResponse.getMessage());
            } else if ("1".equals(baseResponse.getResultCode())) {
                showMessageDialog(getErrorMessage(baseResponse.getMessage()));
                hideLoading();
            } else {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        } else if ("/cancelSroom.php".equals(apiName) || "/cancelCarrel.php".equals(apiName)) {
            // Same handling as extension, except that success also reloads the selected history
            // tab.
            BaseResponse baseResponse = ResponseParser.parseResponse(apiName, response, BaseResponse.class);
            if ("0".equals(baseResponse.getResultCode())) {
                loadSeatStatus();
                refreshSelectedTab();
                showMessageDialog(baseResponse.getMessage());
            } else if ("1".equals(baseResponse.getResultCode())) {
                showMessageDialog(getErrorMessage(baseResponse.getMessage()));
                hideLoading();
            } else {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        } else if ("/beaconCheck.php".equals(apiName)) {
            BaseResponse baseResponse = ResponseParser.parseResponse(apiName, response, BaseResponse.class);
            if ("0".equals(baseResponse.getResultCode())) {
                // Passing the check sends a second request with pendingReserveNo. The loading view is
                // left to that follow-up response.
                updateBeaconGroupStatus(pendingReserveNo);
            } else {
                // A failed beacon check ends the flow: the follow-up status update is not sent and
                // loading is hidden.
                showMessageDialog(baseResponse.getMessage());
                hideLoading();
            }
        } else if ("/beaconGroupStatUpd.php".equals(apiName)) {
            BaseResponse baseResponse = ResponseParser.parseResponse(apiName, response, BaseResponse.class);
            if ("0".equals(baseResponse.getResultCode())) {
                // hideLoading runs first, and then loadSeatStatus shows loading again for the
                // status reload.
                hideLoading();
                showMessageDialog(baseResponse.getMessage());
                loadSeatStatus();
                refreshSelectedTab();
            } else {
                showMessageDialog(baseResponse.getMessage());
                hideLoading();
            }
        }
    }

    /**
     * Shows loading, then requests the status. The "/mySeatStatus.php" branch of onResponse or
     * onError hides it again.
     */
    private void loadSeatStatus() {
        showLoading();
        LibrarySeatApi.getInstance().getSeatStatus();
    }

    /**
     * Asks tabAdapter for the fragment at the selected tab position. It reloads only when that
     * fragment is a SeatHistoryFragment.
     */
    private void refreshSelectedTab(){
        int selectedPosition = tabLayout.getSelectedTabPosition();
        Fragment fragment = tabAdapter.getItem(selectedPosition);
        if(fragment != null && fragment instanceof SeatHistoryFragment){
            ((SeatHistoryFragment) fragment).reload();
        }
    }

    @Override
    public void onCarrelCancel(final SeatListResponse.SeatItem seat) {
        // Uses the same confirmation text as the card's own cancel button in CarrelCardFragment.
        showMessageResDialog(R.string.would_you_reservation_cancel_3, new DialogCallback() {
            @Override
            public void onDialogResult(int requestCode, int resultCode, Object data) {
                // Only resultCode 3 continues. Any other result sends nothing. seat.getReserveNo() is
                // passed as the reserve number.
                if(resultCode == 3){
                    cancelCarrel(seat.getReserveNo());
                }
            }
        });
    }

    /**
     * Like the other request methods below, this shows loading first. The matching response branch
     * in onResponse or onError hides it.
     */
    public void returnSeat(String roomNo, String seatNo){
        showLoading();
        LibrarySeatApi.getInstance().returnSeat(roomNo, seatNo);
    }

    @Override
    public void onGroupCancel(final SeatListResponse.SeatItem seat) {
        // The confirmation text depends on whether getMainChk() is "Y".
        showMessageResDialog("Y".equals(seat.getMainChk()) ? R.string.would_you_reservation_cancel_1 : R.string.would_you_reservation_cancel_2, new DialogCallback() {
            @Override
            public void onDialogResult(int requestCode, int resultCode, Object data) {
                // Only resultCode 3 sends the cancellation. Any other result does nothing.
                if(resultCode == 3){
                    cancelStudyRoom(seat.getReserveNo());
                }
            }
        });
    }

    public void returnLocker(String lockerNo){
        showLoading();
        LibrarySeatApi.getInstance().returnLocker(lockerNo);
    }

    /**
     * Called from CarrelCardFragment's extension dialog. contTime is minutes as text, for
     * example "120", and it is sent as continueCarrel.
     */
    public void extendCarrel(String sRoomReserveNO, String contTime){
        showLoading();
        LibrarySeatApi.getInstance().continueCarrel(sRoomReserveNO, contTime);
    }

    public void returnCarrel(String sRoomReserveNO){
        showLoading();
        LibrarySeatApi.getInstance().returnCarrel(sRoomReserveNO);
    }

    public void extendStudyRoom(String sRoomReserveNO, String contTime){
        showLoading();
        LibrarySeatApi.getInstance().continueStudyRoom(sRoomReserveNO, contTime);
    }

    public void returnStudyRoom(String sRoomReserveNO){
        showLoading();
        LibrarySeatApi.getInstance().returnStudyRoom(sRoomReserveNO);
    }

    /**
     * The request takes room and seat numbers only. Unlike the carrel and study-room extensions,
     * no duration is sent.
     */
    public void extendSeat(String roomNo, String seatNo){
        showLoading();
        LibrarySeatApi.getInstance().continueSeat(roomNo, seatNo);
    }

    public void cancelStudyRoom(String sRoomReserveNO){
        showLoading();
        LibrarySeatApi.getInstance().cancelStudyRoom(sRoomReserveNO);
    }

    public void cancelCarrel(String sRoomReserveNO){
        showLoading();
        LibrarySeatApi.getInstance().cancelCarrel(sRoomReserveNO);
    }

    /**
     * Called from the study-room card's confirm: the next passed beacon check confirms this
     * reservation.
     */
    public void setPendingReserveNo(String sRoomReserveNO){
        pendingReserveNo = sRoomReserveNO;
    }

    /**
     * Does not call showLoading itself. The "/beaconGroupStatUpd.php" branches of onResponse and
     * onError hide loading on every outcome.
     */
    public void updateBeaconGroupStatus(String sRoomReserveNO){
        LibrarySeatApi.getInstance().updateBeaconGroupStatus(sRoomReserveNO);
    }
}
