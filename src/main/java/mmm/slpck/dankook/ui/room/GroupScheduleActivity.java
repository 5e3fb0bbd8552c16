/*
 * Shows a group study room timetable: a row of selectable days, one title column per room on the
 * current page, and a schedule list fed by ScheduleAdapter. onCreate reads the comma-separated
 * room list, fixes three or four columns, builds the title cells and requests today's map. Each
 * successful "/studyRoomMapNew.php" response builds the day row once from the day count it
 * reports, applies the server's room names and refills the adapter. Day taps reload the map for
 * that date, and the page buttons shift pageIndex for both the titles and the adapter. Tapping a
 * slot opens GroupReserveActivity with request code 3.
 */
package mmm.slpck.dankook.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import mmm.slpck.dankook.common.Constants;
import app.norlelor.model.CarrelScheduleResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.util.Logger;

/**
 * 그룹 스터디룸 예약장
 */
public class GroupScheduleActivity extends BaseActivity implements View.OnClickListener, ApiCallback, ScheduleAdapter.SeatClickListener {


    /**
     * Comes from the Constants.KEY_GROUP_ID extra and is sent unchanged as the room argument of
     * every schedule request.
     */
    private String roomList;
    /**
     * Parsed with Integer.parseInt when a slot is tapped, so by then it must be a decimal integer
     * string.
     */
    private String seatCount;
    private String libGb;

    /**
     * dayViews and dateStrings run in parallel: index i in each belongs to the i-th day cell, and
     * selectedDate relies on that.
     */
    private List<View> dayViews = new ArrayList<>();
    private List<View> titleViews = new ArrayList<>();
    private List<String> dateStrings = new ArrayList<>();

    /**
     * Set once in onCreate to 3 or 4. It fixes the number of title cells and is passed to the
     * adapter as its column count.
     */
    private int columnCount;
    /**
     * Page of rooms on screen; the first visible room is roomNos[pageIndex * columnCount].
     */
    private int pageIndex;
    /**
     * Index into dayViews of the highlighted day; it is reset to 0 whenever the day row is built.
     */
    private int selectedDay;

    private View prevButton;
    private View nextButton;

    /**
     * Replaced by the server's room names on each successful response, and empty until the first
     * one arrives.
     */
    private List<String> roomNos = new ArrayList<>();

    private ScheduleAdapter scheduleAdapter;

    // 날짜 선택 뷰가 이미 만들어졌는지 여부
    boolean dayInitialized = false;

    /**
     * Eight digits of year, month and day, zero-padded. It is the form sent to the server and
     * stored in each day cell's date tag.
     */
    private String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    private void addRoomTitles(LinearLayout parentTitle) {// 스터디룸 제목 칸을 만드는 함수
        titleViews.clear();
        // A spacer goes before every title except the first, so four columns give four titles and
        // three spacers; only the titles go into titleViews.
        for (int i = 0; i < columnCount; i++) {
            View child = LayoutInflater.from(this).inflate(R.layout.view_reserve_room_title, parentTitle, false);
            if (i > 0) {
                parentTitle.addView(LayoutInflater.from(this).inflate(R.layout.view_reserve_room_space, parentTitle, false));
            }
            parentTitle.addView(child);
            titleViews.add(child);
        }
    }

