// Stand-in for the MiPush SDK, which no registry serves: push registration is a host service that is not
// rebuilt here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
