/*
 * Drives the two share windows of a device position: a bottom validity dialog and, once the host
 * has a link, a share sheet. At most one is open, since each opening first dismisses both. Hosts
 * set the confirm listener for the confirm and system-share choices and the platform listener for
 * share outcomes; the validity choice comes back through the host's activity result.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.device.ShareTimeActivity;
import com.fennovel.app.views.ShareDialog;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Sharing a device's live position: a window with the link's validity (chosen on ShareTimeActivity, which
 * answers request code 2 with int extra "dialogPosition") and a share button; once the host has the link
 * (contorlShareStyle), the share sheet: copy, the platforms, or the system's share.
 */
public class ShareHelper {
    /**
     * The host must read ShareTimeActivity's result under this code, in the fragment when one was
     * passed to showShareWindow.
     */
    public static final int REQUEST_SHARE_TIME = 2;

    private final Activity activity;
    private ShareConfirmListener confirmListener;
    private SharePlatformActionListener platformListener;
    private Dialog timeWindow;
    private ShareDialog shareSheet;
    /**
     * The position in share_valid_times chosen last; reset to 0 each time the validity window
     * opens.
     */
    private int selectedTime;

    public interface ShareConfirmListener {
        void onConfirmShare();

        void onSystemShare();
    }

    public interface SharePlatformActionListener {
        void onComplete(Platform platform, int action, HashMap<String, Object> result);

        void onError(Platform platform, int action, Throwable throwable);

        void onCancel(Platform platform, int action);
    }

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        ShareSDK.initSDK(activity);
    }

    public void stopSDK() {
        ShareSDK.stopSDK(activity);
    }

    public void setShareConfirmListener(ShareConfirmListener listener) {
        confirmListener = listener;
    }

    public void setSharePlatformActionListener(SharePlatformActionListener listener) {
        platformListener = listener;
    }

    /**
     * Opens the validity window at the bottom of anchor's screen. The validity choice comes back to
     * fragment, or to the activity when fragment is null. type tells where it was opened from: 1 the home
     * map, 2 a single device.
     */
    public void showShareWindow(final Fragment fragment, View anchor, int type) {
        // Closing any open window first keeps a second tap from stacking windows.
        dismiss();
        selectedTime = 0;
        timeWindow = new Dialog(activity);
        timeWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeWindow.setContentView(R.layout.dialog_share_time);
        Window window = timeWindow.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs after setContentView so the value view exists; the window opens showing the first
        // validity entry.
        setSelectTiem(0);
        timeWindow.findViewById(R.id.share_time_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShareTimeActivity.class);
                // Starting through the fragment sends the result to the fragment's
                // onActivityResult rather than the activity's.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, REQUEST_SHARE_TIME);
                } else {
                    activity.startActivityForResult(intent, REQUEST_SHARE_TIME);
                }
            }
        });
        timeWindow.findViewById(R.id.share_time_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirmShare();
                }
            }
        });
        // The confirm button only calls the listener and does not close the window itself.
        timeWindow.show();
    }

    /** Shows the chosen validity, a position in the share_valid_times array. */
    public void setSelectTiem(int position) {
        // position must lie within share_valid_times or the lookup throws; without an open window
        // only the number is kept.
        selectedTime = position;
        if (timeWindow != null) {
            String[] times = activity.getResources().getStringArray(R.array.share_valid_times);
            ((TextView) timeWindow.findViewById(R.id.share_time_value)).setText(times[position]);
        }
    }

    /** The link is ready: the share sheet replaces the validity window. */
    public void contorlShareStyle(final String url) {
        dismiss();
        final LanguageUtil language = LanguageUtil.getInstance();
        shareSheet = new ShareDialog(activity);
        // The QR code is hidden and a system share item is added, matched below by the same
        // system_share text.
        shareSheet.setQRcodeGone(true);
        shareSheet.addItem(language.getString("system_share"), R.drawable.share_system);
        shareSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are told apart by their label, so labels must equal the pack texts of
                // copy, system_share and the platform keys compared here.
                String text = (String) ((HashMap<?, ?>) parent.getItemAtPosition(position)).get("ItemText");
                shareSheet.dismiss();
                // Copy puts the link on the clipboard and confirms with a toast; system share is
                // left to the confirm listener.
                if (text.equals(language.getString("copy"))) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", url));
                    ToastUtil.showToast(activity, language.getString("copy_succ"));
                } else if (text.equals(language.getString("system_share"))) {
                    if (confirmListener != null) {
                        confirmListener.onSystemShare();
                    }
                } else {
                    share(platformOf(text, language), url);
                }
            }
        });
        shareSheet.show();
    }

    private static String platformOf(String text, LanguageUtil language) {
        if (text.equals(language.getString("wechat"))) {
            return Wechat.NAME;
        } else if (text.equals(language.getString("friend"))) {
            return WechatMoments.NAME;
        } else if (text.equals(language.getString("qzone"))) {
            return QZone.NAME;
        } else if (text.equals(language.getString("weibo"))) {
            return SinaWeibo.NAME;
        }
        // Any label matching no listed key, the QQ item included, shares to QQ.
        return QQ.NAME;
    }

    private void share(String platformName, String url) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(LanguageUtil.getInstance().getString("my_position"));
        // The link is appended to the prompt text and also set as url and title url, shared as a
        // web page.
        params.setText(LanguageUtil.getInstance().getString("point_me_my_position") + url);
        params.setUrl(url);
        params.setTitleUrl(url);
        params.setShareType(Platform.SHARE_WEBPAGE);
        Platform platform = ShareSDK.getPlatform(platformName);
        // Each outcome is passed on only if a platform listener is set at that moment, so it can
        // be set or replaced after the share starts.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                if (platformListener != null) {
                    platformListener.onComplete(p, action, result);
                }
            }

            @Override
            public void onError(Platform p, int action, Throwable throwable) {
                if (platformListener != null) {
                    platformListener.onError(p, action, throwable);
                }
            }

            @Override
            public void onCancel(Platform p, int action) {
                if (platformListener != null) {
                    platformListener.onCancel(p, action);
                }
            }
        });
        // Results of this share arrive through the listener set above.
        platform.share(params);
    }

    public boolean isShow() {
        // True while either the validity window or the share sheet shows.
        return (timeWindow != null && timeWindow.isShowing()) || (shareSheet != null && shareSheet.isShowing());
    }

    public void dismiss() {
        // Each window is dismissed only if showing; the objects are kept, so isShow stays
        // accurate.
        if (timeWindow != null && timeWindow.isShowing()) {
            timeWindow.dismiss();
        }
        if (shareSheet != null && shareSheet.isShowing()) {
            shareSheet.dismiss();
        }
    }
}
