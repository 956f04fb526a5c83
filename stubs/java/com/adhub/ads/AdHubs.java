// Stand-in for the AdHub SDK, which no registry serves: an ad service is not rebuilt; init records the app id.
package com.adhub.ads;

import android.content.Context;

public class AdHubs {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }
}
