package com.fennovel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/** Runs the app under Robolectric against a fresh backend stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer backend;
    protected Application app;
    /** Activities started and not yet waited for, oldest first. */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.startAsProxy();
        app = RuntimeEnvironment.getApplication();
        MainApplication.APP_STATUS = MainApplication.APP_STATUS_NORMAL;
        OkHttp3Utils.clearSession();
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        final boolean[] loaded = new boolean[1];
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onFail() {
                fail("no language pack");
            }
        });
        waitUntil("the language pack", () -> loaded[0]);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, with time for the HTTP threads, until condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until an activity of type target is started and returns its intent; other starts stay for later waits. */
    protected Intent waitForStart(Class<? extends Activity> target) {
        final Intent[] found = new Intent[1];
        waitUntil(target.getSimpleName() + " to start", () -> {
            List<Intent> latest = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                latest.add(0, next);
            }
            started.addAll(latest);
            for (Intent intent : started) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                    started.remove(intent);
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) {
            fail("nothing handled the click on " + activity.getResources().getResourceEntryName(id));
        }
    }
}
