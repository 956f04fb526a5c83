package com.fennovel.app.common;

public class C {
    /** The app's folder on external storage, appended to its path. */
    public static final String FILE_PATH = "/fennovel/voice";
    /** The saved ad pictures, under external storage. */
    public static final String ADS_PATH = "fennovel/ads/";

    /** The EventBus flags of a server method's reply: one when a reply came, one when none came. */
    public static class message {
        public static String getSuccessFlag(String method) {
            return method + ".success";
        }

        public static String getFailureFlag(String method) {
            return method + ".failure";
        }
    }
}
