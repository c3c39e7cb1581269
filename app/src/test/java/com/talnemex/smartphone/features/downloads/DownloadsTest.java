/*
 * Drives the downloads the way a user does: opening the online player, choosing in its sheets and
 * dialogs, then checking the downloads page, the offline player, the settings, and the download
 * library's catalog and job. Each screen is built with Robolectric and kept in a list, so the
 * first screen is the player that clickDownload presses, and teardown closes them all before
 * deleting every download. Suspending manager calls run through blocking, and the static helpers
 * info, stream, expire, waitWithTheClock and handOverTheDownloadLibrarysEventsOneByOne are also
 * used by DownloadRulesTest. Views are found by walking the window's visible tree for matching
 * text.
 */
package com.talnemex.smartphone.features.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.talnemex.app.Page;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.host.ShadowContextImplStartingServices;
import com.talnemex.host.ShadowSurfaceViewWithSurface;
import com.talnemex.mvp.MvpLifecycle;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.features.downloads.preferences.DownloadsStoragePreference;
import com.talnemex.smartphone.features.downloads.preferences.DownloadsWifiOnlyPreference;
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference;
import com.talnemex.smartphone.screens.downloads.episodes.DownloadedEpisodesScreenActivity;
import com.talnemex.smartphone.screens.downloads.main.DownloadsScreenActivity;
import com.talnemex.smartphone.screens.downloads.series.DownloadSeriesActivity;
import com.talnemex.smartphone.screens.downloads.settings.DownloadsSettingsActivity;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.offline.OfflinePlayerScreenActivity;
import com.talnemex.smartphone.screens.player.offline.OfflinePlayerScreenPresenter;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.v3.items.ContentIdentity;
import com.talnemex.v3.items.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Lazy;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.ConflatedBroadcastChannel;
import ru.valvonex.auth.UserControllerImpl;
import ru.valvonex.download.offlinecatalog.OfflineCatalogManager;
import ru.valvonex.models.user.User;
import ru.valvonex.sdk.DownloadFileInfoCatalogManagerImpl;
import ru.valvonex.sdk.download.DownloadJob;
import ru.valvonex.sdk.download.model.DownloadedFileInfo;
import rx.Subscription;

