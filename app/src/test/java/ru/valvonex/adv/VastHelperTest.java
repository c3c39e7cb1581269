/*
 * Loads VAST documents from the ApiStandIn library server through VastHelper. The first test
 * follows a wrapper document with collectVasts to its inline ad, one level deeper, and maps that
 * ad into an Adv. The second test loads a document with no ad: getVast returns null, reports the
 * error type to the listener and sets the stop flag. An error pixel request is then sent in the
 * background. The errors list and needToStop are per-test fields that both tests read after the
 * calls.
 */
package ru.valvonex.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.talnemex.host.ApiStandIn;
import com.talnemex.smartphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.models.adv.Vast;
import ru.valvonex.sdk.IviSdkRule;

/** VAST documents from the library's stand-in: a wrapper chain, and an empty document with errors. */
@RunWith(RobolectricTestRunner.class)
public class VastHelperTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private final List<AdvProblemContext.AdvErrorType> errors = new ArrayList<>();
    /**
     * Only the error type is kept. The other arguments the listener receives are ignored.
     */
    private final AdvProblemContext.AdvErrorListener reporter = (type, description, url, orderId, advVideoId, creativeId) -> errors.add(type);
    /**
     * VastHelper receives this flag. The empty-document test checks that it was set.
     */
    private final AtomicBoolean needToStop = new AtomicBoolean();

    @Rule
    public final IviSdkRule sdk = new IviSdkRule();

    private static String vast(String name) {
        final Uri server = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        // The VAST URLs use the host and port of the configured server_url, with plain http and a
        // /vast/ path, so they reach the same server the ApiStandIn rule runs.
        return "http://" + server.getAuthority() + "/vast/" + name;
    }

    @Test
    public void aWrapperChainIsFollowedToItsInlineAd() {
        final Vast wrapper = VastHelper.getVast(vast("preroll_wrapper.xml"), 5000, 0, 0, reporter, needToStop);
        assertTrue(wrapper.wrapper);

        final List<Vast> chain = VastHelper.collectVasts(wrapper, 5000, 0, 0, reporter, needToStop);

        // The chain holds the wrapper at index 0 and the inline ad it leads to at index 1.
        assertEquals(2, chain.size());
        final Vast inline = chain.get(1);
        assertFalse(inline.wrapper);
        // innerLevel 1 means the inline ad was reached through one wrapper.
        assertEquals(1, inline.innerLevel);
        assertEquals("ad-11", inline.adId);
        assertEquals(2, inline.vastAdv.mediaFiles[0].duration);
        assertTrue(inline.vastAdv.mediaFiles[0].url.endsWith("/api/media/ad.mp4"));
        assertEquals(2, inline.impressions.length);
        final Adv adv = Vast.createAdvFromVastAdv(inline, new Adv());
        assertEquals(Adv.AdvType.VIDEO, adv.getType());
        assertEquals(inline.vastAdv.mediaFiles[0].url, adv.files[0].url);
        // The errors list is still empty, so following the wrapper reported nothing.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void anEmptyVastWithErrorsIsReportedAndItsErrorsAreSent() throws InterruptedException {
        assertNull(VastHelper.getVast(vast("empty_with_errors.xml"), 5000, 0, 0, reporter, needToStop));

        assertEquals(List.of(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR), errors);
        assertTrue(needToStop.get());
        // The pixel is requested off the test thread, so this polls the call log up to 500 times
        // at 10 ms, about five seconds. The assertion after it prints the whole call list if the
        // pixel never came.
        for (int i = 0; i < 500 && api.server.library.calls().stream().noneMatch(c -> c.startsWith("GET /vast/pixel?event=empty")); i++) {
            Thread.sleep(10);
        }
        assertTrue(api.server.library.calls().toString(), api.server.library.calls().stream().anyMatch(c -> c.startsWith("GET /vast/pixel?event=empty")));
    }
}
