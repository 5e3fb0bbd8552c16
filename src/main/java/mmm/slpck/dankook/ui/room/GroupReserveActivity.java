/*
 * Collects the members and duration for one study room booking and sends the request. onCreate
 * reads the start time, room label and reservable minutes from the intent and fills a header
 * label. It builds the member rows with the first row locked to the signed-in user, and enables
 * only the duration buttons that fit within the reservable minutes. Choosing a duration shows the
 * end time, and the apply button asks for confirmation before calling reserveStudyRoom with
 * pipe-joined IDs and names. A successful reply shows the server message, and closing that dialog
 * returns RESULT_OK and finishes.
 */
package mmm.slpck.dankook.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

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

public class GroupReserveActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	/**
	 * Holds one entry per member row, in the same order as userNameInputs; the join methods pair
	 * the two lists by index.
	 */
	private List<EditText> userIdInputs = new ArrayList<>();
	private List<EditText> userNameInputs = new ArrayList<>();
	private TextView dateLabel;
	private List<View> timeButtons = new ArrayList<>();
	private String startDateTime;
	private String roomNo;
	/**
	 * Upper limit in minutes; a duration button is enabled only when its length fits within it.
	 */
	private int reservableMinutes;
	private String libGB;

	private String formatTime(Calendar cal) {
		// The hour is not padded but the minutes are, giving values like 9:05 and 14:30.
		return cal.get(Calendar.HOUR_OF_DAY) + ":" + twoDigits(cal.get(Calendar.MINUTE));
	}


	private void bindClearButton(final EditText inputText, final View clearButton) {
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				if( clearButton != null ) {
					// The clear button is shown only while the field has text.
					clearButton.setVisibility( (charSequence.length() == 0) ? View.GONE : View.VISIBLE );
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	private void addUserRows(LinearLayout parent, int count) {
		userIdInputs.clear();
		userNameInputs.clear();

		AppPrefs pref = AppPrefs.getInstance(getApplicationContext());
		String userId = pref.getUserId();
		String userNm = pref.getUserNm();

		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.view_reserve_user_id_name, parent, false);

			final EditText etUserId = (EditText) view.findViewById(R.id.et_user_id);
			final EditText etUserName = (EditText) view.findViewById(R.id.et_user_name);
			View ivUser = view.findViewById(R.id.iv_user);
			View btnUserIdRemove = view.findViewById(R.id.btn_user_id_remove);
			View ivUserName = view.findViewById(R.id.iv_user_name);
			View btnUserNameRemove = view.findViewById(R.id.btn_user_name_remove);


			// Row 0 is the signed-in user from AppPrefs, shown in the highlight color and disabled
			// so it cannot be edited.
			if (i == 0) {
				etUserId.setText(userId);
				etUserId.setEnabled(false);
				etUserId.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_009e96));
				ivUser.setSelected(true);
				etUserName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_009e96));
				etUserName.setText(userNm);
				ivUserName.setSelected(true);
				etUserName.setEnabled(false);
			}

			// The watchers are attached after the row 0 text is set, so that prefilled text does
			// not change the clear buttons' visibility.
			bindClearButton(etUserId, btnUserIdRemove);
			bindClearButton(etUserName, btnUserNameRemove);


			parent.addView(view);

			userIdInputs.add(etUserId);
			userNameInputs.add(etUserName);

			btnUserIdRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if( etUserId != null ) {
						etUserId.setText("");
					}
				}
			});

			btnUserNameRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if( etUserName != null ) {
						etUserName.setText("");
					}
				}
			});

		}
	}

	private void setupTimeButtons(final TextView endTimeView) {
		// The list runs from 30 minutes to 3 hours in 30-minute steps.
		timeButtons.clear();
		timeButtons.add(findViewById(R.id.btn_min30));
		timeButtons.add(findViewById(R.id.btn_hour1));
		timeButtons.add(findViewById(R.id.btn_hour1_min30));
		timeButtons.add(findViewById(R.id.btn_hour2));
		timeButtons.add(findViewById(R.id.btn_hour2_min30));
		timeButtons.add(findViewById(R.id.btn_hour3));

		for (View view : timeButtons) {
			// 예약 가능한 시간 아닐 경우, view disable
			view.setEnabled(isTimeButtonEnabled(view));

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.isEnabled()) {
						// The tapped button is selected and all the others are cleared, so only
						// one choice is active; hasSelectedTime and getSelectedMinutes read it
						// back.
						v.setSelected(true);
					}

					for (View btn : timeButtons) {
						if (v.isEnabled() && v.getId() != btn.getId()) {
							btn.setSelected(false);
						}
					}

					// The label is the header text plus the end time, so a 14:00 start with the 1
					// hour 30 button ends in "~ 15:30".
					endTimeView.setText(dateLabel.getText() + " ~ " + formatEndTime(v.getId()));
				}
			});
		}
	}

	private boolean isTimeButtonEnabled(View view) {
		// With 90 reservable minutes, the 30, 60 and 90 minute buttons are enabled and the three
		// longer ones are not.
		return reservableMinutes >= getRequiredMinutes(view);
	}

	private int getRequiredMinutes(View view) {
		int requiredMinutes = 0;

		if (view != null) {
			switch (view.getId()) {
			case R.id.btn_min30:
				requiredMinutes = 30;
				break;
			case R.id.btn_hour1:
				requiredMinutes = 60;
				break;
			case R.id.btn_hour1_min30:
				requiredMinutes = 60 + 30;
				break;
			case R.id.btn_hour2:
				requiredMinutes = 60 * 2;
				break;
			case R.id.btn_hour2_min30:
				requiredMinutes = 60 * 2 + 30;
				break;
			case R.id.btn_hour3:
				requiredMinutes = 60 * 3;
				break;
			}
		}
		// Returns 0 for a null view or an unknown ID.
		return requiredMinutes;
	}

	private void showResultDialog(String message) {
		DialogHelper.createDialog(this, message, new DialogCallback() {
			@Override
			public void onDialogResult(int action, int which, Object data) {
				// Any dialog action counts as done: the caller gets RESULT_OK and this screen
				// closes.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}).show();
	}

	private String formatEndTime(int viewId) {
		String time = "";

		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Calendar cal = Calendar.getInstance();
			// startDateTime must be in yyyy-MM-dd HH:mm:ss form; a ParseException leaves the
			// returned end time empty.
			cal.setTime(sdformat.parse(startDateTime));

			switch (viewId) {
			case R.id.btn_min30:
				cal.add(Calendar.MINUTE, 30);
				break;
			case R.id.btn_hour1:
				// Adding hours can cross midnight, and formatTime shows only the time, so 23:30
				// plus 1 hour reads 0:30.
				cal.add(Calendar.HOUR, 1);
				break;
			case R.id.btn_hour1_min30:
				cal.add(Calendar.HOUR, 1);
				cal.add(Calendar.MINUTE, 30);
				break;
			case R.id.btn_hour2:
				cal.add(Calendar.HOUR, 2);
				break;
			case R.id.btn_hour2_min30:
				cal.add(Calendar.HOUR, 2);
				cal.add(Calendar.MINUTE, 30);
				break;
			case R.id.btn_hour3:
				cal.add(Calendar.HOUR, 3);
				break;
			}

			time = formatTime(cal);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	private String twoDigits(int value) {
		String text = String.valueOf(value);
		// Pads single digits, so 5 becomes "05" and 12 stays "12".
		return (text.length() == 1) ? "0" + text : text;
	}

	private void confirmReservation() {
		hideKeyboard();

		if (!hasSelectedTime()) {
			showMessageRes(R.string.please_select_use_time);
		} else {
			showMessageResDialog(R.string.would_you_reserve, new DialogCallback() {
				@Override
				public void onDialogResult(int action, int which, Object data) {
					// The reservation is sent only when the dialog callback reports which 3; any
					// other result just closes the prompt.
					if (which == 3) {
						requestReserve();
					}
				}
			});
		}
	}

	private void requestReserve() {
		showLoading();

		// The request uses the reserveDate, roomNo and startTime extras as given, not the display
		// values parsed in onCreate.
		String seatDate = getIntent().getStringExtra("reserveDate");
		String seatRoomNo = getIntent().getStringExtra("roomNo");
		String startTime = getIntent().getStringExtra("startTime");

		// The duration is sent as a minute string such as "90".
		LibrarySeatApi.getInstance().reserveStudyRoom( joinUserIds(), joinUserNames(), seatDate, seatRoomNo, startTime, getSelectedMinutes());
	}

	private boolean hasSelectedTime() {
		for (View view : timeButtons) {
			if (view.isSelected()) {
				return true;
			}
		}

		return false;
	}

	private String getSelectedMinutes() {
		for (View view : timeButtons) {
			if (view.isSelected()) {
				return String.valueOf(getRequiredMinutes(view));
			}
		}

		// Returns null only when nothing is selected. confirmReservation checks hasSelectedTime before
		// a request is made.
		return null;
	}

	private String joinUserIds() {
		String userIds = "";
		int i = 0;

		for( EditText edit : userIdInputs ) {
			if( !TextUtils.isEmpty(edit.getText()) && !TextUtils.isEmpty(userNameInputs.get(i).getText()) ) {
				// Rows missing an ID or a name are skipped, but i still counts them, so "a", "",
				// "c" gives "a|c". IDs and names skip the same rows, so they stay paired.
				userIds += (i == 0) ? edit.getText() : "|" + edit.getText();
			}

			i++;
		}

		return userIds;
	}

	private String joinUserNames() {
		String userNames = "";
		int i = 0;

		for( EditText edit : userNameInputs ) {
			// Uses the same skip rule as joinUserIds, so the nth joined name matches the nth
			// joined ID.
			if( !TextUtils.isEmpty(edit.getText()) && !TextUtils.isEmpty(userIdInputs.get(i).getText()) ) {
				userNames += (i == 0) ? edit.getText() : "|" + edit.getText();
			}

			i++;
		}

		return userNames;
	}

	@Override
	public void onError(String url, VolleyError volleyError) {
		// Only the reservation URL is handled, and replies are ignored once the screen is
		// finishing.
		if (!isFinishing()) {
			if ("/reserveSroomNew.php".equals(url)) {
				showMessageRes(R.string.error_connect_network);
				hideLoading();
			}
		}
	}

	@Override
	public void onResponse(String url, String response) {
		if (!isFinishing()) {
			if ("/reserveSroomNew.php".equals(url)) {
				ReserveResponse data = ResponseParser.parseResponse(url, response, ReserveResponse.class);

				// Result code "0" means success; any other code shows the server message through
				// getErrorMessage and keeps the screen open.
				if ("0".equals(data.getResultCode())) {
					showResultDialog(data.getMessage());
				} else {
					showMessageDialog(getErrorMessage(data.getMessage()));
				}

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
		setContentView(R.layout.activity_group_reserve);

		dateLabel = (TextView) findViewById(R.id.tv_reserve);
		TextView endTimeView = (TextView) findViewById(R.id.tv_reserve_confirm);
		LinearLayout userIdNameLayout = (LinearLayout) findViewById(R.id.ll_parent_user_id);

		Intent intent = getIntent();

		if (intent != null) {
			Bundle args = intent.getExtras();

			if (args != null) {
				startDateTime = args.getString("titleDate");
				roomNo = args.getString("titleRoomNo");
				// getInt returns 0 when this extra is missing, which leaves every duration button
				// disabled.
				reservableMinutes = args.getInt("reservableMinute");
				libGB = args.getString("libGB");

				Logger.log("start time : " + startDateTime);

				SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				try {
					Calendar cal = Calendar.getInstance();
					// If parsing fails, the header keeps its layout text and the end-time label
					// later shows an empty end time.
					cal.setTime(sdformat.parse(startDateTime));

					String date = String.format(getString(R.string.month_day), String.valueOf(cal.get(Calendar.MONTH) + 1),
							String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
					// The header reads as month/day, then the room label, then the start time,
					// such as room 101 at 14:00.
					String time =  roomNo + " " + formatTime(cal);

					// 날짜 호실 시간
					dateLabel.setText(date + " " + time);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The row count comes from the int extra under key_group_id, with one row by
				// default.
				addUserRows(userIdNameLayout, args.getInt("key_group_id", 1));
			}
		}

		// Runs after reservableMinutes is read, because each button's enabled state is set only
		// here.
		setupTimeButtons(endTimeView);

		findViewById(R.id.btn_reserve_apply).setOnClickListener(this);

		// Removed in onDestroy; until then, reservation replies arrive through onResponse and
		// onError.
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
