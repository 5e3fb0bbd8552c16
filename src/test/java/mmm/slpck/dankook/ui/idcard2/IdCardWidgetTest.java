/*
 * Checks the home screen widget by creating it through Robolectric's AppWidgetManager shadow,
 * clicking its image and running the main looper, then reading which screen was started. With auto
 * login saved, the tap opens the ID card activity. That activity fills the name and department
 * from the server, cross-fades in the photo and raises the window brightness until paused. Without
 * auto login, the tap opens the intro instead.
 */
package mmm.slpck.dankook.ui.idcard2;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.IntroActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class IdCardWidgetTest extends AppTestBase {
    /** Places the widget on the home screen as the launcher does and taps it. */
    private Intent tapWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplication());
        // The click is looked up as R.id.iv_widget inside this layout, so R.layout.widget has to
        // be the layout the widget's views come from.
        int id = shadowOf(manager).createWidget(IdCardWidget.class, R.layout.widget);
        shadowOf(manager).getViewFor(id).findViewById(R.id.iv_widget).performClick();
        // Idling the main looper runs whatever the click left queued before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(getApplication()).getNextStartedActivity();
    }

    @Test
    public void tapWithAutoLoginShowsTheCardWithItsPhoto() {
        AppPrefs.getInstance(getApplication()).setUserId("32150001");
        AppPrefs.getInstance(getApplication()).setAutoLogin(true);
        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        Intent next = tapWidget();
        assertEquals(IdCardActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<IdCardActivity> screen = Robolectric.buildActivity(IdCardActivity.class, next).setup();
        final IdCardActivity activity = screen.get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_name)).length() > 0);
        assertEquals("김하늘", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("컴퓨터공학과", ((TextView) activity.findViewById(R.id.tv_department)).getText().toString());
        // Glide cross-fades from the placeholder once the server's photo has loaded.
        waitFor(() -> {
            // Each check first gives the app 50 ms, so Glide's load and transition can move on
            // between checks.
            idleFor(50);
            return ((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable() instanceof TransitionDrawable;
        });
        // Full brightness is the window's fraction 1; pausing puts back the saved level, 102 of 255.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        screen.pause();
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void tapWithoutAutoLoginOpensTheIntro() {
        AppPrefs.getInstance(getApplication()).setUserId("32150001");
        // Only the user id is saved, with auto login left unset, so the tap is expected to lead to
        // the intro instead of the card.
        assertEquals(IntroActivity.class.getName(), tapWidget().getComponent().getClassName());
    }
}
