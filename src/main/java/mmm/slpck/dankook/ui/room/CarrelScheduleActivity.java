/*
 * Shows a carrel group's day-by-day schedule and starts a reservation from it. onCreate registers
 * with LibrarySeatApi and asks for today's carrel map. Each successful reply builds the day row
 * once, refreshes the room titles and page buttons, and refills the schedule adapter. Tapping a
 * day requests that date again, the prev and next buttons page through the room columns three at a
 * time, and tapping a seat opens CarrelReserveActivity with request code 3. A RESULT_OK from that
 * screen is passed back to the caller and this screen finishes.
 */
package mmm.slpck.dankook.ui.room;

import android.app.Activity;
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
import app.norlelor.model.CarrelScheduleResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.util.Logger;

/**
 * Shows a carrel group's schedule. Rooms are paged three at a time by pageIndex, and the row of
 * days along the top comes from the first successful response.
 */
public class CarrelScheduleActivity extends BaseActivity implements View.OnClickListener, ApiCallback,
		ScheduleAdapter.SeatClickListener {

	/**
	 * Day chips in display order; chip i matches dayDates entry i and carries i in its position
	 * tag.
	 */
	private List<View> dayViews = new ArrayList<>();
	private List<View> roomTitleViews = new ArrayList<>();

	private List<String> dayDates = new ArrayList<>();
	private List<String> roomNumbers = new ArrayList<>();

	private View prevButton;
	private View nextButton;
	/**
	 * Guards addDayViews so the day row is built only from the first successful reply, not again
	 * on each date change.
	 */
	boolean dayViewsCreated = false;
	/**
	 * Zero-based page of room columns; page p shows rooms 3p to 3p+2.
	 */
	private int pageIndex;
	private ScheduleAdapter adapter;
	private String groupId;
	/**
	 * Index of the selected day chip; onSeatClick reads that chip's yyyyMMdd date tag through it.
	 */
	private int selectedIndex;

	private String formatDate(Calendar calendar) {
		// Gives the yyyyMMdd form that is sent to getCarrelMap and stored in each day chip's date
		// tag.
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	private void addRoomTitleViews(LinearLayout parent) {
		roomTitleViews.clear();

		// There are always three title slots, matching the three columns the adapter is built with
		// in onCreate; a spacer goes between slots but not before the first.
		for (int i = 0; i < 3; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.view_reserve_room_title, parent, false);

			if (i > 0) {
				parent.addView(LayoutInflater.from(this).inflate(R.layout.view_reserve_room_space, parent, false));
			}
			parent.addView(view);
			roomTitleViews.add(view);
		}
	}

	private void addDayViews(LinearLayout parent, int count) {
		// The lists are cleared and selectedIndex is reset to 0 so they stay in step with the
		// chips added below, with today selected.
		dayViewsCreated = true;

		dayDates.clear();
		dayViews.clear();

		Calendar cal = Calendar.getInstance();
		selectedIndex = 0;

		for (int i = 0; i < count; i++) {
			Log.i("MyTag", "count");
			View view = LayoutInflater.from(this).inflate(R.layout.view_reserve_day, parent, false);

			TextView tvWeekDay = (TextView) view.findViewById(R.id.tv_week_day);
			TextView tvMonthDay = (TextView) view.findViewById(R.id.tv_month_day);

			// The first pass keeps today and each later pass moves the same calendar on by one
			// day, so a count of 3 started on a Friday gives Friday, Saturday and Sunday.
			cal.add(Calendar.DATE, (i == 0) ? 0 : 1);

			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);

			tvWeekDay.setText(weekdayName(cal.get(Calendar.DAY_OF_WEEK)));
			tvMonthDay.setText(String.valueOf(day));

			view.setSelected(i == selectedIndex);
			view.setTag(R.id.position, i);
			view.setTag(R.id.date, formatDate(cal));

			parent.addView(view);
			dayViews.add(view);
			// Unpadded year-month-day text used in the seat title; single-digit months and days
			// stay one digit, unlike the yyyyMMdd tag.
			dayDates.add(cal.get(Calendar.YEAR) + "-" + month + "-" + day);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Selection is reset by index so every other chip is turned off, then the
					// tapped chip's own yyyyMMdd tag drives the new request.
					selectedIndex = (Integer) view.getTag(R.id.position);

					int i = 0;
					for (View dayView : dayViews) {
						dayView.setSelected(i == selectedIndex);
						i++;
					}

					requestRoomSchedule(view.getTag(R.id.date).toString());
				}
			});
		}
	}

	private void loadRoomNumbers(String roomNumbers) {

		if( !TextUtils.isEmpty(roomNumbers) ) {
			// Splits on commas with any whitespace around them, so "101, 102 ,103" gives three
			// room numbers; an empty or null value leaves the previous list and views unchanged.
			this.roomNumbers = Arrays.asList(roomNumbers.split("\\s*,\\s*"));

			updatePageButtons();
			updateRoomNumberViews();
		}
	}

	private void requestRoomSchedule(String date) {
		// The loading indicator is hidden again in onResponse or onError when the carrel map reply
		// arrives.
		showLoading();


		// 캐럴 날짜 선택하면 시간 테이블 및 캐럴 정보
		LibrarySeatApi.getInstance().getCarrelMap(groupId, date);
	}

	private String weekdayName(int dayOfWeek) {
		int resId = 0;

		switch (dayOfWeek) {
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
		case Calendar.SUNDAY:
			resId = R.string.sunday;
			break;
		}

		// Maps a Calendar day-of-week constant to its localized name resource.
		return getString(resId);
	}


	private void updatePageButtons() {
		prevButton.setEnabled(pageIndex > 0);
		// Next stays enabled while rooms remain past this page: with 7 rooms, pages 0 and 1 enable
		// it (7 > 3, 7 > 6) and page 2 does not (7 > 9 is false).
		nextButton.setEnabled(roomNumbers.size() > (pageIndex + 1) * 3);
	}

	private void updateRoomNumberViews() {
		int count = roomNumbers.size();
		int i = 0;

		for (View view : roomTitleViews) {
			// Slot i on page p shows room 3p + i; with 7 rooms, only the first slot on page 2 has
			// a room.
			int visibleIndex = pageIndex * 3 + i;

			View roomNoLayout = view.findViewById(R.id.rl_room_no);
			TextView tvRoomNo = (TextView) view.findViewById(R.id.tv_room_no);

			if (count > visibleIndex) {
				roomNoLayout.setVisibility(View.VISIBLE);

				tvRoomNo.setText(roomNumbers.get(visibleIndex));

			} else {
				// INVISIBLE rather than GONE keeps the empty slot's width, so the remaining titles
				// keep their positions.
				roomNoLayout.setVisibility(View.INVISIBLE);
			}

			i++;
		}
	}

	private String getSelectedDate() {
		int i = 0;

		for (View view : dayViews) {
			if (view.isSelected()) {
				return dayDates.get(i);
			}
			i++;
		}

		// Empty when no chip is selected, which is the case before the first reply builds the day
		// row.
		return "";
	}


	@Override
	public void onSeatClick(String time, int roomIndex, String startTime, String roomNo, int availableMinutes) {
		Bundle args = new Bundle();
		// Joins the unpadded date, the tapped time and a zero seconds field for the reservation
		// screen's title.
		args.putString("titleDate", getSelectedDate() + " " + time + ":00");
		args.putString("titleRoomNo", roomNumbers.get(roomIndex));

		args.putString("reserveDate", dayViews.get(selectedIndex).getTag(R.id.date).toString());
		args.putString("roomNo", roomNo);
		args.putString("startTime", startTime);
		args.putInt("reservableMinute", availableMinutes);
		// The carrel group id goes on as the text it came in, not as a number.
		args.putString("key_group_id", groupId);

		// Request code 3 is matched in onActivityResult.
		startActivityForResultWithFlags(CarrelReserveActivity.class, args, 3);
	}

	@Override
	public void onError(String url, VolleyError volleyError) {
		// Callbacks can arrive for any URL, so only the carrel map reply is handled, and nothing
		// is shown once the screen is finishing.
		if (!isFinishing()) {
			if ("/carrelMap.php".equals(url)) {
				showMessageRes(R.string.error_connect_network);
				hideLoading();
			}
		}
	}

	@Override
	public void onResponse(String url, String response) {
		if (!isFinishing()) {
			if ("/carrelMap.php".equals(url)) {
				CarrelScheduleResponse data = ResponseParser.parseResponse(url, response, CarrelScheduleResponse.class);


				if ("0".equals(data.getResultCode())) {

					Log.i("MyTag", "room_name: " + data.getRoomName());			// 존재하는 캐럴번호
					Log.i("MyTag", "selectDay: " + data.getSelectDay());


					// selectDay gives the number of day chips to build; a non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					int dayCount = Integer.parseInt(data.getSelectDay());

					if (!dayViewsCreated) {
						addDayViews((LinearLayout) findViewById(R.id.ll_parent_day), dayCount);
					}

					loadRoomNumbers(data.getRoomName());

					// A null schedule list keeps the rows the adapter already has.
					if (data.getScheduleList() != null) {
						adapter.clear();
						adapter.addItems(data.getScheduleList());
					}
				} else {
					showMessageRes(R.string.error_connect_network);
				}

				hideLoading();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);

		switch (requestCode) {
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				// Passes the reservation's success back to this screen's caller and closes this
				// screen.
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
			if (v.getId() == R.id.btn_back) {
				// There is no bounds check here; updatePageButtons disables any button that would
				// move pageIndex below 0 or past the last page.
				pageIndex--;
			} else {
				pageIndex++;
			}

			updateRoomNumberViews();
			updatePageButtons();

			// The adapter receives the new page index after the titles and buttons are updated.
			adapter.setGroupIndex(pageIndex);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_schedule);

		LinearLayout roomTitleLayout = (LinearLayout) findViewById(R.id.ll_parent_room_title);
		addRoomTitleViews(roomTitleLayout);

		prevButton = findViewById(R.id.btn_back);
		nextButton = findViewById(R.id.btn_next);

		dayViewsCreated = false;

		ListView listView = (ListView) findViewById(R.id.list_view);
		adapter = new ScheduleAdapter(this, 3, this);
		listView.setAdapter(adapter);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// 밑에서 스터디라운지 번호 가져옴
		Bundle args = getIntent().getExtras();
		if (args != null) {
			// groupId stays null when the intent has no extras, and is then sent unchanged with
			// every request.
			groupId = args.getString("key_group_id");
		}

		// Registered before the first request so its reply is delivered here; onDestroy removes it
		// again.
		LibrarySeatApi.getInstance().addListener(this);

		// The first request uses today's yyyyMMdd date; the day row does not exist yet and is
		// built from this reply.
		requestRoomSchedule(formatDate(Calendar.getInstance()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LibrarySeatApi.getInstance().removeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		String title = getString(R.string.carrel_room);

		Bundle args = getIntent().getExtras();
		if (args != null) {
			// A key_title extra from the caller replaces the default carrel room title.
			title = args.getString("key_title", title);
		}

		if (actionBar != null) {
			actionBar.showWithTitle(ActionBarView.ActionBarMode.BACK_TITLE_ID, title);
		}
	}

}
