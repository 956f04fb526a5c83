package com.fennovel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import de.greenrobot.event.EventBus;

/** Runs the app under Robolectric against a fresh backend stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer backend;
    protected Application app;
    /** Activities started and not yet waited for, oldest first. */
    private final List<Intent> started = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.startAsProxy();
        app = RuntimeEnvironment.getApplication();
        MainApplication.APP_STATUS = MainApplication.APP_STATUS_NORMAL;
        OkHttp3Utils.clearSession();
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        // Statics that the app keeps between screens outlive a test in the same JVM: the last counted tap,
        // the phone's position and the list's sort choice start afresh.
        forgetLastTap();
        GlobalData.setLatLng(null);
        ListFragment.isSortByName = false;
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
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        backend.stop();
    }

    /** Lets the next tap count, as if a moment had passed since the last one (Functions.isFastClick). */
    protected static void forgetLastTap() throws ReflectiveOperationException {
        Field lastTap = Functions.class.getDeclaredField("sLastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, 0L);
    }

    /** Signs the demo account in through the login screen. */
    protected void login() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_account, "demo");
        type(login, R.id.login_password, "demo123");
        click(login, R.id.login_button);
        waitForStart(MainActivity.class);
    }

    /** Gives the phone a GPS fix, as its location service would. */
    protected void placePhone(double lat, double lng) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, with time for the HTTP threads, until condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, 0);
    }

    /** As waitUntil, moving the app's clock on by 100 ms a turn, so delayed work runs too. */
    protected void waitUntilLater(String what, BooleanSupplier condition) {
        waitUntil(what, condition, 100);
    }

    private void waitUntil(String what, BooleanSupplier condition, long stepMillis) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMillis));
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
        return waitForIntent(target.getSimpleName(), intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(target.getName()));
    }

    /** Waits until an activity is started with an intent that matches, and returns it. */
    protected Intent waitForIntent(String what, Predicate<Intent> matches) {
        final Intent[] found = new Intent[1];
        waitUntil(what + " to start", () -> {
            List<Intent> latest = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                latest.add(0, next);
            }
            started.addAll(latest);
            for (Intent intent : started) {
                if (matches.test(intent)) {
                    started.remove(intent);
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether every request sent so far has had its reply handled on the main thread. */
    protected static boolean repliesHandled() {
        return OkHttp3Utils.getClient().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The row at position of a list, made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The rows of the screen's pulled list, without its loading rows. */
    protected static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.common_listview)).getRefreshableView();
    }

    protected static int rows(Activity activity) {
        ListView list = list(activity);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the screen's pulled list to its end and pulls it up, as a finger would. */
    protected void pullUp(Activity activity) {
        ListView list = list(activity);
        list.setSelection(list.getCount() - 2);
        waitUntilLater("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        View pull = activity.findViewById(R.id.common_listview);
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Taps the device menu entry with this label on screen, a home map or a single device, turning to its page first. */
    protected void menu(Object screen, Activity activity, String label) {
        List<HashMap<String, Object>> entries = field(screen, "mDatas");
        List<View> pages = field(screen, "mPagerList");
        for (int i = 0; i < entries.size(); i++) {
            if (label.equals(entries.get(i).get("text"))) {
                ((ViewPager) activity.findViewById(R.id.homeViewpPager)).setCurrentItem(i / 8);
                waitUntil("the menu page", () -> true);
                ((GridView) pages.get(i / 8)).performItemClick(null, i % 8, 0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick() && !(view instanceof CompoundButton)) {
            fail("nothing handled the click on " + activity.getResources().getResourceEntryName(id));
        }
    }
}
