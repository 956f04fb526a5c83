package com.fennovel.app.entitys;

import java.io.Serializable;

/** A push message that opened the app, handed from the splash to the main screen. */
public class NotifiPushModel implements Serializable {
    public String title;
    public String content;
}
