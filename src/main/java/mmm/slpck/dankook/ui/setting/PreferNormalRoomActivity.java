/*
 * Lists the reading rooms for a library code passed as "libGB" and lets the user pick one to
 * choose a preferred seat. onCreate registers with the shared API singleton and requests the seat
 * status list, and the response fills PreferRoomAdapter. A tap opens PreferSeatTicketingActivity
 * with the room number under request code 5. When that screen returns RESULT_OK, this one returns
 * RESULT_OK too and finishes.
 */
package mmm.slpck.dankook.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.model.ReserveListResponse;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.network.ResponseParser;
import mmm.slpck.dankook.util.Logger;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;

public class PreferNormalRoomActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, ApiCallback
{
	/**
	 * Holds the ReserveItem rows shown in the list; onItemClick reads the tapped row back from it.
	 */
	private PreferRoomAdapter roomAdapter;

	private void requestSeatStatusList()
	{
		String libGB = null;
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				libGB = extra.getString("libGB");
			}
		}
		// With no "libGB" extra, or an empty one, no request is sent and the list stays empty.
		if (!TextUtils.isEmpty(libGB))
		{
			LibrarySeatApi.getInstance().getSeatStatusList(libGB);
		}
	}

	@Override
	public void onError(final String urlPattern, final VolleyError error) {
		if (isFinishing()) {
			return;
		}
		// The API singleton reports other endpoints too, so only the seat status list is handled.
		if ("/seatStatusList.php".equals(urlPattern)) {
			showMessageRes(R.string.error_connect_network);
			hideLoading();
		}
	}

	@Override
	public void onResponse(final String urlPattern, final String response) {
		if (isFinishing()) {
			return;
		}
		if ("/seatStatusList.php".equals(urlPattern)) {
			ReserveListResponse reserveListResponse = ResponseParser.parseResponse(urlPattern, response, ReserveListResponse.class);
			if ("0".equals(reserveListResponse.getResultCode())) {
				List<ReserveListResponse.ReserveItem> items = reserveListResponse.getReserves();
				// A null or empty item list leaves the adapter as it was.
				if (items != null && !items.isEmpty()) {
					roomAdapter.clear();
					roomAdapter.addItems(items);
				}
			} else {
				showMessageRes(R.string.error_connect_network);
			}
			// Runs on both the success and the failure path, so the indicator is always taken down
			// after a reply.
			hideLoading();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);
		switch (requestCode)
		{
			case 5:// 열람실 선호도 예약
				if (resultCode == RESULT_OK)
				{
					// Success is passed on to whichever screen started this one, and the room list
					// closes with it.
					setResult(RESULT_OK);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prefer_normal_room);

		ListView listView = (ListView) findViewById(R.id.list_view);

		roomAdapter = new PreferRoomAdapter(this);

		listView.setAdapter(roomAdapter);

		listView.setOnItemClickListener(this);
		LibrarySeatApi.getInstance().addListener(this);
		requestSeatStatusList();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters so the singleton stops calling a destroyed activity.
		LibrarySeatApi.getInstance().removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ReserveListResponse.ReserveItem reserve = roomAdapter.getItem(position);
		Bundle args = new Bundle();
		args.putString("room_no", reserve.getRoomNo());
		args.putString("room_gb", "W"); // 좌석 배치도 조회 시 searchGB 값으로 전달된다.
		// Request code 5 matches the case handled in onActivityResult.
		startActivityForResultWithFlags(PreferSeatTicketingActivity.class, args, 5);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (actionBar != null)
			actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.prefer_seat_select);
	}
}
