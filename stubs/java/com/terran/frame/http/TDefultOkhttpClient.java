// Stand-in for the com.terran.frame HTTP framework, which no registry serves: the client settings the app
// hands to T.http().
package com.terran.frame.http;

import android.content.Context;

public class TDefultOkhttpClient {
    private final Context context;
    private int mConnectTimeout = 10;

    public TDefultOkhttpClient(Context context) {
        this.context = context;
    }

    public void setmConnectTimeout(int seconds) {
        mConnectTimeout = seconds;
    }
}
