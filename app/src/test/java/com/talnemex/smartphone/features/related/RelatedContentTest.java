/*
 * Plays channel ch1 fullscreen in landscape and waits for the related rail to fill. It checks that
 * the rail lists the channel's neighbours by their shown names, then clicks one and follows the
 * intent that the click starts. The stream does not switch in place: the test reads the started
 * intent, passes it to the player's controller by hand and waits until a stream for ch2 is
 * requested. Two helpers walk view trees for TextView texts, one collecting them and one clicking
 * the rail row that shows a given text.
 */
package com.talnemex.smartphone.features.related;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnemex.app.Page;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PlayerHost;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.pagemanager.PagesLauncher;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState.Playback;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The related rail of the fullscreen player: a channel's neighbours, and a switch to one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RelatedContentTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Test
    public void railListsChannelsNeighboursAndOnePlaysWhenChosen() {
        PlayerHost<MainScreenActivity> player = PlayerHost.main(ContentIdentity.Companion.channel("ch1"));
        player.await(Playback.class);
        // Brings up the player's controls before the rail is looked for; the wait below needs the
        // rail and all its ancestors visible.
        player.player.tickleControls();
        RecyclerView rail = player.activity.findViewById(R.id.relatedList);
        // More than one laid-out row is required, so a rail holding only its first row keeps the
        // wait going.
        player.waitUntil("the rail shows", () -> rail.isShown() && rail.getChildCount() > 1);
        List<String> texts = new ArrayList<>();
        texts(rail, texts);
        // The collected texts are the failure message, so a miss shows what the rail did list.
        assertTrue(texts.toString(), texts.containsAll(List.of("Qazaqstan", "Sport Arena")));
        // The adapter's count covers every item, including rows not laid out, while the texts
        // above come only from attached rows.
        assertEquals(4, rail.getAdapter().getItemCount());

        click(rail, "Sport Arena");
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContentIdentity.Companion.channel("ch2"), page.getSerializableExtra("item"));
        // Robolectric only records the started intent, so it is delivered here to the controller
        // as the running screen's new intent.
        player.controller.newIntent(page);
        player.await(Playback.class, state -> api.server.requests().contains("GET /api/streams/channel/ch2"));
        player.close();
    }

    /**
     * Depth-first walk that adds the text of every TextView, buttons included since they extend
     * it, whether or not the view is visible.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Only rows currently attached to the RecyclerView are searched; the first whose subtree holds
     * exactly this text is clicked, and no match fails the test.
     */
    private static void click(RecyclerView rail, String text) {
        for (int i = 0; i < rail.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(rail.getChildAt(i), texts);
            if (texts.contains(text)) {
                rail.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("the rail shows no " + text);
    }
}
