/*
 * Runs the home screen: a grid of tiles that open the app's other screens, plus today's visit
 * count and study time drawn as two ring charts. Each onResume shows a loading indicator and asks
 * the shared LibrarySeatApi for today's activity. The reply, delivered to onResponse, fills the
 * visit text, animates the hour and minute rings, and stores the study time in AppPrefs. Push
 * extras forwarded by the intro or login screen, and later intents, are checked for a message flag
 * that opens the message box. A back press goes to the id card view when it is present; otherwise
 * a second press within 1.5 seconds closes the screen.
 */
package mmm.slpck.dankook.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.TodayActResponse;
import app.norlelor.network.ResponseParser;
import app.norlelor.pref.AppPrefs;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import norlelor.ui.common.WebViewActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.loan.BookLoanActivity;
import mmm.slpck.dankook.ui.loan.BookNfcActivity;
import mmm.slpck.dankook.ui.locker.LockerMapActivity;
import mmm.slpck.dankook.ui.message.MessageActivity;
import mmm.slpck.dankook.ui.room.CarrelListActivity;
import mmm.slpck.dankook.ui.search.BookSearchActivity;
import mmm.slpck.dankook.ui.mypage.study.MyStudyActivity;
import norlelor.ui.myseat.MySeatActivity;
import mmm.slpck.dankook.ui.room.chooselibrary.ChooseLibraryActivity;
import mmm.slpck.dankook.ui.setting.SettingActivity;
import mmm.slpck.dankook.util.AppUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Time of the last back press that showed the exit prompt; it stays 0 until the first one.
     */
    protected long lastBackTime;
    private TextView studyTimeText;
    private TextView visitCountText;
    private DecoView hourView;
    private DecoView minuteView;
    /**
     * Foreground series kept for animateSeries, with ranges of 0 to 24 for hours and 0 to 60 for
     * minutes.
     */
    private SeriesItem hourSeries;
    private SeriesItem minuteSeries;

    /**
     * series 를 생성한다.
     */
    private SeriesItem createSeries(int color, float minValue, float maxValue, float currentValue) {
        int lineWidth = getResources().getDimensionPixelSize(R.dimen.dimen_6dp);

        // The range sets the ring's scale: with 0 to 24, a value of 6 fills a quarter of the ring.
        return new SeriesItem.Builder(color).setRange(minValue, maxValue, currentValue).setInitialVisibility(true).setLineWidth(lineWidth).build();
    }

    /**
     * series 값을 변경시킨다.
     */
    private void animateSeries(int hour, int minute) {
        // The index that addSeries returns ties the move event below to this series.
        int seriesHourIndex = hourView.addSeries(hourSeries);
        int seriesMinuteIndex = minuteView.addSeries(minuteSeries);

        // The event moves the arc to the given value after 100 ms; for example, hour 3 fills 3 of
        // 24 parts.
        hourView.addEvent(new com.hookedonplay.decoviewlib.events.DecoEvent.Builder(hour)
                .setIndex(seriesHourIndex)
                .setDelay(100L)
                .build());

        minuteView.addEvent(new com.hookedonplay.decoviewlib.events.DecoEvent.Builder(minute)
                .setIndex(seriesMinuteIndex)
                .setDelay(100L)
                .build());

    }

    /**
     * 패키지 설치 여부를 확인한다.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, and that is
            // turned into false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 방문 횟수를 표시한다.
     */
    private void setVisitCount(String date, String visitCount) {
        // visitCount fills the format placeholder of the string resource.
        String text = String.format(getString(R.string.no_num), visitCount);
        visitCountText.setText(text);
    }

    /**
     * 받은 데이터를 처리한다.
     */
    private void handlePushIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String pushGB = extras.getString("pushGB");
                // Any non-empty pushGB value opens the message box; the value itself is not
                // examined.
                if (!TextUtils.isEmpty(pushGB)) {
                    startActivity(MessageActivity.class);
                }
            }
        }
    }

    private void updateStudyTime(String duration) {
        // splitDuration must return at least two entries, hour then minute, or the indexing below
        // throws.
        String[] output = AppUtils.splitDuration(duration);
        String hour = output[0];
        String minute = output[1];

        studyTimeText.setText(AppUtils.formatDuration(this, hour, minute));
        // The same strings drive both the text and the rings once parseValue turns them into
        // numbers.
        animateSeries(AppUtils.parseValue(hour), AppUtils.parseValue(minute));
    }

    private void initCharts() {
        hourView = (DecoView) findViewById(R.id.dv_hour);
        minuteView = (DecoView) findViewById(R.id.dv_min);

        // The background rings are full 0-to-100 tracks in faint white (alpha 77 and 38), drawn
        // behind the foreground series.
        hourView.addSeries(createSeries(Color.argb(77, 255, 255, 255), 0f, 100f, 100f));
        minuteView.addSeries(createSeries(Color.argb(38, 255, 255, 255), 0f, 100f, 100f));

        // The foreground rings start empty at 0 and are filled later by animateSeries.
        hourSeries = createSeries(Color.argb(255, 255, 255, 255), 0f, 24f, 0f);
        minuteSeries = createSeries(Color.argb(255, 255, 255, 255), 0f, 60f, 0f);
    }


    /**
     * Show prompt when user does press back button
     */
    private void showExitPrompt() {
        // This timestamp lets onBackPressed tell whether the next press is the second one.
        lastBackTime = System.currentTimeMillis();

        // 메시지 출력만 한다.
        Toast.makeText(this, getString(R.string.confirm_finish),
                Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onError(String api, VolleyError error) {
        if (isFinishing()) {
            return;
        }
        // Only the today-activity request is handled; errors for other paths are ignored.
        if ("/todayAct.php".equals(api)) {
            showMessageRes(R.string.error_connect_network);
            hideLoading();
        }
    }

    @Override
    public void onResponse(String api, String response) {
        if (isFinishing()) {
            return;
        }

        if ("/todayAct.php".equals(api)) {
            TodayActResponse data = ResponseParser.parseResponse(api, response, TodayActResponse.class);
            if ("0".equals(data.getResultCode())) {
                // An empty visit count is shown as "0".
                String visitCount = TextUtils.isEmpty(data.getVisitCount()) ? "0" : data.getVisitCount();
                setVisitCount(data.getDate(), visitCount);
                updateStudyTime(data.getStudyTime());

                //store today study time
                AppPrefs appPrefs = AppPrefs.getInstance(getApplicationContext());
                // The study time is stored exactly as received from the server.
                appPrefs.setTodayStudyTime(data.getStudyTime());
            } else {
                showMessageRes(R.string.error_connect_network);
            }
            hideLoading();
        }
    }

    public void launchApp(final String aPackageName) {
        // A missing app leads to a prompt, and button id 3 on that prompt opens the app's store
        // page.
        if (!isPackageInstalled(this, aPackageName)) {
            //설치 유도 메시지 출력
            showMessageResDialog(R.string.app_not_found, new DialogCallback() {
                @Override
                public void onDialogResult(int flag, int buttonId, Object returnData) {
                    if (buttonId == 3) {
                        //마켓 정보 보여줌
                        final Uri marketUri = Uri.parse("market://details?id=" + aPackageName);
                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(marketIntent);
                    }
                }
            });
        } else {
            //이동
            startActivity(getPackageManager().getLaunchIntentForPackage(aPackageName));
        }

    }

    @Override
    public void onBackPressed() {
        // When the id card view is present, the back press goes to onBackKeyPressed instead of the
        // exit check.
        if (getIdCardFragment() != null) {
            onBackKeyPressed();
        } else {
            // Example: a press at 5,000 ms prompts; a press at 6,200 (1,200 ms later) finishes; a
            // press at 7,000 instead (2,000 ms later) prompts again and restarts the window.
            if (lastBackTime == 0 || System.currentTimeMillis() - lastBackTime > 1500L) {
                showExitPrompt();
            } else {
                // ** 강제로 종료 한다. **
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click is dropped whenever checkClickThrottle returns false.
        if (!checkClickThrottle()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_my_page: {
                //마이페이지
                startActivity(MyStudyActivity.class);
                break;
            }
            case R.id.ll_my_seat: {
                // 내정보
                startActivity(MySeatActivity.class);
                break;
            }
            case R.id.ll_normal_reading_room: {
                //노말 열람실 예약
                Bundle bundle = new Bundle();
                // libGB tells ChooseLibraryActivity which kind of room is meant: "S" for the
                // reading room tile and "G" for the group study room tile below.
                bundle.putString("libGB", "S");
                startActivityWithExtras(ChooseLibraryActivity.class, bundle);
                break;
            }
            case R.id.ll_group_study_room: {
                //그룹 스터디 공간 예약
                Bundle bundle = new Bundle();
                bundle.putString("libGB", "G");
                startActivityWithExtras(ChooseLibraryActivity.class, bundle);
                break;
            }
            case R.id.ll_carrel: {
                startActivity(CarrelListActivity.class);
                break;
            }
            case R.id.ll_locker: {
                startActivity(LockerMapActivity.class);
                break;
            }
            case R.id.ll_book_search: {
                startActivity(BookSearchActivity.class);
                break;
            }
            case R.id.ll_book_loan: {
                startActivity(BookLoanActivity.class);
                break;
            }
            case R.id.ll_book_nfc: {
                startActivity(BookNfcActivity.class);
                break;
            }
            case R.id.ll_library_hp: {
                //도서관 홈페이지
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://lib.university.example/");
                bundle.putString("key_title", getString(R.string.library_hp));
                // WebViewActivity receives the address under url and the screen title under
                // key_title.
                startActivityWithExtras(WebViewActivity.class, bundle);
                break;
            }
            case R.id.ll_idcard: {
                // The id card tile opens a separate app by package name, or offers its store page
                // when that app is missing.
                launchApp("com.sfactory.newdankook");
                break;
            }
            case R.id.ll_setting: {
                //설정
                startActivity(SettingActivity.class);
                break;
            }
            case R.id.ll_message: {
                //쪽지함
                startActivity(MessageActivity.class);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        studyTimeText = (TextView) findViewById(R.id.tv_study_time_num);
        visitCountText = (TextView) findViewById(R.id.tv_visit_num);

        initCharts();
        findViewById(R.id.ll_my_page).setOnClickListener(this);
        findViewById(R.id.ll_my_seat).setOnClickListener(this);
        findViewById(R.id.ll_normal_reading_room).setOnClickListener(this);
        findViewById(R.id.ll_group_study_room).setOnClickListener(this);
        findViewById(R.id.ll_carrel).setOnClickListener(this);
        findViewById(R.id.ll_locker).setOnClickListener(this);
        findViewById(R.id.ll_book_search).setOnClickListener(this);
        findViewById(R.id.ll_book_loan).setOnClickListener(this);
        findViewById(R.id.ll_book_nfc).setOnClickListener(this);
        findViewById(R.id.ll_idcard).setOnClickListener(this);
        findViewById(R.id.ll_library_hp).setOnClickListener(this);
        findViewById(R.id.ll_message).setOnClickListener(this);
        findViewById(R.id.ll_setting).setOnClickListener(this);

        // Puts the text and rings in their empty state before the first reply arrives; passing
        // null relies on splitDuration accepting it.
        updateStudyTime(null);
        //방문횟수도 초기화 한다.
        setVisitCount("0", "0");

        // The API object is shared, so this listener is removed again in onDestroy.
        LibrarySeatApi.getInstance().addListener(this);

        //Handle Push Data
        handlePushIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push intent that arrives while this screen already exists is handled the same way as
        // at creation.
        handlePushIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //오늘 등원 횟수 및 등원 시간을 리턴해 준다.
        showLoading();
        // Runs on every resume, so the counts refresh after returning from any other screen;
        // onResponse or onError hides the indicator.
        LibrarySeatApi.getInstance().getTodayActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (actionBar != null) {
            // The home screen uses the logo mode, unlike the back-with-title mode that
            // LockerMapActivity sets.
            actionBar.setMode(ActionBarView.ActionBarMode.LOGO_ID);
        }
    }
}
