/*
 * Checks under Robolectric that watch time reaches UserVoteHelper and that enough good watch time
 * opens the rating prompt once. First PlayerWatchListener runs through prepare, start and release
 * around a real sleep, and the test reads the stored seconds back. Then PlayerWatchInfo records go
 * straight to the shared UserVoteHelper singleton. The main looper is idled before each check, so
 * work posted to it has run.
 */
package com.norvolin.tv.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.talnemex.utils.TvLocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class PlayerWatchListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void finishedWatchesReachTheVoteHelperWhosePromptOpensTheStorePage() throws Exception {
        // The prompt broadcast's receiver is the one the app's module init registers.
        PlayerWatchListener listener = new PlayerWatchListener();
        listener.onPrepared();
        listener.onStart();
        // Sleeping just over a second means release should store 1 watched second, which the test
        // then reads back from KEY_WATCHED_SECONDS.
        Thread.sleep(1100);
        listener.onRelease();
        // Runs the work queued on the main looper before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.getSharedPreferences(UserVoteHelper.PREFERENCES, Context.MODE_PRIVATE)
                .getLong(UserVoteHelper.KEY_WATCHED_SECONDS, 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A watch with much buffering doesn't count; good watching time that reaches 30 minutes asks once.
        UserVoteHelper.getInstance().onWatchComplete(watch(1799, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Both good watches go in before the looper runs, so the checks below only show that one
        // prompt comes from them together.
        UserVoteHelper.getInstance().onWatchComplete(watch(1799, 10));
        UserVoteHelper.getInstance().onWatchComplete(watch(1799, 10));
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        // The prompt is a VIEW intent for a market details page of the app's own package.
        assertEquals(Intent.ACTION_VIEW, prompt.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), prompt.getDataString());
        // A second null shows the prompt started once, not once for each watch.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds a watch record with only its watch and buffering seconds set.
     */
    private static PlayerWatchInfo watch(long watchSeconds, int bufferingSeconds) {
        PlayerWatchInfo info = new PlayerWatchInfo();
        info.setWatchSeconds(watchSeconds);
        info.setBufferingSeconds(bufferingSeconds);
        return info;
    }
}
