/*
 * A home-screen widget provider that turns a tap on the widget image into a screen launch.
 * onUpdate binds each widget instance's image to a broadcast aimed back at this same provider with
 * a custom action. onReceive catches that action and opens the ID card screen when auto login is
 * on, or the intro screen otherwise. Every other broadcast only reaches the base class handling,
 * which is what dispatches onUpdate.
 */
package mmm.slpck.dankook.ui.idcard2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mmm.slpck.dankook.R;
import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.ui.main.IntroActivity;
import mmm.slpck.dankook.util.Logger;

public class IdCardWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate,
        // whatever the action is.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Logger.info("onReceive() : action " + action);

        // The string must match the action set on the click intent in onUpdate, or taps will do
        // nothing.
        if ("mmm.slpck.jjnu.action.ID_CARD_WIDGET".equals(action)) {

            Intent launchIntent;

            if (AppPrefs.getInstance(context).isAutoLogin()) {
                launchIntent = new Intent(context, IdCardActivity.class);
                // NEW_TASK together with MULTIPLE_TASK starts the card in a fresh task on every
                // tap, and EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            } else {
                launchIntent = new Intent(context, IntroActivity.class);
                // CLEAR_TASK removes any existing task of the app, so the intro screen starts from
                // an empty stack.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            context.startActivity(launchIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.info("onUpdate()");
        for(int i = 0; i < appWidgetIds.length; i ++) {
            Intent clickIntent = new Intent(context, IdCardWidget.class);
            clickIntent.setAction("mmm.slpck.jjnu.action.ID_CARD_WIDGET");

            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget);
            // Every widget gets an identical broadcast intent with request code 0, so all
            // instances share the same PendingIntent and behave the same way.
            widget.setOnClickPendingIntent(R.id.iv_widget, PendingIntent.getBroadcast(context, 0, clickIntent, 0));

            appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
        }
    }
}
