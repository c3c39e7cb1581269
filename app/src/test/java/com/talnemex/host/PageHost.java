package com.talnemex.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnemex.utils.TvLocalBroadcastManager;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Host part: shows a page fragment with its arguments in a plain FragmentActivity, as the main
 * screen shows its pages, runs the main thread while the page's loads go on, and records the pages
 * that it asks PageManager to show.
 */
public final class PageHost {
    private static final long TIMEOUT_MS = 10_000;

    public final Fragment page;
    /** The pages asked for since the page was shown: each one's action and arguments. */
    public final List<Intent> pagesShown = new ArrayList<>();

    public PageHost(Fragment page, Bundle args, String... recordedPages) {
        this.page = page;
        IntentFilter filter = new IntentFilter();
        for (String action : recordedPages) filter.addAction(action);
        TvLocalBroadcastManager.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pagesShown.add(intent);
            }
        }, filter);
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }

    /** Runs the main thread until [condition] holds; fails after a while. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting until " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the page shows all of [texts]. */
    public void waitForTexts(String... texts) {
        waitUntil("the page shows " + String.join(", ", texts), () -> texts().containsAll(List.of(texts)));
    }

    /** The texts the page shows, in order. */
    public List<String> texts() {
        return texts(page.requireView());
    }

    /** The texts that the views under [root] show, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Chooses the view that shows [text]. */
    public void click(String text) {
        choose(page.requireView(), text);
    }

    /** Chooses the view under [root] that shows [text]. */
    public static void choose(View root, String text) {
        click(find(root, text), text);
    }

    /** Chooses the view that shows [text] in the row that shows [rowText]. */
    public void click(String text, String rowText) {
        View row = find(page.requireView(), rowText);
        while (row != null && find(row, text) == null) row = (View) row.getParent();
        click(row == null ? null : find(row, text), text);
    }

    private static void click(View view, String text) {
        if (view == null) fail("Nothing shows " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        waitUntil("the page is idle", () -> true);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
