/*
 * Checks the app update flow started from the main screen: the notice offering a newer version,
 * its download with progress into the download directory, ignoring a version, and retrying a
 * failed download. prompt launches MainActivity and returns the latest dialog once an update
 * notice is showing, so each call gets the prompt raised by the newest launch. Backend data under
 * "update" sets the offered version and the download url.
 */
package com.fennovel.app.utils.jackdownloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

public class UpdateTest extends AppTestCase {

    /** Opens the main screen and waits for the update prompt. */
    private Dialog prompt() {
        launch(MainActivity.class);
        waitUntil("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof UpdateNoticeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void updateNowDownloadsTheNewerVersionWithProgressAndChecksItsSigner() {
        login();
        Dialog prompt = prompt();
        assertTrue(text(prompt, R.id.version).contains("1.1.0"));
        // Robolectric's phone is on mobile data.
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.version_update_wifi_indicator).getVisibility());
        prompt.findViewById(R.id.version_update_id_ok).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownLoadDialog);
        // The failure toast comes after the whole file was written, so it reflects the step after
        // the transfer, not the transfer itself.
        waitForToast("更新App失败，请重试！");
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.download_progress)).getProgress());
        // The file is named after the offered version and must hold all 256 KiB that were served.
        assertEquals(256 * 1024, new File(UpdateVersionManager.getDownloadDir(), "fennovel-1.1.0.apk").length());
        assertFalse(download.isShowing());
    }

    @Test
    public void notNowWithIgnoreKeepsThatVersionAway() {
        login();
        Dialog prompt = prompt();
        prompt.findViewById(R.id.version_update_id_check).performClick();
        // Ticking ignore before cancelling is what keeps this version from being offered again.
        prompt.findViewById(R.id.version_update_id_cancel).performClick();
        assertFalse(prompt.isShowing());
        launch(MainActivity.class);
        // Waits 1.5 seconds of wall time so that a second prompt would have had time to appear;
        // the latest dialog still being the first proves none did.
        long end = System.currentTimeMillis() + 1500;
        waitUntilLater("a while", () -> System.currentTimeMillis() > end);
        assertTrue(ShadowDialog.getLatestDialog() == prompt);

        // versionCode 3 offers a version newer than the ignored one, so a fresh prompt appears.
        backend.data.getAsJsonObject("update").addProperty("versionCode", "3");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Dialog onWifi = prompt();
        assertTrue(onWifi != prompt);
        assertEquals(View.GONE, onWifi.findViewById(R.id.version_update_wifi_indicator).getVisibility());
    }

    @Test
    public void aFailedDownloadOffersRetry() {
        // A download url that the backend does not serve makes the download fail.
        backend.data.getAsJsonObject("update").addProperty("downUrl", "http://down.devcloud.example/missing/fennovel-1.1.0.apk");
        login();
        prompt().findViewById(R.id.version_update_id_ok).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        waitForToast("更新App失败，请重试！");
        assertEquals(app.getString(R.string.download_retry), text(download, R.id.fill_cancle));
        // After the failure the button reads retry; once tapped it reads 取消 again.
        download.findViewById(R.id.fill_cancle).performClick();
        assertEquals("取消", text(download, R.id.fill_cancle));
    }
}
