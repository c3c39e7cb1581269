package com.talnemex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.activity.LauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the host's part of starting the program. Robolectric starts the
 * Application; this starts LauncherActivity as the launcher does, then each activity that the
 * running screen starts, as Android would, and prints the screen that shows (its view tree with
 * texts). The API stand-in serves the app's calls. Not a test (surefire's default includes skip it).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final long SETTLE_MS = 2000;

    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    @Test
    public void launch() throws InterruptedException {
        print(start().getWindow().getDecorView(), "");
    }

    /** Starts the program from LauncherActivity as the launcher does; the screen that shows in the end. */
    public static Activity start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        return follow(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));
    }

    /** Starts [intent]'s activity, then each activity the running screen starts; the last one. */
    public static Activity follow(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = intent;
        Activity screen = null;
        while (next != null) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println("started " + screen.getClass().getName() + " (" + next.getAction() + ")");
            next = settle(app);
        }
        return screen;
    }

    /** Runs the main thread's work while background work goes on; the next activity started, if any. */
    public static Intent settle(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return String.valueOf(view.getId());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
