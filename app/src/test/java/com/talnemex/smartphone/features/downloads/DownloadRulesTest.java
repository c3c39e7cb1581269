/*
 * Tests the rules under the downloads: the queue's order, encryption of a part written from an
 * offset, licence expiry and renewal, failures that leave a download paused, pausing and resuming
 * library downloads, and the database row. The settings object is made before the rule that
 * receives it, and tests change its fields (mediaAvailable, mediaHeld) to change what the server
 * answers. Each test first has the download library hand over its events one by one. Each test
 * ends by deleting every download, because the downloads manager is one per process and shared by
 * all tests.
 */
package com.talnemex.smartphone.features.downloads;

import static com.talnemex.smartphone.features.downloads.DownloadsTest.blocking;
import static com.talnemex.smartphone.features.downloads.DownloadsTest.expire;
import static com.talnemex.smartphone.features.downloads.DownloadsTest.handOverTheDownloadLibrarysEventsOneByOne;
import static com.talnemex.smartphone.features.downloads.DownloadsTest.info;
import static com.talnemex.smartphone.features.downloads.DownloadsTest.stream;
import static com.talnemex.smartphone.features.downloads.DownloadsTest.waitWithTheClock;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.liulishuo.filedownloader.stream.FileDownloadOutputStream;
import com.talnemex.api.Api;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.host.ShadowContextImplStartingServices;
import com.talnemex.smartphone.features.downloads.db.DownloadsDbOpenHelper;
import com.talnemex.smartphone.features.downloads.db.DownloadsTable;
import com.talnemex.v3.items.MovieDetailsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.valvonex.download.process.CipherFileDownloadRandomAccessFile;
import ru.valvonex.sdk.DownloadFileInfoCatalogManagerImpl;
import rx.Subscription;
import standin.api.ApiServer;

