/*
 * Puts a string on the system clipboard as a plain-text clip labelled "text", replacing the
 * current primary clip.
 */
package com.fennovel.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class KeyboardUtil {

    /** Copies text to the clipboard. */
    public static void clip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
