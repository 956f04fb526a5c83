// Stand-in for ShareSDK, which no registry serves: sharing to other apps is a host service that is not
// rebuilt; initSDK records the context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static void stopSDK(Context ctx) {
        context = null;
    }
}