/** The rules under the downloads: the queue, the encryption, the licence's expiry and renewal, failures, the database. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talnemex.smartphone.features.downloads.sandbox")
public class DownloadRulesTest {
    /**
     * Handed to the ApiStandIn rule below; a test flips its fields mid-test to make media fail or
     * hang.
     */
    private final ApiServer.Settings settings = ApiServer.Settings.defaults();

    @Rule
    public final ApiStandIn api = new ApiStandIn(settings);

    @Before
    public void setUp() {
        handOverTheDownloadLibrarysEventsOneByOne();
    }

    @After
    public void deleteDownloads() {
        // Both calls block on their suspending functions, so every delete has finished before the
        // next test starts.
        List<? extends DownloadItem> downloads = blocking((scope, c) -> DownloadsManager.INSTANCE.getDownloads(c));
        downloads.forEach(download -> blocking((scope, c) -> DownloadsManager.INSTANCE.deleteDownload(download.getId(), c)));
    }

    @Test
    public void downloadsRunOneAtATimeInTheOrderQueued() {
        MovieDetailsItem first = movie("m1");
        MovieDetailsItem second = movie("m2");
        queue(first);
        queue(second);
        PageHost.waitUntil("both are downloaded", () -> info("m2") != null && info("m2").isCompleted() && info("m1").isCompleted());
        List<String> requests = api.server.requests();
        long segments = requests.stream().filter(r -> r.endsWith(".ts")).count();
        // Counts the segment requests made before m2's stream was asked for; if that request is
        // missing, indexOf gives -1 and subList throws, failing the test.
        long segmentsBeforeSecond = requests.subList(0, requests.indexOf("GET /api/streams/movie/m2")).stream().filter(r -> r.endsWith(".ts")).count();
        assertTrue(segments > 0);
        // With 10 segment requests in all, exactly 5 must come before m2's stream request; if both
        // movies have the same number of segments, this holds only when m1 finished before m2
        // began.
        assertEquals(segments / 2, segmentsBeforeSecond);
    }

    @Test
    public void anExpiredDownloadIsRefusedUntilTheApiRenewsIt() throws Exception {
        queue(movie("m1"));
        PageHost.waitUntil("the movie is downloaded", () -> info("m1") != null && info("m1").isCompleted());
        // A completed, unexpired download has a stream, which makes the null after expiry
        // meaningful.
        assertNotNull(stream("m1"));
        expire("m1");
        assertTrue(info("m1").isExpired());
        assertNull(stream("m1"));

        DownloadItem download = blocking((scope, c) -> DownloadsManager.INSTANCE.getDownload("m1", c));
        List<String> errors = new ArrayList<>();
        // Collects error messages so the failed renewal's report can be checked word for word.
        Subscription subscription = OnDownloadError.INSTANCE.observeErrors().subscribe(errors::add);
        // With the server stopped, the renewal cannot reach it and the licence stays expired.
        api.server.stop();
        blocking((scope, c) -> DownloadsManager.INSTANCE.refreshExpirationTimeFor(download, c));
        assertTrue(info("m1").isExpired());
        assertEquals(List.of("The licence of The Long Road could not be renewed"), errors);

        // Starts the server again through the rule, so the second renewal succeeds and the stream
        // comes back.
        api.start();
        blocking((scope, c) -> DownloadsManager.INSTANCE.refreshExpirationTimeFor(download, c));
        subscription.unsubscribe();
        assertNotNull(stream("m1"));
    }

    @Test
    public void aFailedDownloadWaitsPausedAndReportsTheFailure() {
        MovieDetailsItem movie = movie("m1");
        // Synchronized because errors can arrive from another thread while waitUntil reads the
        // list.
        List<String> errors = Collections.synchronizedList(new ArrayList<>());
        Subscription subscription = OnDownloadError.INSTANCE.observeErrors().subscribe(errors::add);
        api.server.stop();
        queue(movie);
        // A failure must both pause the download and report it; either alone keeps waiting.
        PageHost.waitUntil("the download fails", () -> info("m1").isPaused() && !errors.isEmpty());
        subscription.unsubscribe();
        assertEquals(List.of("The Long Road could not be downloaded"), errors);
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void aFailedLibraryDownloadWaitsPausedReportsTheFailureAndResumes() {
        MovieDetailsItem movie = movie("m5");
        List<String> errors = Collections.synchronizedList(new ArrayList<>());
        Subscription subscription = OnDownloadError.INSTANCE.observeErrors().subscribe(errors::add);
        // The server now withholds the library's media, so the library's download fails.
        settings.mediaAvailable = false;
        queue(movie);
        // Uses the clock-driven wait because the library posts its events to the main looper late.
        waitWithTheClock("the library's download fails", () -> info("m5").isPaused() && !errors.isEmpty());
        subscription.unsubscribe();
        assertEquals(List.of("Lost Tapes could not be downloaded"), errors);

        // Media is served again before resuming, so the resumed download can finish.
        settings.mediaAvailable = true;
        blocking((scope, c) -> DownloadsManager.INSTANCE.resumeDownload("m5", c));
        waitWithTheClock("the library's download resumes and is done", () -> info("m5").isCompleted());
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void aLibraryDownloadPausedWhileTheLibrarySetsItUpStartsOnlyOnResume() throws Exception {
        queue(movie("m5"));
        // The library's answer to its set-up waits for the main thread, which runs only after the pause.
        long end = System.currentTimeMillis() + 10_000;
        // Polls the server's library calls every 20 ms for up to 10 s until the library asks for
        // the video info; the assertion fails once the deadline passes.
        while (api.server.library.calls().stream().noneMatch(call -> call.startsWith("GET /mobileapi/videoinfo/"))) {
            assertTrue("the library asks for the video", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Pauses while the library's set-up answer still waits for the main thread.
        blocking((scope, c) -> DownloadsManager.INSTANCE.pauseDownload("m5", c));
        long idleEnd = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < idleEnd) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // No catalog row and no media request show that the pause stopped the library before it
        // began the file.
        assertTrue(new DownloadFileInfoCatalogManagerImpl().getAllOfflineFiles().isEmpty());
        // No request for the media file was made while paused.
        assertFalse(api.server.requests().contains("GET /api/media/film.mp4"));

        blocking((scope, c) -> DownloadsManager.INSTANCE.resumeDownload("m5", c));
        waitWithTheClock("the library's download is done", () -> info("m5").isCompleted());
    }

    @Test
    @Config(shadows = ShadowContextImplStartingServices.class)
    public void aLibraryDownloadPausedMidTransferPausesInTheLibraryAndResumes() {
        // The server holds the media request open, so the transfer stays in progress until
        // released.
        settings.mediaHeld = true;
        queue(movie("m5"));
        // The server logs a held request with the verb HELD, which marks the transfer as started.
        PageHost.waitUntil("the library asks for the file", () -> api.server.requests().contains("HELD /api/media/film.mp4"));
        blocking((scope, c) -> DownloadsManager.INSTANCE.pauseDownload("m5", c));
        // The library's own catalog row must show paused, not just the app's info.
        waitWithTheClock("the library pauses its file", () -> new DownloadFileInfoCatalogManagerImpl().getAllOfflineFiles().get(0).isPaused());
        // Releases the held media so the resumed transfer can complete.
        settings.mediaHeld = false;
        assertFalse(info("m5").isCompleted());

        blocking((scope, c) -> DownloadsManager.INSTANCE.resumeDownload("m5", c));
        waitWithTheClock("the library's download resumes and is done", () -> info("m5").isCompleted());
        assertTrue(new DownloadFileInfoCatalogManagerImpl().getAllOfflineFiles().get(0).isDownloaded());
    }

    @Test
    public void aPartWrittenFromAnOffsetIsEncryptedAsInTheWholeFile() throws Exception {
        CipherFileDownloadRandomAccessFile.Creator creator = new CipherFileDownloadRandomAccessFile.Creator(new byte[16], new byte[16]);
        byte[] data = new byte[140];
        // Bytes 0 to 139, so any misplaced byte shows up in the comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File whole = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whole");
        File part = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part");
        FileDownloadOutputStream out = creator.create(whole);
        // Each write gets its own copy of data, so whatever the stream does to the array it is
        // given cannot reach the next write.
        out.write(data.clone(), 0, 140);
        out.flushAndSync();
        out.close();
        // The download library resumes a part by seeking to where it starts.
        out = creator.create(part);
        // Writes bytes 40 to 139 only: 100 bytes from offset 40 of data, placed at file offset 40.
        out.seek(40);
        out.write(data.clone(), 40, 100);
        out.flushAndSync();
        out.close();

        // Bytes 0 to 39 of the part file were never written, so only bytes 40 to 139 are compared;
        // equality means the encryption depends on the position in the file, not on where the
        // write began.
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(whole.toPath()), 40, 140),
                Arrays.copyOfRange(Files.readAllBytes(part.toPath()), 40, 140));
    }

    @Test
    public void theDatabaseKeepsADownload() {
        queue(movie("m1"));
        PageHost.waitUntil("the movie is downloaded", () -> info("m1") != null && info("m1").isCompleted());
        DownloadItem kept = DownloadsDbOpenHelper.INSTANCE.use(db -> {
            // Selects the row whose id column is m1, passing the id as a bound argument.
            try (Cursor cursor = db.query(DownloadsTable.NAME, null, DownloadsTable.ID + " = ?", new String[]{"m1"}, null, null, null)) {
                cursor.moveToFirst();
                return DownloadItem.Companion.from(cursor);
            }
        });
        assertTrue(kept instanceof DownloadItem.Movie);
        assertEquals("The Long Road", kept.getName());
        // The info rebuilt from the row must equal what the manager reports now.
        assertEquals(info("m1"), kept.getInfo());
    }

    private static MovieDetailsItem movie(String id) {
        // Fetches the movie's details from the API and waits for them.
        return MovieDetailsItem.Companion.fromDto(new Api().getMovieDetails(id).toBlocking().value());
    }

    /**
     * Queues the movie, or starts it when nothing else is downloading, and waits until the call
     * returns.
     */
    private static void queue(MovieDetailsItem movie) {
        blocking((scope, c) -> DownloadsManager.INSTANCE.queueOrStartMovieDownload(movie, c));
    }
}
