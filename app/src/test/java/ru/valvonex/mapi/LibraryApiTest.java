package ru.valvonex.mapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talnemex.host.ApiStandIn;

import ru.valvonex.db.PersistCache;
import ru.valvonex.mapi.light.IviJsonRpc;
import ru.valvonex.mapi.light.RpcContextFactory;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.mapi.result.SuccessResult;
import ru.valvonex.mapi.result.cache.MemCachedResult;
import ru.valvonex.mapi.result.error.NotInCacheError;
import ru.valvonex.mapi.result.error.ServerAnswerError;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.tools.BlowfishCmac;
import ru.valvonex.tools.RequestSignatureKeysHolder;
import ru.valvonex.tools.cache.CacheManager;
import ru.valvonex.utils.HexUtils;

/** The library's API against its stand-in server: REST with its cache, JSON-RPC, retries and session errors. */
@RunWith(RobolectricTestRunner.class)
public class LibraryApiTest {
    private static final int APP_VERSION = 1201;

    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    @Before
    public void setUp() {
        SdkApiSetUp.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SdkApiSetUp.deInit();
    }

    private String lastCall() {
        final List<String> calls = standIn.server.library.calls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void aRestCallGivesATypedModel() {
        final RequestResult<Video> result = Requester.getContentInfoRx(APP_VERSION, 101, true, false, false, null, Video.class).blockingLast();

        assertTrue(result instanceof SuccessResult);
        final Video video = result.get();
        assertEquals(101, video.id);
        assertEquals("Film", video.title);
        assertEquals(2020, video.year);
        assertArrayEquals(new int[]{4}, video.genres);
        assertTrue(lastCall(), lastCall().startsWith("GET /mobileapi/videoinfo/v6/?id=101&"));
        assertTrue(lastCall(), lastCall().contains("&app_version=1201"));
    }

    @Test
    public void anETagAnswerIsCachedAndTheRepeatedCallAnswersFromTheCacheAfterA304() {
        final CacheManager cache = new CacheManager(new PersistCache());

        final List<RequestResult<Video>> first = Requester.getContentInfoRx(APP_VERSION, 102, true, false, false, cache, Video.class).toList().blockingGet();
        assertTrue(first.get(0) instanceof NotInCacheError);
        assertEquals("Paid film", first.get(1).get().title);
        assertTrue(lastCall().endsWith("-> 200"));

        final List<RequestResult<Video>> second = Requester.getContentInfoRx(APP_VERSION, 102, true, false, false, cache, Video.class).toList().blockingGet();
        assertEquals(1, second.size());
        assertTrue(second.get(0) instanceof MemCachedResult);
        assertSame(first.get(1).get(), second.get(0).get());
        assertTrue(lastCall(), lastCall().endsWith("-> 304"));
    }

    @Test
    public void aJsonRpcCallIsSignedSentAndItsAnswerMapped() throws Exception {
        RequestSignatureKeysHolder.registerKeys(APP_VERSION, "rsa-key", "aes-key", "signature-key");
        final RpcContext context = RpcContextFactory.create(APP_VERSION, APP_VERSION, 15, 0, "session-anna", 101);

        final VideoFull video = new IviJsonRpc().contentGet(context, 101, false, null, RequestSignatureKeysHolder.getKeys(APP_VERSION));

        assertEquals("Film", video.title);
        assertEquals(2, video.files.length);
        assertEquals("MP4-hi", video.files[0].content_format);
        assertEquals(video.watchid, context.watchid);
        final Matcher call = Pattern.compile("POST /light/\\?app_version=1201&ts=(\\d+)&sign=([0-9a-f]{16}) (.*) -> 200").matcher(lastCall());
        assertTrue(lastCall(), call.matches());
        assertTrue(call.group(3), call.group(3).contains("\"method\":\"da.content.get\",\"params\":[101,"));
        final byte[] signed = (call.group(1) + call.group(3)).getBytes();
        assertEquals(HexUtils.toHex(BlowfishCmac.calculateHash(signed, RequestSignatureKeysHolder.getKeys(APP_VERSION))).toLowerCase(), call.group(2));
    }

    @Test
    public void theRetrierRetriesAServerErrorAndReportsItMapped() throws InterruptedException {
        final AtomicReference<RequestRetrier.MapiErrorContainer> outcome = new AtomicReference<>();
        final int[] attempts = {0};
        new RequestRetrier<ProductOptions>(3, 10, 20) {
            @Override
            protected ProductOptions doTrying(MapiErrorContainer errorContainer) throws Exception {
                attempts[0]++;
                return Requester.getContentPurchaseOptions(APP_VERSION, 999, errorContainer);
            }
        }.startAsync((result, container) -> outcome.set(container));

        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, attempts[0]);
        assertEquals(RequestRetrier.MapiError.DATA_NOT_FOUND, outcome.get().getErrorCode());
        assertEquals("data_not_found", outcome.get().getMessage());
        assertTrue(lastCall().contains("/billing/v1/purchase/content/options/?"));
    }

    @Test
    public void aSessionErrorReachesTheSessionChecker() {
        SdkApiSetUp.sCurrentSession = "expired-session";

        final RequestResult<IviPurchase> result = Requester.getSubscriptionInfoRx(APP_VERSION, null).blockingLast();

        assertNull(result.get());
        final RequestRetrier.MapiErrorContainer error = ((ServerAnswerError<IviPurchase>) result).getErrorContainer();
        assertTrue(error.getErrorCode().isSessionError());
        assertTrue(lastCall(), lastCall().contains("session=expired-session"));
    }
}
