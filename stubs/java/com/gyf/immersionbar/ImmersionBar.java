// Stand-in for ImmersionBar: the served artifact's getStatusBarHeight takes no support Fragment.
package com.gyf.immersionbar;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

public class ImmersionBar {

    /** The height of the status bar in pixels, 0 when the system names none. */
    public static int getStatusBarHeight(Fragment fragment) {
        Resources resources = fragment.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
