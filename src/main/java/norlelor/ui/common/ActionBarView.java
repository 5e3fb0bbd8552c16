/*
 * A custom action bar that inflates a fixed layout, shows or hides its child views according to an
 * ActionBarMode, and forwards taps to a single listener as numeric ids. The left back button and
 * the left text send 0, the right text sends 1, refresh sends 2 and home sends 3. Taps that come
 * within 500 ms of the last accepted tap are dropped. Hosts register a listener and then call one
 * of the showWithTitle methods. Each mode changes only the views its own case names, so visibility
 * set by an earlier mode can carry over into the next one.
 */
package norlelor.ui.common;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mmm.slpck.dankook.R;

public class ActionBarView extends RelativeLayout implements View.OnClickListener {

    // 액션바 열거형 데이터
    public static enum ActionBarMode {
        LOGO_ID,
        BACK_TITLE_ID,
        CANCEL_TITLE_COMPLETE,
        CLOSE_TITLE_ID,
        MAIN_LOGO,
        ID_CARD,
    }

    // 클릭 이벤트 리스너
    public interface ActionBarListener {
        void onAction(int actionId);
    }

    private final int clickIntervalMs = 500;
    /**
     * A value of 0 means no tap has been accepted yet, so the very first tap always passes.
     */
    private long lastClickTime = 0;

    private View panel;
    private View backButton;
    private View logoView;
    private TextView leftText;
    private TextView rightText;
    private TextView titleText;
    private View homeButton;

    private View refreshButton;
    private TextView captionText;

    private ActionBarListener listener;
    private ActionBarMode mode = ActionBarMode.LOGO_ID;

    /*
     * 짧은 시간 안의 중복 클릭 방지
     */
    private boolean checkClickThrottle() {
        boolean bCanClick;
        
        if (lastClickTime > 0 && 
            SystemClock.elapsedRealtime() - lastClickTime < clickIntervalMs)
            bCanClick = false;
        else {
            lastClickTime = SystemClock.elapsedRealtime();
            bCanClick = true;
        }
        return bCanClick;
    }
    
    public ActionBarView(Context context) {
        super(context);
        initViews();
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Every constructor calls this method. Because inflate attaches the layout to this view, the
     * lookups search this view's own children. Only the back button, the two texts, refresh and
     * home get click listeners; the logo, title and caption are never clickable.
     */
    private void initViews() {
        final View view;
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_action_bar, this, true);
        panel = view.findViewById(R.id.rl_actionbar);
        titleText = (TextView) view.findViewById(R.id.tv_actionbar_title);
        logoView = view.findViewById(R.id.iv_actionbar_logo);
        backButton = view.findViewById(R.id.btn_actionbar_left);
        leftText = (TextView) view.findViewById(R.id.tv_actionbar_left);
        rightText = (TextView) view.findViewById(R.id.tv_actionbar_right);

        refreshButton = view.findViewById(R.id.iv_refresh);
        captionText = (TextView) view.findViewById(R.id.tv_actionbar_idcard_caption);

        homeButton = view.findViewById(R.id.iv_home);

        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /*
     *  Event handler
     */
    @Override
    public void onClick(View view) {
        // The throttle is checked before the view id, so a rapid second tap on any button is
        // ignored, even if it is a different button.
        if (!checkClickThrottle()) return;
        switch (view.getId()) {
            case R.id.btn_actionbar_left:
            case R.id.tv_actionbar_left:
                notifyAction(0);
                break;
            case R.id.tv_actionbar_right:
                notifyAction(1);
                break;
            case R.id.iv_refresh:
                notifyAction(2);
                break;
            case R.id.iv_home:
                notifyAction(3);
            default:
                break;
        }

    }

    /*
     *  Controls for ActionBar
     */
    
    public void setActionBarListener(ActionBarListener listener) {
        this.listener = listener;
    }
    
    private void notifyAction(int eventAction) {
        if (listener != null) 
            listener.onAction(eventAction);
    }

    /**
     * The cases are not symmetric. BACK_TITLE_ID leaves homeButton and both text views alone, and
     * ID_CARD leaves the texts and title gravity alone. Title gravity set to CENTER by
     * CANCEL_TITLE_COMPLETE or CLOSE_TITLE_ID is never reset by any other mode. Callers that
     * switch modes therefore see leftovers from the previous one.
     */
    private void setModeIcon(ActionBarMode mode) {
        switch (mode) {
            case LOGO_ID:
                logoView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                captionText.setVisibility(View.GONE);
                break;

            case BACK_TITLE_ID:
                logoView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                captionText.setVisibility(View.GONE);
                break;

            case CANCEL_TITLE_COMPLETE:
                logoView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                leftText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(R.string.complete);
                titleText.setGravity(Gravity.CENTER);
                refreshButton.setVisibility(View.GONE);
                captionText.setVisibility(View.GONE);
                break;

            case CLOSE_TITLE_ID:
                logoView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                // INVISIBLE hides the home button but keeps the space it takes up in the layout,
                // unlike GONE.
                homeButton.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                titleText.setGravity(Gravity.CENTER);
                refreshButton.setVisibility(View.GONE);
                captionText.setVisibility(View.GONE);
                break;

            case MAIN_LOGO:
                logoView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                captionText.setVisibility(View.GONE);
                break;

            case ID_CARD:
                logoView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                homeButton.setVisibility(View.GONE);
                captionText.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        this.mode = mode;
    }

    /**
     * resColor is a color resource id, and it is resolved through ContextCompat.
     */
    private void setPanelBackgroundColor(int resColor) {
        panel.setBackgroundColor(ContextCompat.getColor(getContext(), resColor));
    }

    public ActionBarMode getMode() {
        return this.mode;
    }

    public String getTitle() {
        return titleText.getText().toString();
    }

    /**
     * This changes only the views; the title and the background color are kept.
     */
    public void setMode(ActionBarMode mode) {
        setModeIcon(mode);
    }
    
    public void setTitle(String text) {
        titleText.setText(text);
    }

    /**
     * Ids of 0 or less are ignored, and the current title stays.
     */
    public void setTitle(int stringResId) {
        if (stringResId > 0) 
            setTitle(getResources().getString(stringResId));
    }

    public void showWithTitle(ActionBarMode mode, String title) {
        // -1 fails the resId > 0 check, so the background color is left as it is.
        showWithTitleAndColor(mode, title, -1);
    }

    public void showWithTitleAndColor(ActionBarMode mode, String title, int resId) {
        setModeIcon(mode);
        setTitle(title);
        if (resId > 0) 
            setPanelBackgroundColor(resId);
    }

    public void showWithTitleResId(ActionBarMode mode, int stringResId) {
        showWithTitleResIdAndColor(mode, stringResId, -1);
    }

    /**
     * A colorResId of 0 or less keeps the current background, and a titleResId of 0 or less keeps
     * the current title.
     */
    public void showWithTitleResIdAndColor(ActionBarMode mode, int titleResId, int colorResId) {
        setModeIcon(mode);
        setTitle(titleResId);
        if (colorResId > 0) {
            setPanelBackgroundColor(colorResId);
        }
    }
}
