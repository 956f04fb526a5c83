/*
 * Shows short toasts, either with a given context, through the MainApplication instance when no
 * context is at hand, or centred on screen.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.fennovel.app.MainApplication;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        // Lets code without an activity show a toast by using the application instance as the
        // context.
        showToast(MainApplication.getInstance(), text);
    }

    public static void showToastInCenter(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Gravity must be set before show(); zero offsets keep the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
