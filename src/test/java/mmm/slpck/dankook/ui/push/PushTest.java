/*
 * Drives the app's push handling through Robolectric and checks what the user sees. One test feeds
 * a message bundle to the messaging service, reads the posted notification, and then follows its
 * tap intent screen by screen until the message box opens. The other test refreshes the push token
 * twice and checks that it is stored in the app's preferences only after a user id has been set.
 */
package mmm.slpck.dankook.ui.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.gcm.MyFirebaseInstanceIDService;
import mmm.slpck.dankook.gcm.MyFirebaseMessagingService;
import mmm.slpck.dankook.ui.login.LoginActivity;
import mmm.slpck.dankook.ui.main.IntroActivity;
import mmm.slpck.dankook.ui.main.MainActivity;
import mmm.slpck.dankook.ui.message.MessageActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    /**
     * Each screen starts the next one asynchronously, so this idles the looper in 100 ms steps
     * until the activity's shadow reports a started activity. It then pops that intent and asserts
     * which class it targets, so the caller can build that screen from it.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        waitFor(() -> {
            idleFor(100);
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void tappedPushOpensTheMessageBoxFromHome() {
        Bundle data = new Bundle();
        // pushGB "M" is the kind of push this test sends; the assertions below expect the library
        // title and the message box at the end.
        data.putString("pushGB", "M");
        data.putString("msg", "새 메모가 있습니다.");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Notifications are only recorded by the shadowed NotificationManager, so the first
        // recorded one is taken as the one just posted.
        Notification notification = shadowOf((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("도서관 알림", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("새 메모가 있습니다.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent of the notification's PendingIntent is what a real tap would deliver to
        // the app.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Intent intro = next(Robolectric.buildActivity(PushDummyActivity.class, tap).setup().get(), IntroActivity.class);
        Intent login = next(Robolectric.buildActivity(IntroActivity.class, intro).setup().get(), LoginActivity.class);
        // The push path stops at login because no user is signed in here; signing in has to
        // continue on to the home screen and then the message box.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) screen.findViewById(R.id.et_login_id)).setText("32150001");
        ((TextView) screen.findViewById(R.id.et_login_pwd)).setText("pass1234");
        screen.findViewById(R.id.btn_login).performClick();
        Intent home = next(screen, MainActivity.class);
        next(Robolectric.buildActivity(MainActivity.class, home).setup().get(), MessageActivity.class);
    }

    @Test
    public void refreshedTokenIsRegisteredOnlyForALoggedInUser() {
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        AppPrefs prefs = AppPrefs.getInstance(getApplication());
        service.onTokenRefresh();
        // There is nothing to wait for when no user id is set, so this idles for a fixed 500 ms
        // before checking that the stored token is still empty.
        idleFor(500);
        assertEquals("", prefs.getPushToken());

        prefs.setUserId("32150001");
        service.onTokenRefresh();
        // Once a user id is set, registration finishes asynchronously, so this waits until the
        // stored token is no longer empty.
        waitFor(() -> !prefs.getPushToken().isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getPushToken());
    }
}
