package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fennovel.app.modules.user.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host: the backend stand-in, then the manifest's launcher activity under
 * Robolectric. It follows the screens start-up opens (signing the demo account in on the login screen),
 * prints each screen's name and saves a picture of it under target/screens/. Run it with the command in
 * the README; the normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp extends AppTestCase {

    @Test
    public void run() throws IOException {
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 0; next != null && step < 10; step++) {
            Activity activity = launch(classOf(next), next);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            waitUntil("the screen to settle", () -> true);
            save(activity);
            if (activity instanceof GuideActivity) {
                click(activity, R.id.guide_start);
            } else if (activity instanceof LoginActivity) {
                type(activity, R.id.login_account, "demo");
                type(activity, R.id.login_password, "demo123");
                click(activity, R.id.login_button);
            } else if (activity instanceof MainActivity) {
                return;
            }
            next = nextScreen();
        }
    }

    private Intent nextScreen() {
        Intent[] found = new Intent[1];
        waitUntil("the next screen", () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + name);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
