/*
 * Drives the ad web page end to end after login. The page loads its URL with the stored user info
 * appended as a query parameter. The page's JavaScript bridge is then called off the main thread,
 * and the share window it opens copies the shared link to the clipboard from its first item. After
 * the page moves to another site, a second share call must leave the first window as the latest
 * dialog.
 */
package com.fennovel.app.modules.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.views.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdWebViewTest extends AppTestCase {

    @Test
    public void thePageGetsTheUserInfoAndTheJsShareCallShowsTheShareWindow() throws InterruptedException {
        login();
        String url = "http://ads.tracker.example/h5/promo.html";
        AdWebViewActivity page = launch(AdWebViewActivity.class,
                new Intent(app, AdWebViewActivity.class).putExtra("mUrl", url).putExtra("clear", true));
        WebView web = page.findViewById(R.id.mall_fragment_webview);
        String userInfo = SharedPre.getInstance(app).getUserInfo();
        assertTrue(Uri.decode(userInfo).contains("\"account\":\"demo\""));
        // The stored user info is appended unchanged; the check above decodes it, so it is kept in
        // encoded form.
        assertEquals(url + "?userInfo=" + userInfo, shadowOf(web).getLastLoadedUrl());

        // The bridge object the page script reaches under the name registered with the WebView.
        final AdWebViewActivity.JsBind bridge = (AdWebViewActivity.JsBind) shadowOf(web).getJavascriptInterface("JimiApp");
        // The call runs on its own thread and is joined, so the dialog it causes must be posted to
        // the main thread; the wait below then polls for it.
        Thread javaScript = new Thread(() -> bridge.shareAdvertisement(
                "{\"title\":\"双十二加油特惠\",\"link\":\"http://ads.tracker.example/h5/share.html\"}"));
        javaScript.start();
        javaScript.join();
        waitUntil("the share window", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        GridView items = share.findViewById(R.id.share_grid);
        // Item 0 of the share grid copies the link, which the clipboard check confirms.
        items.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://ads.tracker.example/h5/share.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A page of another site that the ad page leads to gets no share window.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Idling the main looper lets the load of the other site finish before the bridge is
        // called from there.
        web.loadUrl("http://elsewhere.example/page.html");
        shadowOf(Looper.getMainLooper()).idle();
        Thread otherSite = new Thread(() -> bridge.shareAdvertisement("{\"title\":\"领奖\",\"link\":\"http://elsewhere.example/\"}"));
        otherSite.start();
        otherSite.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Compared by identity: no newer dialog has shown since the first share window.
        assertTrue(ShadowDialog.getLatestDialog() == share);
    }
}
