package com.fennovel.map;

import android.content.Context;

/** The app's map module. */
public class Map {
    /** The province and city the phone was last located in. */
    public static String mProvince;
    public static String mCity;
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
