package com.talnemex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part: starts the screens that the app asks for (a page's activity, started by PagesLauncher)
 * as Android would, reads what a screen or its dialog shows, and ends the screens it started.
 */
public final class ScreenHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Waits until the app asks for a screen, and starts it. */
    public Activity startNext() {
        PageHost.waitUntil("a screen is asked for", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Launch.activityClass(intent), intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Waits until the screen shows all of [texts]. */
    public static void waitForTexts(Activity screen, String... texts) {
        waitForTexts(screen.getWindow().getDecorView(), texts);
    }

    /** Waits until the views under [root] show all of [texts]. */
    public static void waitForTexts(View root, String... texts) {
        PageHost.waitUntil("it shows " + String.join(", ", texts), () -> PageHost.texts(root).containsAll(List.of(texts)));
    }

    public static List<String> texts(Activity screen) {
        return PageHost.texts(screen.getWindow().getDecorView());
    }

    public static void click(Activity screen, String text) {
        PageHost.choose(screen.getWindow().getDecorView(), text);
    }

    /** The dialog shown last, once one is. */
    public static Dialog dialog() {
        PageHost.waitUntil("a dialog shows", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Ends the screens started, last first. */
    public void finish() {
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    }
}
