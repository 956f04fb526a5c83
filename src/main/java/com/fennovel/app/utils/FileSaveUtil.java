/*
 * Stores one ADListBean as a Java-serialized object in the app's private files, under the fixed
 * name ad_list, and reads it back. Reading yields null when the file is absent, can't be read, or
 * holds another type. Saving null deletes the file, and a failed write is logged and dropped.
 */
package com.fennovel.app.utils;

import android.content.Context;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.ADListBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The ad list saved on the phone. */
public class FileSaveUtil {
    private static final String FILE_NAME = "ad_list";

    public static ADListBean getObject(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is inside the try, so a file holding another type gives null instead of
            // throwing.
            return (ADListBean) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            LogUtil.e("ad list unreadable: " + e);
            return null;
        }
    }

    /** Saves the ad list; null removes it. */
    public static void saveObject(Context context, ADListBean list) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (list == null) {
            file.delete();
            return;
        }
        // Opening a FileOutputStream replaces any earlier list's bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(list);
        } catch (IOException e) {
            LogUtil.e("ad list not saved: " + e);
        }
    }
}
