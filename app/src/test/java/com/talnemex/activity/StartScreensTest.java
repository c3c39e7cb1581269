/*
 * Tests which screen and content page a start lands on for different feature and server states,
 * and which screens PageManager requests open. Each test runs after NewProcess.start, with the
 * ApiStandIn rule providing the API server. Launch starts or follows activities, and PageHost
 * presses buttons and polls conditions. contentPage idles the main looper and then reads the
 * fragment in R.id.page_container.
 */
package com.talnemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnemex.app.Page;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.Launch;
import com.talnemex.host.NewProcess;
import com.talnemex.host.PageHost;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.about.AboutScreenActivity;
import com.talnemex.smartphone.screens.geoRestriction.GeoRestrictionActivity;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.noInternet.NoInternetFragment;
import com.talnemex.utils.FeaturesHelper;
import com.talnemex.v3.fragment.BlocksPageFragment;
import com.talnemex.v3.fragment.ChannelsPageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiServer;

/** The program's start (LauncherActivity and the module init's page routing) and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    @org.junit.Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void firstStartShowsTheStandInsMainPageInTheMainScreen() throws InterruptedException {
        // Marks every feature as seen, so the new-features screen is skipped and the start goes
        // straight to the main screen.
        new FeaturesHelper().saveSeenFeatureNames();

        Activity screen = Launch.start();

        assertTrue(screen instanceof MainScreenActivity);
        assertTrue(contentPage(screen) instanceof BlocksPageFragment);
    }

    @Test
    public void unseenFeaturesComeFirstThenTheMainPage() throws InterruptedException {
        Activity features = Launch.start();
        assertTrue(features instanceof NewFeaturesActivity);

        // Pressing OK on the features screen starts the next activity, and Launch.follow brings
        // that activity up.
        PageHost.choose(features.getWindow().getDecorView(), features.getString(R.string.ok));
        Activity main = Launch.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertTrue(main instanceof MainScreenActivity);
        assertTrue(contentPage(main) instanceof BlocksPageFragment);
        // Getting past the features screen also saves them as seen.
        assertTrue(!new FeaturesHelper().hasNewFeatures());
    }

    @Test
    public void unavailableServiceLeadsToTheGeoRestrictionPage() throws Exception {
        // Stops the rule's default server and starts a new one whose settings are the defaults
        // except that available is false.
        standIn.server.stop();
        ApiServer.Settings unavailable = ApiServer.Settings.defaults();
        unavailable.available = false;
        standIn.start(unavailable);

        assertTrue(Launch.start() instanceof GeoRestrictionActivity);
    }

    @Test
    public void mainPageThatCantBeLoadedLeadsToTheNoInternetPage() throws InterruptedException {
        new FeaturesHelper().saveSeenFeatureNames();
        // The availability check fails too, which counts as available.
        standIn.server.stop();

        Activity screen = Launch.start();

        // The main screen still opens, and the page that fails to load is replaced by
        // NoInternetFragment in the same container.
        assertTrue(screen instanceof MainScreenActivity);
        assertTrue(contentPage(screen) instanceof NoInternetFragment);
    }

    @Test
    public void pageActionsOpenTheirRegisteredScreens() throws InterruptedException {
        // showPage only sends the request; next waits through Launch.settle for the activity it
        // starts and fails if none starts.
        PageManager.getInstance().showPage(Page.SETUP, null);
        assertTrue(Launch.follow(next()) instanceof SettingsActivity);

        PageManager.getInstance().showPage(Page.TV, null);
        // The TV page opens in the main screen too, with ChannelsPageFragment as its content.
        Activity main = Launch.follow(next());
        assertTrue(main instanceof MainScreenActivity);
        assertTrue(contentPage(main) instanceof ChannelsPageFragment);
    }

    @Test
    public void aboutShowsTheVersionAndTheConfigsLinks() {
        // setup takes the activity through create, start and resume before the test reads its
        // views.
        AboutScreenActivity about = Robolectric.buildActivity(AboutScreenActivity.class).setup().get();
        View link = about.findViewById(R.id.userAgreement);
        // The user-agreement link becomes visible only after the config's links are in, so the
        // test polls for that before it checks the version text.
        PageHost.waitUntil("the config's links", () -> link.getVisibility() == View.VISIBLE);

        // The manifest's version: its name (R.string.app_core_version) and code.
        assertEquals("1.2 (574)", ((TextView) about.findViewById(R.id.subtitle)).getText().toString());
    }

    /** The activity that the page just sent starts. */
    private static android.content.Intent next() throws InterruptedException {
        android.content.Intent started = Launch.settle(RuntimeEnvironment.getApplication());
        assertNotNull("no screen started", started);
        return started;
    }

    private static Fragment contentPage(Activity screen) {
        // Idling first lets pending fragment transactions commit, so findFragmentById finds the
        // page that was just shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.page_container);
    }
}