    private void addDayViews(LinearLayout parentDay, int dayCount) {// 날짜 선택 뷰를 만드는 함수
        // Set first so that later responses, which check this flag, don't append a second day row.
        dayInitialized = true;

        dateStrings.clear();
        dayViews.clear();

        Calendar calendar = Calendar.getInstance();
        selectedDay = 0;
        int month, day;
        for (int i = 0; i < dayCount; i++) {
            View child = LayoutInflater.from(this).inflate(R.layout.view_reserve_day, parentDay, false);
            TextView weekHeader = (TextView) child.findViewById(R.id.tv_week_day);
            TextView daySubheader = (TextView) child.findViewById(R.id.tv_month_day);

            // The first pass leaves the calendar on today and each later pass moves it one day on,
            // so cell i shows today plus i days.
            calendar.add(Calendar.DATE, i == 0 ? 0 : 1);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
            weekHeader.setText(weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            daySubheader.setText(String.valueOf(day));

            child.setSelected(i == selectedDay);
            child.setTag(R.id.position, i);
            child.setTag(R.id.date, formatDate(calendar));

            parentDay.addView(child);
            dayViews.add(child);

            // Display form without zero padding: month 3 and day 7 give year-3-7, unlike the
            // yyyyMMdd tag above.
            dateStrings.add(String.format("%s-%s-%s", calendar.get(Calendar.YEAR), month, day));

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped cell's position tag becomes the selection, every cell's highlight
                    // is redrawn, and the map is reloaded for that cell's date tag.
                    selectedDay = (int) view.getTag(R.id.position);
                    int i = 0;
                    for (View v : dayViews) {
                        v.setSelected(i == selectedDay);
                        i++;
                    }
                    loadSchedule(view.getTag(R.id.date).toString());
                }
            });
        }
    }

    private void showRooms(String roomList) {// 쉼표로 구분된 스터디룸 목록을 적용하는 함수
        if (!TextUtils.isEmpty(roomList)) {
            // Commas with any surrounding whitespace split the list, so "101, 102 ,103" gives
            // three entries. Arrays.asList returns a fixed-size list backed by the array.
            roomNos = Arrays.asList(roomList.split("\\s*,\\s*"));
            updatePageButtons();
            fillRoomNumbers();
        }
    }

    private void loadSchedule(String date) {
        showLoading();
        // The date changes with the chosen day, but the full room list is always sent. The answer
        // comes back through onResponse because this activity is a registered listener.
        LibrarySeatApi.getInstance().getStudyRoomMap(date, roomList);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK constants to the localized weekday strings.
     */
    private String weekdayName(int day) {
        int stringId = 0;
        switch (day) {
            case Calendar.SUNDAY:
                stringId = R.string.sunday;
                break;
            case Calendar.MONDAY:
                stringId = R.string.monday;
                break;
            case Calendar.TUESDAY:
                stringId = R.string.tuesday;
                break;
            case Calendar.WEDNESDAY:
                stringId = R.string.wednesday;
                break;
            case Calendar.THURSDAY:
                stringId = R.string.thursday;
                break;
            case Calendar.FRIDAY:
                stringId = R.string.friday;
                break;
            case Calendar.SATURDAY:
                stringId = R.string.saturday;
                break;
        }

        return getString(stringId);

    }

    private void updatePageButtons() {// 이전/다음 버튼 활성화 상태를 갱신하는 함수
        // Back is enabled only on pages after the first.
        prevButton.setEnabled(pageIndex > 0);
        // pageIndex counts pages of rooms, not days. Next stays enabled while rooms remain past
        // this page: 9 rooms in 4 columns enable it on page 0 (9 > 4) and page 1 (9 > 8), but not
        // on page 2 (9 > 12 fails).
        nextButton.setEnabled(roomNos.size() > (pageIndex + 1) * columnCount);
    }

    private void fillRoomNumbers() {// 현재 페이지의 스터디룸 번호를 표시하는 함수
        // The room index is pageIndex * columnCount + column. With 6 rooms in 4 columns, page 1
        // looks at indices 4 to 7, so the last two columns have no room.
        int total = roomNos.size();

        int i = 0;
        for (View child : titleViews) {
            int index = pageIndex * columnCount + i;
            View layoutRoomNo = child.findViewById(R.id.rl_room_no);
            TextView tvRoomNo = (TextView) child.findViewById(R.id.tv_room_no);
            if (total > index) {
                layoutRoomNo.setVisibility(View.VISIBLE);
                tvRoomNo.setText(roomNos.get(index));
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's width, so the titles stay
                // aligned with the schedule columns.
                layoutRoomNo.setVisibility(View.INVISIBLE);
            }
            i++;
        }
    }

    /**
     * Returns the display string of the first highlighted day, or "" when none is highlighted.
     */
    private String selectedDate() {
        int i = 0;
        for (View child : dayViews) {
            if (child.isSelected()) {
                return dateStrings.get(i);
            }
            i++;
        }

        return "";
    }

    @Override
    public void onSeatClick(String time, int position, String startTime, String roomNo, int reservableMinutes) {
        Bundle args = new Bundle();
        // The title is the display date, the tapped time, and ":00" appended.
        args.putString("titleDate", selectedDate() + " " + time + ":00");
        // position indexes the full roomNos list directly, so it must already include the page
        // offset.
        args.putString("titleRoomNo", roomNos.get(position));
        // The request uses the yyyyMMdd tag of the selected cell, while the title above uses the
        // display form.
        args.putString("reserveDate", dayViews.get(selectedDay).getTag(R.id.date).toString());
        args.putString("roomNo", roomNo);
        args.putString("startTime", startTime);
        args.putInt("reservableMinute", reservableMinutes);

        // Integer.parseInt throws NumberFormatException if seatCount is null or not numeric.
        args.putInt("key_group_id", Integer.parseInt(seatCount));
        args.putString("libGB", libGb);

        // Request code 3 is the one that onActivityResult checks.
        startActivityForResultWithFlags(GroupReserveActivity.class, args, 3);
    }

    @Override
    public void onError(String method, VolleyError error) {
        // Callbacks come through the shared LibrarySeatApi listener, so answers for other
        // endpoints are ignored here.
        if (!isFinishing()) {
            if ("/studyRoomMapNew.php".equals(method)) {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        }
    }

    @Override
    public void onResponse(String method, String response) {
        if (!isFinishing()) {
            if ("/studyRoomMapNew.php".equals(method)) {
                CarrelScheduleResponse carrelScheduleResponse = ResponseParser.parseResponse(method, response, CarrelScheduleResponse.class);
                // A result code of "0" is the only one treated as success; anything else shows the
                // network error.
                if ("0".equals(carrelScheduleResponse.getResultCode())) {
                    Log.i("MyTag","selectDay: " + carrelScheduleResponse.getSelectDay());
                    // The reported day count is parsed on every success but is only used the first
                    // time, when the day row does not exist yet.
                    int dayCount = Integer.parseInt(carrelScheduleResponse.getSelectDay());
                    if (!dayInitialized) {
                        LinearLayout parentDay = (LinearLayout) findViewById(R.id.ll_parent_day);
                        addDayViews(parentDay, dayCount);
                    }
                    // Room names are reapplied on every response; pageIndex is kept, so the
                    // current page stays in place.
                    showRooms(carrelScheduleResponse.getRoomName());

                    // A null schedule list leaves the previous rows in place.
                    if (carrelScheduleResponse.getScheduleList() != null) {
                        scheduleAdapter.clear();
                        scheduleAdapter.addItems(carrelScheduleResponse.getScheduleList());
                    }

                } else {
                    showMessageRes(R.string.error_connect_network);

                }

                // Loading is hidden on both the success and the error-code paths.
                hideLoading();
            }
        }
    }

    /**
     * 예약 화면(요청 코드 3)에서 예약이 완료되면 이 화면도 결과를 넘기고 닫는다.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);
        // Only request code 3 with RESULT_OK closes this screen; a cancelled reservation leaves it
        // open.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_next:
                // Only the page buttons reach here. Their enabled state keeps pageIndex between 0
                // and the last page. The adapter gets the same offset so its columns line up with
                // the titles.
                if (v.getId() == R.id.btn_back) {
                    pageIndex--;
                } else {
                    pageIndex++;
                }
                fillRoomNumbers();
                updatePageButtons();
                scheduleAdapter.setGroupIndex(pageIndex);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_schedule);

        Bundle args = getIntent().getExtras();

        if (args != null) {
            roomList = args.getString(Constants.KEY_GROUP_ID);
            seatCount = args.getString("seatCnt");
            libGb = args.getString("libGB");
        }

        // 스터디룸이 3개 이하면 3열, 그 외에는 4열로 표시
        String[] rooms = roomList.split("\\s*,\\s*");
        // The column count is fixed here and given to the adapter when it is built, so room lists
        // that arrive later do not change it.
        if (rooms.length > 0 && rooms.length < 4) {
            columnCount = 3;
        } else {
            columnCount = 4;
        }

        LinearLayout parentTitle = (LinearLayout) findViewById(R.id.ll_parent_room_title);
        addRoomTitles(parentTitle);

        prevButton = findViewById(R.id.btn_back);
        nextButton = findViewById(R.id.btn_next);

        // The day row is built on the first successful response, sized by the day count that
        // response reports.
        dayInitialized = false;

        ListView listView = (ListView) findViewById(R.id.list_view);
        // The adapter gets this activity as its SeatClickListener, so slot taps arrive in
        // onSeatClick.
        scheduleAdapter = new ScheduleAdapter(this, columnCount, this);
        listView.setAdapter(scheduleAdapter);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Registered before the first request so its response reaches this activity; onDestroy
        // removes it.
        LibrarySeatApi.getInstance().addListener(this);
        // The first load uses today's date, which matches day cell 0 once the row is built.
        loadSchedule(formatDate(Calendar.getInstance()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String title = getString(R.string.group_study_room);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // A "key_title" extra overrides the default group study room title.
            title = args.getString("key_title", title);
        }

        if (actionBar != null) {
            actionBar.showWithTitle(ActionBarView.ActionBarMode.BACK_TITLE_ID, title);
        }
    }
}
