package com.fennovel.app.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.fennovel.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Functions {

    /** Copies the folder from into the folder to, sub-folders included. */
    public static void copyDir(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        if (!target.exists() && !target.mkdirs()) {
            return;
        }
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File copy = new File(target, child.getName());
            if (child.isDirectory()) {
                copyDir(child.getPath(), copy.getPath());
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    LogUtil.e("copyDir: " + e);
                }
            }
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int dip2px(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /** 0 without a network, 1 on Wi-Fi, 2 on another network. */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** A still time in minutes as days, hours and minutes, e.g. "1天2小时5分钟". */
    public static String getIdelTiem(String minutesText) {
        long minutes = (long) Double.parseDouble(minutesText);
        StringBuilder text = new StringBuilder();
        if (minutes >= 1440) {
            text.append(minutes / 1440).append("天");
        }
        if (minutes % 1440 >= 60) {
            text.append(minutes % 1440 / 60).append("小时");
        }
        return text.append(minutes % 60).append("分钟").toString();
    }

    /** The trial account (user type "4") may look but not change anything. */
    public static boolean isTasteAccount(Context context) {
        return "4".equals(SharedPre.getInstance(context).getUserType());
    }

    /** Slides view from one offset to another, across (horizontal) or down. */
    public static void moveAnimatorView(View view, int from, int to, boolean horizontal) {
        ObjectAnimator.ofFloat(view, horizontal ? "translationX" : "translationY", from, to).setDuration(300).start();
    }

    private static long sLastClickTime;

    /** True for a tap within 500 ms of the last one counted. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastClickTime < 500;
        if (!fast) {
            sLastClickTime = now;
        }
        return fast;
    }

    /** The path of an image file in the app's files, written from the app's logo the first time. */
    public static String getIconPath(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash_logo);
            try (OutputStream out = new FileOutputStream(file)) {
                logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                LogUtil.e("icon not saved: " + e);
            }
        }
        return file.getAbsolutePath();
    }
}
