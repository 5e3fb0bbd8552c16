/*
 * Drives the app screen by screen under Robolectric with native graphics. The first launcher
 * activity found for the package is built and set up, and then the main looper is advanced in 100
 * ms steps until that activity starts another one. At that point the screen is drawn to a PNG, its
 * visible texts are printed, and the started intent becomes the next screen. The walk ends after
 * ten screens, when no activity is started in time, or when the started intent names no component.
 */
package mmm.slpck.dankook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the launcher activity that the manifest declares, lets the app's flow run
 * against the stand-in server, and for each screen it reaches writes target/screens/N-Name.png and
 * prints the activity's name and the texts it shows.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is used; if the manifest declares no launcher activity, get(0)
        // throws and no screen is taken.
        Intent intent = launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            Intent next = null;
            // Lets timers, server replies and the screens that they start run for a while.
            for (int i = 0; i < 100 && next == null; i++) {
                // Each round advances the looper clock by 100 ms and sleeps 30 ms of real time so
                // background threads can post their results; 100 rounds cap one screen at 10 s of
                // looper time.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(30);
                // Returns the earliest started intent not yet consumed and removes it, so each
                // started screen is seen once.
                next = shadowOf(activity).getNextStartedActivity();
            }
            shot(activity, new File(dir, screen + "-" + cls.getSimpleName() + ".png"));
            // An intent without a component has no class name for Class.forName, so it ends the
            // walk just as no intent would.
            intent = next != null && next.getComponent() != null ? next : null;
        }
    }

    private static void shot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Without this fill, areas that no view paints would stay transparent in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[screen] " + activity.getClass().getName() + " -> " + file);
        System.out.println("[texts] " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view skips its whole subtree, so texts under an INVISIBLE or GONE parent are
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
