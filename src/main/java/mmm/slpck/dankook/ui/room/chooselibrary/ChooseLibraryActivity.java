/*
 * Shows four library buttons and opens a room screen for the chosen library. The libGB extra
 * received here decides the route: "G" leads to the group-room screen. Otherwise a non-empty TYPE
 * extra of "PreferNormalRoom" opens the preference screen for a result, and with no TYPE the
 * normal-room screen opens. Each library's code is passed on under the same libGB key. When the
 * preference screen reports success, this screen relays the success to its caller and closes.
 */
package mmm.slpck.dankook.ui.room.chooselibrary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.model.LibraryInfo;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.room.GroupRoomActivity;
import mmm.slpck.dankook.ui.room.NormalRoomActivity;
import mmm.slpck.dankook.ui.setting.PreferNormalRoomActivity;

public class ChooseLibraryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the incoming libGB extra, the route selector; outgoing bundles reuse the libGB key for
     * the chosen library code instead.
     */
    private String libraryGroup;
    private List<LibraryInfo.Library> libraries;
    /**
     * Starts as "" but is overwritten by the TYPE extra, which is null when that extra is absent;
     * the TextUtils.isEmpty checks below cover both null and "".
     */
    private String type = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Request code 5 is the one openLibrary uses for the preference screen. On RESULT_OK,
            // success is passed back to this screen's caller and the screen closes. Any other
            // result leaves it open.
            case 5:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;


        }
    }

    @Override
    public void onClick(View v) {
        // The indices follow the order initLibraries fills libraries: 0 J, 1 L, 2 C, 3 B.
        // Reordering that list changes which library each button opens.
        switch (v.getId()) {
            case R.id.rl_library_dwaegae:
                openLibrary(0);
                break;
            case R.id.rl_library_yulgok_f1:
                openLibrary(2);
                break;
            case R.id.rl_library_yulgok_b1:
                openLibrary(3);
                break;
            case R.id.rl_library_law:
                openLibrary(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_library_new);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            libraryGroup = bundle.getString("libGB");
            type = bundle.getString("TYPE");
        }
        findViewById(R.id.rl_library_dwaegae).setOnClickListener(this);
        findViewById(R.id.rl_library_law).setOnClickListener(this);
        findViewById(R.id.rl_library_yulgok_f1).setOnClickListener(this);
        findViewById(R.id.rl_library_yulgok_b1).setOnClickListener(this);

        // The list is filled here in onCreate, before any click can reach openLibrary and index
        // into it.
        initLibraries();
    }

    /**
     * When TYPE is non-empty but not "PreferNormalRoom", no screen is opened. Only the group and
     * normal routes pass the library name along with the code.
     */
    private void openLibrary(int position) {
        if (libraryGroup.equals("G")) {
            Bundle b = new Bundle();
            b.putString("libGB", libraries.get(position).getCode());
            b.putString("libName", libraries.get(position).getName());
            startActivityWithExtras(GroupRoomActivity.class, b);
        } else if (!TextUtils.isEmpty(type)) {
            if (type.equals("PreferNormalRoom")) {
                Bundle b = new Bundle();
                b.putString("libGB", libraries.get(position).getCode());
                startActivityForResultWithFlags(PreferNormalRoomActivity.class, b, 5);
            }
        } else {
            Bundle b = new Bundle();
            b.putString("libGB", libraries.get(position).getCode());
            b.putString("libName", libraries.get(position).getName());
            startActivityWithExtras(NormalRoomActivity.class, b);
        }
    }

    /**
     * The order added here is the index contract used by onClick, and names come from string
     * resources so they follow the device locale.
     */
    private void initLibraries() {
        libraries = new ArrayList<>();
        LibraryInfo.Library info = new LibraryInfo.Library();
        info.setCode("J");
        info.setName(getString(R.string.library_dwaegae));
        libraries.add(info);

        info = new LibraryInfo.Library();
        info.setCode("L");
        info.setName(getString(R.string.library_law));
        libraries.add(info);

        info = new LibraryInfo.Library();
        info.setCode("C");
        info.setName(getString(R.string.library_yulgok_f1));
        libraries.add(info);

        info = new LibraryInfo.Library();
        info.setCode("B");
        info.setName(getString(R.string.library_yulgok_b1));
        libraries.add(info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Follows the same three routes as openLibrary, using the adapter position as the index into
     * libraries.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (libraryGroup.equals("G")) {
            Bundle b = new Bundle();
            b.putString("libGB", libraries.get(position).getCode());
            b.putString("libName", libraries.get(position).getName());
            startActivityWithExtras(GroupRoomActivity.class, b);
        } else if (!TextUtils.isEmpty(type)) {
            if (type.equals("PreferNormalRoom")) {
                Bundle b = new Bundle();
                b.putString("libGB", libraries.get(position).getCode());
                startActivityForResultWithFlags(PreferNormalRoomActivity.class, b, 5);
            }
        } else {
            Bundle b = new Bundle();
            b.putString("libGB", libraries.get(position).getCode());
            b.putString("libName", libraries.get(position).getName());
            startActivityWithExtras(NormalRoomActivity.class, b);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // actionBar is inherited and may be null, so the title is set only when it exists. It is
        // set on each start, not just on creation.
        if (actionBar != null) {
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.choose_library);
        }
    }
}
