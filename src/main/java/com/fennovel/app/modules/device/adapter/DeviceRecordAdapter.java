package com.fennovel.app.modules.device.adapter;

/** The rows of a device's record messages. */
public class DeviceRecordAdapter {

    /** The views of one record row, kept on its MessageEntity while it plays. */
    public static class ViewHoder {
    }
}
