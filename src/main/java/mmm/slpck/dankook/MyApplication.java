/*
 * Application subclass that stores itself in a static field during onCreate and then initializes
 * LibrarySeatApi with itself; both static getters depend on onCreate having run.
 */
package mmm.slpck.dankook;

import android.app.Application;
import android.content.Context;

import app.norlelor.api.LibrarySeatApi;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LibrarySeatApi.getInstance().initialize(this);
    }
}
