/*
 * Holds the custom permission name strings for JPush messages and MiPush receiving.
 */
package com.fennovel.app;

public final class Manifest {

    public static final class permission{

        public static final String JPUSH_MESSAGE = "com.fennovel.tuqiang.qiulong.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.fennovel.tuqiang.permission.MIPUSH_RECEIVE";
    }
}
