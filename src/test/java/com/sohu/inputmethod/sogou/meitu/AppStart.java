package com.sohu.inputmethod.sogou.meitu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.inputmethod.settings.guide.SettingGuideActivity;
import com.sohu.inputmethod.settings.guide.SettingGuideActivityTest;
import com.sohu.inputmethod.sogou.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README), not a test: its name keeps it out of the test run. Robolectric
 * creates the manifest's Application, this starts the manifest's launcher and then each screen
 * that a screen starts, as Android would. Each screen and dialog shown is saved as a PNG under
 * target/screens/ and named. Where the user acts in the system (enabling and picking the
 * keyboard, allowing permissions) this does it and says so; in the network consent dialog it
 * presses Allow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final File SCREENS = new File("target/screens");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<Dialog> saved = new HashSet<Dialog>();
    private int shown;

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        ContentServer.start();
        try {
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next).setup();
                next = show(controller);
            }
        } finally {
            ContentServer.stop();
        }
        System.out.println("No more screens: " + shown + " saved under " + SCREENS);
    }

    /** Shows one screen, acts for the user where needed, and gives the screen it opens next. */
    private Intent show(ActivityController<? extends Activity> controller) throws IOException {
        Activity activity = controller.get();
        settle();
        allowPermissions(activity);
        save(activity);
        if (activity instanceof SettingGuideActivity) {
            activity.findViewById(R.id.guide_enable).performClick();
            host(activity, "the user enables the keyboard in the system's input method settings");
            SettingGuideActivityTest.setIme(app, true, false);
            controller.pause().resume();
            save(activity);
            activity.findViewById(R.id.guide_select).performClick();
            System.out.println("  Host: the input method picker; the user picks the keyboard");
            SettingGuideActivityTest.setIme(app, true, true);
            controller.windowFocusChanged(false).windowFocusChanged(true);
        } else if (activity instanceof SogouIMELauncher && !activity.isFinishing()) {
            System.out.println("  User: presses Allow in the network consent dialog");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the screen's requests to the content server run; its delayed work waits. */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Prints the system screen an app's implicit intent opened, and what the user does there. */
    private static void host(Activity activity, String action) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("  Host: " + intent.getAction() + "; " + action);
    }

    /** Answers the system's permission dialogs the screen asks for, as the user allowing them. */
    private void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest answered = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
            System.out.println("  User: allows " + Arrays.toString(request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // delivered the way the system's permission screen answers
            Intent answer = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                    request.requestCode, Activity.RESULT_OK, answer);
            answered = request;
            settle();
        }
    }

    /**
     * Saves the screen, unless it closed at once or has no view of its own (the launcher), and each
     * new dialog shown on it.
     */
    private void save(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (!activity.isFinishing() && content.getChildCount() > 0) {
            draw(activity.getWindow().getDecorView(), name, activity.getClass().getName());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && saved.add(dialog)) {
                draw(dialog.getWindow().getDecorView(), name + "-dialog", "dialog on " + name);
            }
        }
    }

    private void draw(View view, String file, String title) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics display = app.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(SCREENS, String.format("%02d-%s.png", ++shown, file));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + shown + ": " + title + " -> " + png);
    }
}
