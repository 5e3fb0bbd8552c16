/*
 * Lists the study room groups of one library and opens a group's schedule. onCreate reads libGB
 * and libName from the intent, registers with LibrarySeatApi and requests the group list, and a
 * successful reply refills the list adapter. Tapping a named group starts GroupScheduleActivity
 * with request code 3. A RESULT_OK from that screen opens MySeatActivity and closes this one. The
 * my-seat button is hidden while the ID card is open and shown again on the back key.
 */
package mmm.slpck.dankook.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import mmm.slpck.dankook.common.Constants;
import app.norlelor.model.GroupItems;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import norlelor.ui.myseat.MySeatActivity;
import mmm.slpck.dankook.util.Logger;

public class GroupRoomActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback,
		GroupListAdapter.Listener {

	private GroupListAdapter adapter;
	private View fabMy;
	private	String	libName;
	/**
	 * Library code sent with the list request and passed on to the schedule screen.
	 */
	private String libGB;
	private	Bundle extras;

	/**
	 * Shows the loading indicator and requests the group list.
	 */
	private void requestGroupList() {
		showLoading();

		LibrarySeatApi.getInstance().getStudyRoomList(libGB);
	}

	@Override
	public void onError(String url, VolleyError volleyError) {
		// Only the group list URL is handled, and nothing is shown once the screen is finishing.
		if (!isFinishing()) {
			if ("/studyRoomGBList.php".equals(url)) {
				showMessageRes(R.string.error_connect_network);
				hideLoading();
			}
		}
	}

	@Override
	public void onResponse(String url, String response) {
		if (!isFinishing()) {
			if ("/studyRoomGBList.php".equals(url)) {
				GroupItems data = ResponseParser.parseResponse(url, response, GroupItems.class);

				if ("0".equals(data.getResultCode())) {
					List<GroupItems.GroupItem> items = data.getItems();

					// A null or empty list keeps the rows already shown.
					if( items != null && !items.isEmpty() ) {
						adapter.clear();
						adapter.addItems(items);
					}
				} else {
					showMessageRes(R.string.error_connect_network);
				}

				hideLoading();
			}
		}
	}

	@Override
	protected void openIdCard() {
		// 내 좌석 버튼 가리기
		fabMy.setVisibility(View.GONE);
		super.openIdCard();
	}

	@Override
	protected void onBackKeyPressed() {
		// Brings back the my-seat button that openIdCard hid.
		fabMy.setVisibility(View.VISIBLE);
		super.onBackKeyPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);

		switch( requestCode ) {
			case 3 :
				// MySeat이동
				if( resultCode == Activity.RESULT_OK ) {
					// The reorder flag brings an existing MySeatActivity to the front instead of
					// stacking a new one.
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
		setContentView(R.layout.activity_group_room);



		// This is replaced by the intent's extras below, which may be null; in that case libGB and
		// libName stay null.
		extras = new Bundle();

		Intent intent = getIntent();

		if (intent != null) {
			extras = intent.getExtras();

			if (extras != null) {
				libGB = extras.getString("libGB");
				libName = extras.getString("libName");
			}
		}


		fabMy = findViewById(R.id.fab_my);

		ListView listView = (ListView) findViewById(R.id.list_view);
		adapter = new GroupListAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		fabMy.setOnClickListener(this);

		// Registered before requestGroupList sends the first request, so its response is received.
		LibrarySeatApi.getInstance().addListener(this);

		requestGroupList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LibrarySeatApi.getInstance().removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		GroupItems.GroupItem item = adapter.getItem(position);

		// Rows without a name open nothing.
		if (!TextUtils.isEmpty(item.getName())) {
			Bundle args = new Bundle();
			args.putString("key_title", item.getName());			// 해당 스터디 타이블
			// The group id is passed as a string under Constants.KEY_GROUP_ID.
			args.putString(Constants.KEY_GROUP_ID, item.getGroupId());							// 스터디 group id
			args.putString("seatCnt", item.getSeatCount());
			args.putString("libGB", libGB);

			startActivityForResultWithFlags(GroupScheduleActivity.class, args, 3);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (actionBar != null) {
			// libName is null when the intent had no extras.
			actionBar.showWithTitle(ActionBarView.ActionBarMode.BACK_TITLE_ID, libName);
		}
	}
}
