// Stand-in for the JPush SDK, which no registry serves: push registration is a host service that is not
// rebuilt here; init only records that the app asked for it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;
    private static Context initialised;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialised = context.getApplicationContext();
    }
}
