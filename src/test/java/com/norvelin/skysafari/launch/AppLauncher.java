package com.norvelin.skysafari.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.SplashScreenActivity;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a user would: the process (SkySafariApp), then the launcher
 * SplashScreenActivity, which opens SkySafariActivity. It does only the host's part: it grants the
 * storage permission when the app asks for it and lets the clock run. Then it prints what the screen
 * shows and saves a picture of it (target/screen.png, or the path given as the first argument).
 * Robolectric builds its sandbox only through its JUnit runner, so main() runs one method through
 * JUnit. Not named *Test, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static String pngPath = "target/screen.png";

    public static void main(String[] args) {
        if (args.length > 0) pngPath = args[0];
        Result r = new JUnitCore().run(Request.method(AppLauncher.class, "run"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("== SplashScreenActivity");
        dump(splash.getWindow().getDecorView(), "");

        // The splash waits a second, then asks for storage access if it doesn't hold it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String[] asked = shadowOf(splash).getLastRequestedPermission() == null ? null
                : shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            System.out.println("== the app asks for " + String.join(", ", asked) + ": granted");
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(asked);
            int[] results = new int[asked.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(
                    shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) throw new AssertionError("the splash screen opened nothing");
        System.out.println("== opening " + next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(SkySafariActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        System.out.println("== SkySafariActivity");
        dump(main.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog over it");
            dump(dialog.getWindow().getDecorView(), "");
        }
        save(main.getWindow().getDecorView(), dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null);
        System.out.println("== picture saved to " + pngPath);
    }

    private static void save(View screen, View overlay) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (overlay != null) {
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((screen.getWidth() - overlay.getWidth()) / 2f, (screen.getHeight() - overlay.getHeight()) / 2f);
            overlay.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(pngPath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
