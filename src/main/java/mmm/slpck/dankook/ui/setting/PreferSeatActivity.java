/*
 * Manages three preferred-seat slots for the user. onCreate binds each SeatSlot to its views,
 * gives it an index-based remove listener and an add listener, shows it empty, registers with the
 * shared API singleton and fetches the user's selected seats. Each "/mySelSeat.php" reply resets
 * all slots and fills them in order from seatList, which the remove buttons index into. Adding
 * goes through ChooseLibraryActivity; a RESULT_OK under request code 5, or a "0" reply from
 * "/insertMySelSeat.php", starts a new fetch.
 */
package mmm.slpck.dankook.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.CheckResponse;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.network.ResponseParser;
import mmm.slpck.dankook.util.Logger;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.room.chooselibrary.ChooseLibraryActivity;

public class PreferSeatActivity extends BaseActivity implements ApiCallback
{
	/**
	 * Three slots in layout order; slot i shows seatList item i.
	 */
	private List<SeatSlot> seatSlots = new ArrayList<>();
	/**
	 * Replaced by every successful fetch and can become null when the reply has no items, which is
	 * why the remove listener and the fill loop check it.
	 */
	private List<CheckResponse.CheckItem> seatList = new ArrayList<>();

	/**
	 * One row of views; the constructor looks them up with the activity's findViewById, so slots
	 * must be created after setContentView.
	 */
	public class SeatSlot
	{
		private View seatLayout;
		private View removeButton;
		private View addButton;
		private TextView seatText;

		public SeatSlot(int layoutId, int removeButtonId, int addButtonId, int textId)
		{
			seatLayout = findViewById(layoutId);
			removeButton = findViewById(removeButtonId);
			addButton = findViewById(addButtonId);
			seatText = (TextView) findViewById(textId);
		}

		/**
		 * A filled slot shows its remove button and hides the add button, an empty slot the
		 * reverse, so only one of the two is ever visible.
		 */
		private void applyState(boolean enabled, String seatMsg)
		{
			seatLayout.setEnabled(enabled);
			removeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
			addButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
			seatText.setText(seatMsg);
		}

		public void showEmpty()
		{
			applyState(false, getString(R.string.select_prefer_seat));
		}

		public void showSeat(String seatMsg)
		{
			applyState(true, seatMsg);
		}

		/**
		 * The index is fixed when the slot is created, but seatList is read at click time, so the
		 * button acts on whatever seat currently fills that position.
		 */
		public void setRemoveListener(final int index)
		{
			removeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A slot past the end of the list ignores the click: with two seats, slot
					// index 2 fails 2 > 2 and nothing is sent.
					if (seatList != null && seatList.size() > index) {
						showLoading();
						CheckResponse.CheckItem item = seatList.get(index);
						LibrarySeatApi.getInstance().cancelSeat(item.getCode(), item.getNote());
					}
				}
			});
		}

		public void setAddListener()
		{
			addButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle args = new Bundle();
					// The chooser gets library code "S" and the "PreferNormalRoom" type, and its
					// result comes back under request code 5.
					args.putString("libGB", "S");
					args.putString("TYPE", "PreferNormalRoom");
					startActivityForResultWithFlags(ChooseLibraryActivity.class, args, 5);
				}
			});
		}
	}

	private void requestMySeats()
	{
		LibrarySeatApi.getInstance().getMySelectedSeat();
	}

	private void clearSeatSlots() {
		for (SeatSlot slot : seatSlots) {
			slot.showEmpty();
		}
	}

	@Override
	public void onError(final String urlPattern, final VolleyError error) {
		if (isFinishing()) {
			return;
		}
		if ("/mySelSeat.php".equals(urlPattern) || "/insertMySelSeat.php".equals(urlPattern)) {
			showMessageRes(R.string.error_connect_network);
			hideLoading();
		}
	}

	@Override
	public void onResponse(final String urlPattern, final String response) {
		if (isFinishing()) {
			return;
		}
		if ("/mySelSeat.php".equals(urlPattern)) {
			// 지정석 정보 조회
			CheckResponse checkResponse = ResponseParser.parseResponse(urlPattern, response, CheckResponse.class);
			if ("0".equals(checkResponse.getResultCode())) {
				// All slots are emptied first so a seat that is gone from the reply no longer
				// shows.
				clearSeatSlots();
				seatList = checkResponse.getItems();
				if (seatList != null && !seatList.isEmpty()) {
					int i = 0;
					for (CheckResponse.CheckItem item : seatList) {
						// Items beyond the slot count are skipped: with four items, slots 0 to 2
						// are filled and the fourth is not shown.
						if (i < seatSlots.size()) {
							// The text is the label, a space, the note and the "num" string.
							String seatMsg = item.getLabel() + " " + item.getNote() + getString(R.string.num);
							seatSlots.get(i).showSeat(seatMsg);
							i++;
						}
					}
				}
			} else {
				showMessageRes(R.string.error_connect_network);
			}
			// Hides the indicator on both the success and the error path of this fetch.
			hideLoading();
		} else if ("/insertMySelSeat.php".equals(urlPattern)) {
			// 지정석 등록
			BaseResponse baseResponse = ResponseParser.parseResponse(urlPattern, response, BaseResponse.class);
			if ("0".equals(baseResponse.getResultCode())) {
				// After a successful insert the list is fetched again; the indicator stays up
				// until that fetch answers.
				requestMySeats();
			} else {
				showMessageDialog(getErrorMessage(baseResponse.getMessage()));
				// The indicator is hidden only on failure, because the success path hands it on to
				// the fetch.
				hideLoading();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);
		switch (requestCode)
		{
			case 5: // 열람실 선택 후 오는 곳
				if (resultCode == RESULT_OK)
				{
					// 선호 좌석 목록을 다시 조회한다.
					showLoading();
					// This fetch's reply or error hides the indicator shown just above.
					requestMySeats();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prefer_seat);

		seatSlots.add(new SeatSlot(R.id.ll_seat_1, R.id.btn_remove_1, R.id.btn_add_1, R.id.tv_seat_1));
		seatSlots.add(new SeatSlot(R.id.ll_seat_2, R.id.btn_remove_2, R.id.btn_add_2, R.id.tv_seat_2));
		seatSlots.add(new SeatSlot(R.id.ll_seat_3, R.id.btn_remove_3, R.id.btn_add_3, R.id.tv_seat_3));

		// The running index gives each slot's remove listener its position in seatList.
		int i = 0;
		for (SeatSlot slot : seatSlots)
		{
			slot.setRemoveListener(i);
			slot.setAddListener();
			slot.showEmpty();
			i++;
		}
		LibrarySeatApi.getInstance().addListener(this);
		// Hidden again by the first "/mySelSeat.php" reply or error.
		showLoading();
		requestMySeats();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LibrarySeatApi.getInstance().removeListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (actionBar != null)
			actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.prefer_seat_setting);
	}
}