/**
 * The downloads' jobs as the program joins them: from the online player's details, the downloads
 * page, the offline player and the settings. The downloads manager is one per process, so this
 * class asks for a sandbox of its own (an instrumented package that no class is in) and deletes
 * the downloads that a test leaves. Every test's surface view has a surface
 * (ShadowSurfaceViewWithSurface): a player's late call on the view of an earlier test of the class
 * then finds the same shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talnemex.smartphone.features.downloads.sandbox", shadows = ShadowSurfaceViewWithSurface.class)
public class DownloadsTest {
    /**
     * The API server the app talks to during each test; some tests stop or inspect it.
     */
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    /**
     * Every started screen in start order: index 0 must be the player for clickDownload, and index
     * 1 is the offline player in the refusal tests.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        handOverTheDownloadLibrarysEventsOneByOne();
    }

    @After
    public void tearDown() {
        // Closes the screens first, so no page keeps acting on downloads while they are deleted.
        screens.forEach(screen -> screen.pause().stop().destroy());
        List<? extends DownloadItem> downloads = blocking((scope, c) -> DownloadsManager.INSTANCE.getDownloads(c));
        downloads.forEach(download -> blocking((scope, c) -> DownloadsManager.INSTANCE.deleteDownload(download.getId(), c)));
    }

    @Test
    public void downloadsAMovieFromTheOnlinePlayer() {
        List<DownloadInfo> seen = new ArrayList<>();
        // Records the movie's info at every change; changes before the download exists give null
        // and are skipped.
        Subscription changes = OnDownloadsChanged.INSTANCE.observeChanges().subscribe(change -> {
            DownloadInfo info = info("m1");
            if (info != null) seen.add(info);
        });
        openPlayer("m1");
        clickDownload();
        clickInSheet("Low");
        PageHost.waitUntil("the movie is downloaded", () -> info("m1") != null && info("m1").isCompleted());
        changes.unsubscribe();
        // The first recorded info, at 0%, shows the download was seen from its start.
        assertEquals(0, seen.get(0).getProgress());
        // At least one change between 0 and 100 shows progress was reported, not just the end.
        assertTrue(seen.stream().anyMatch(it -> it.getProgress() > 0 && it.getProgress() < 100));
        assertNotNull(stream("m1"));
        // Choosing Low in the sheet also saves Low as the quality setting.
        assertEquals(DownloadQuality.LOW, DownloadQualityPreference.INSTANCE.getValue());
    }

    @Test
    public void pausesAndResumesADownloadThatWaitsForWifi() {
        // Downloads must now wait for Wi-Fi.
        DownloadsWifiOnlyPreference.INSTANCE.setValue(true);
        openPlayer("m1");
        clickDownload();
        clickInSheet("Medium");
        // The download only has to exist here, since it waits for Wi-Fi.
        PageHost.waitUntil("the download is queued", () -> info("m1") != null);
        clickDownload();
        clickInSheet("Pause");
        PageHost.waitUntil("the download is paused", () -> info("m1").isPaused());
        // No segment was requested while the download was waiting and then paused.
        assertTrue(api.server.requests().stream().noneMatch(request -> request.endsWith(".ts")));

        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Makes a connected Wi-Fi network the active one, so the resumed download may run.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        clickDownload();
        clickInSheet("Resume");
        PageHost.waitUntil("the download is done", () -> info("m1").isCompleted());
    }

    @Test
    public void deletesADownload() throws Exception {
        openPlayer("m1");
        download("m1");
        clickDownload();
        clickInSheet(string(R.string.delete_download));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PageHost.waitUntil("the download is gone", () -> info("m1") == null);
        // The movie's folder under the app's downloads folder must be gone too.
        assertFalse(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/m1").exists());
    }

    @Test
    public void renewsAnExpiredLicence() {
        openPlayer("m1");
        download("m1");
        expire("m1");
        // An expired download gives no stream.
        assertNull(stream("m1"));
        // The condition is true at once, so this call ends on its first check; it stands for
        // letting the page settle after the expiry notice.
        PageHost.waitUntil("the page is idle", () -> true);
        clickDownload();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PageHost.waitUntil("the licence is renewed", () -> !info("m1").isExpired());
        // After renewal the stream is available again.
        assertNotNull(stream("m1"));
    }

    @Test
    public void theDownloadsPageListsTheDownload() {
        openPlayer("m1");
        download("m1");
        Activity page = start(DownloadsScreenActivity.class, Page.DOWNLOADS, null);
        // Both the title and the Downloaded state must be visible texts on the page.
        PageHost.waitUntil("the page lists the movie", () -> texts(page).contains("The Long Road") && texts(page).contains("Downloaded"));
    }

    @Test
    public void theOfflinePlayerPlaysTheDownload() throws Exception {
        openPlayer("m1");
        download("m1");
        ConflatedBroadcastChannel<PlayerControllerState> state = openOfflinePlayer("m1");
        // The offline player reaches playback from the downloaded copy.
        PageHost.waitUntil("the download plays", () -> state.getValue() instanceof PlayerControllerState.Playback);
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void downloadsTheLibrarysContentThroughItsJob() {
        openPlayer("m5");
        download("m5");
        List<DownloadedFileInfo> files = new DownloadFileInfoCatalogManagerImpl().getAllOfflineFiles();
        // The library's catalog holds one row for the movie, marked downloaded.
        assertEquals(1, files.size());
        assertTrue(files.get(0).isDownloaded());
        // The library's user is the session's user, as the stand-in's user info gives it.
        assertEquals(7, UserControllerImpl.getInstance().getCurrentUserId());
        // The row names the downloaded file (the job, one per process, keeps the folder of the test that made it).
        assertEquals(140, new File(files.get(0).getMediaFiles()[0].getUrl()).length());
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void downloadsTheLibrarysDashContentThroughItsJob() throws Exception {
        openPlayer("m6");
        download("m6");
        List<DownloadedFileInfo> files = new DownloadFileInfoCatalogManagerImpl().getAllOfflineFiles();
        assertEquals(1, files.size());
        assertTrue(files.get(0).isDownloaded());
        // The row names the local manifest, which names its audio and video beside it (no licence: no Widevine here).
        File manifest = new File(files.get(0).getMediaFiles()[0].getUrl());
        // The manifest text is also the assertion message, so a failure shows the whole manifest.
        String text = new String(Files.readAllBytes(manifest.toPath()));
        for (String part : new String[]{"_audio", "_video"}) {
            // The library names each part file from the content key plus the _audio or _video
            // suffix.
            String name = FileDownloadUtils.generateFileName(files.get(0).getKey() + part);
            assertTrue(text, text.contains("<BaseURL>" + name + "</BaseURL>"));
            // Each part sits beside the manifest with the full 140 bytes.
            assertEquals(140, new File(manifest.getParentFile(), name).length());
        }
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void theOfflinePlayerPlaysTheLibrarysDownloadWithTheLibrary() throws Exception {
        openPlayer("m5");
        download("m5");
        ConflatedBroadcastChannel<PlayerControllerState> state = openOfflinePlayer("m5");
        // Playback must come from the library's own player and have reported progress, not just
        // have reached the Playback state.
        waitWithTheClock("the library plays the download", () -> state.getValue() instanceof PlayerControllerState.Playback
                && ((PlayerControllerState.Playback) state.getValue()).isIviPlayer()
                && ((PlayerControllerState.Playback) state.getValue()).getPlayback().getProgress() != null);
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void theLibraryRefusesItsDownloadOnceTheSubscriptionEnded() throws Exception {
        openPlayer("m5");
        download("m5");
        // The stand-in's subscription ends at the start of 2100; the library's clock is set after it.
        OfflineCatalogManager.INSTANCE.setTimeProvider(() -> 4102444800001L);
        // The finally resets the time provider even when the wait fails, because the catalog
        // manager is one object that later tests share.
        try {
            openOfflinePlayer("m5");
            // Screen 1 is the offline player; its finishing means the library refused the
            // download.
            PageHost.waitUntil("the offline player closes", () -> ((Activity) screens.get(1).get()).isFinishing());
        } finally {
            OfflineCatalogManager.INSTANCE.setTimeProvider(null);
        }
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void theLibraryRefusesAnotherUsersDownload() throws Exception {
        openPlayer("m5");
        download("m5");
        // Another user of the library is now the current one.
        UserControllerImpl users = (UserControllerImpl) UserControllerImpl.getInstance();
        // Kept so the finally can restore the downloader as the current user.
        User downloader = users.getCurrentUser();
        User other = new User();
        // A user other than 7, the one the download was made for.
        other.id = 8;
        users.setIviUserForSdk(other);
        try {
            openOfflinePlayer("m5");
            PageHost.waitUntil("the offline player closes", () -> ((Activity) screens.get(1).get()).isFinishing());
        } finally {
            users.setIviUserForSdk(downloader);
        }
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void deletesTheLibrarysDownloadFromTheLibrary() {
        openPlayer("m5");
        download("m5");
        // The path is read before deleting, since the catalog row goes away with the download.
        File file = new File(new DownloadFileInfoCatalogManagerImpl().getAllOfflineFiles().get(0).getMediaFiles()[0].getUrl());
        clickDownload();
        clickInSheet(string(R.string.delete_download));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the app's download and the library's catalog row must be gone.
        waitWithTheClock("the library's file is gone", () -> info("m5") == null
                && new DownloadFileInfoCatalogManagerImpl().getAllOfflineFiles().isEmpty());
        assertFalse(file.exists());
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void removesAllTheLibrarysDownloadsThroughItsJob() throws Exception {
        openPlayer("m5");
        download("m5");
        // No app action clears the library: the test calls the job that the app made, as the library's host would.
        Field field = DownloadsManager.class.getDeclaredField("libraryJob$delegate");
        field.setAccessible(true);
        // getValue returns the job the app uses, making it if it is not made yet.
        DownloadJob job = (DownloadJob) ((Lazy<?>) field.get(null)).getValue();
        List<String> heard = new ArrayList<>();
        // Only the clear event is recorded; adding and removing single files are ignored.
        DownloadJob.OfflineFileChangeListener listener = new DownloadJob.OfflineFileChangeListener() {
            @Override
            public void onOfflineFileAdded(String contentKey) {
            }

            @Override
            public void onOfflineFileRemoved(String contentKey) {
            }

            @Override
            public void onOfflineFilesCleared() {
                heard.add("cleared");
            }
        };
        job.addOfflineFileChangeListener(listener);
        job.removeAll();
        // Removed again so the shared job does not keep this test's listener.
        job.removeOfflineFileChangeListener(listener);
        // Exactly one clear event was heard.
        assertEquals(List.of("cleared"), heard);
        assertTrue(new DownloadFileInfoCatalogManagerImpl().getAllOfflineFiles().isEmpty());
    }

    @Test
    public void downloadsASeriesEpisodeAndListsItUnderItsSeries() {
        // Opens the series download page for series s1.
        Activity series = start(DownloadSeriesActivity.class, Page.DOWNLOAD_SERIES, "s1");
        PageHost.waitUntil("the episodes show", () -> texts(series).contains("Steppe Wolves, episode 2"));
        // Clicking an episode's title starts its download.
        click(series.getWindow().getDecorView(), "Steppe Wolves, episode 2");
        PageHost.waitUntil("the episode is downloaded", () -> info("s1e2") != null && info("s1e2").isCompleted());
        Activity downloads = start(DownloadsScreenActivity.class, Page.DOWNLOADS, null);
        PageHost.waitUntil("the page lists the series", () -> texts(downloads).contains("Steppe Wolves"));
        List<Intent> pagesShown = new ArrayList<>();
        // Catches the page request that tapping the series sends, to learn which id it carries.
        TvLocalBroadcastManager.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pagesShown.add(intent);
            }
        }, new IntentFilter(Page.DOWNLOADED_EPISODES));
        click(downloads.getWindow().getDecorView(), "Steppe Wolves");
        // Opens the episodes page as the request asked, with its id.
        Activity episodes = start(DownloadedEpisodesScreenActivity.class, Page.DOWNLOADED_EPISODES, pagesShown.get(0).getStringExtra("id"));
        PageHost.waitUntil("the page lists the episode",
                () -> texts(episodes).contains("Season 1, episode 2. Steppe Wolves, episode 2"));
    }

    @Test
    public void theSettingsChangeStorageQualityAndWifiOnly() {
        // Marks the external files folder as mounted so the shared storage choice is offered.
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        Activity settings = start(DownloadsSettingsActivity.class, Page.DOWNLOADS_SETTINGS, null);
        PageHost.waitUntil("the settings show", () -> texts(settings).contains("Shared storage"));
        click(settings.getWindow().getDecorView(), "Shared storage");
        // Choosing shared storage stores the external files folder's path.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath(), DownloadsStoragePreference.INSTANCE.getValue());
        click(settings.getWindow().getDecorView(), string(R.string.quality));
        clickInSheet("High");
        assertEquals(DownloadQuality.HIGH, DownloadQualityPreference.INSTANCE.getValue());
        // One click on the switch must leave the Wi-Fi-only setting on.
        settings.findViewById(R.id.wifiOnly).performClick();
        assertTrue(DownloadsWifiOnlyPreference.INSTANCE.getValue());
    }

    // Helpers

    /** The result of a suspending call, waited for. */
    @SuppressWarnings("unchecked")
    static <T> T blocking(Function2<CoroutineScope, Continuation<? super T>, Object> call) {
        try {
            // Runs the suspending call on the calling thread until it returns; the cast is
            // unchecked because runBlocking's result is not typed by the lambda here.
            return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers and lambdas need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static DownloadInfo info(String id) {
        // The manager's info for the download, or null when no download has that id, as the waits
        // above rely on.
        return blocking((scope, c) -> DownloadsManager.INSTANCE.getDownloadInfo(id, c));
    }

    static Object stream(String id) {
        // Null when the download has no playable stream, as after its licence expires.
        return blocking((scope, c) -> DownloadsManager.INSTANCE.getStreamIfDownloaded(id, c));
    }

    /**
     * Host part: Robolectric drops the main looper's waiting messages when a test ends, which a
     * device never does. The download library hands its events to the main thread in batches, and a
     * dropped batch left every later event of the library waiting for it (later library downloads
     * stalled at 0%), so the tests have it hand them over one by one.
     */
    static void handOverTheDownloadLibrarysEventsOneByOne() {
        FileDownloader.setGlobalPost2UIInterval(0);
    }

    /** Lets the download's licence run out, as time would. */
    static void expire(String id) {
        DownloadItem download = blocking((scope, c) -> DownloadsManager.INSTANCE.getDownload(id, c));
        // One millisecond before now: with now at 1000 the download expires at 999, already past.
        download.setExpiresAt(System.currentTimeMillis() - 1);
        // Tells observers, so screens reread the download and see it expired.
        OnDownloadsChanged.INSTANCE.notifyChanged();
    }

    /** Downloads the movie that the player shows, in the quality of the settings. */
    private void download(String id) {
        clickDownload();
        clickInSheet("Medium");
        // Waits with the clock because library downloads post their events late.
        waitWithTheClock("the movie is downloaded", () -> info(id) != null && info(id).isCompleted());
    }

    /** Waits as PageHost does, the main looper's clock going with the time (the library's downloads post their events late). */
    static void waitWithTheClock(String what, BooleanSupplier condition) {
        PageHost.waitUntil(what, () -> {
            // Each check first advances the main looper's clock by 10 ms, running what is due,
            // then tests the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    private MainScreenActivity openPlayer(String movieId) {
        // Opens the online player on the movie; force_start is passed so the player opens on it.
        Intent intent = new Intent(Page.MAIN_PLAYER).putExtra("item", ContentIdentity.Companion.movie(movieId)).putExtra("force_start", true);
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class, intent).setup();
        screens.add(controller);
        // The player needs its surface before it shows the movie's details.
        createSurface(controller.get());
        // The details are ready once the download button exists and is visible.
        PageHost.waitUntil("the movie's details show", () -> controller.get().findViewById(R.id.downloadButton) != null
                && controller.get().findViewById(R.id.downloadButton).getVisibility() == View.VISIBLE);
        return controller.get();
    }

    /** Opens the offline player on the download; its player's states. */
    @SuppressWarnings("unchecked")
    private ConflatedBroadcastChannel<PlayerControllerState> openOfflinePlayer(String id) throws Exception {
        OfflinePlayerScreenActivity player = start(OfflinePlayerScreenActivity.class, Page.OFFLINE_PLAYER, id);
        createSurface(player);
        // The presenter sits in the activity's private mvp field, so it is read by reflection.
        Field mvp = OfflinePlayerScreenActivity.class.getDeclaredField("mvp");
        mvp.setAccessible(true);
        OfflinePlayerScreenPresenter presenter = (OfflinePlayerScreenPresenter) ((MvpLifecycle<?, ?>) mvp.get(player)).getPresenter();
        // A conflated channel keeps only the latest state, so getValue gives the current state.
        return (ConflatedBroadcastChannel<PlayerControllerState>) presenter.getPlayer().observeState();
    }

    private <A extends Activity> A start(Class<A> type, String page, String id) {
        Intent intent = new Intent(page);
        // The id extra is added only when given, for pages that need no item.
        if (id != null) intent.putExtra("id", id);
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static void createSurface(Activity activity) {
        SurfaceView surface = activity.findViewById(R.id.surface);
        // Calls every registered surface callback as if the surface had just been made, so players
        // start rendering.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(surface.getHolder()));
    }

    private void clickDownload() {
        // Screen 0 must be the player, so every test using this calls openPlayer first.
        Activity player = (Activity) screens.get(0).get();
        player.findViewById(R.id.downloadButton).performClick();
        PageHost.waitUntil("the page is idle", () -> true);
    }

    /** Chooses [text] in the dialog that shows. */
    private static void clickInSheet(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Measures the dialog at 1080 wide and at most 1920 tall, then lays it out at its measured
        // height, so its views have sizes and positions before they are searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        click(root, text);
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("Nothing shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Lets the page react to the click before the test goes on.
        PageHost.waitUntil("the page is idle", () -> true);
    }

    private static View find(View view, String text) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters, so styled text matches plain text.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                // Depth-first: the first match in child order wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Adds each visible text, in depth-first order, including empty ones.
        if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
