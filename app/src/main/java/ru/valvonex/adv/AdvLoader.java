/*
 * Picks one playable ad for a video and block type. It fetches an ad list over JSON-RPC, or builds
 * a one-entry custom VAST list, and walks that list from mCurrentAdvIndex. VAST-based entries are
 * resolved through VastHelper into a concrete Adv. loadAdvSync drives loadAndCheckAdv, which loops
 * under an attempt limit and a wall-clock budget. Each rejected ad adds its order to
 * mExcludeOrders and each accepted one adds its id to mGoodIds; applyGoodIdsAndExcludeOrders
 * copies both into the shared RpcContext and RpcAdvContext. VAST extension URLs also rewrite those
 * contexts' urlPart, which changes later request URLs.
 */
package ru.valvonex.adv;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import androidx.core.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zalnerio.jsonrpc.JSONRPCException;
import org.json.JSONException;

import ru.valvonex.appcore.entity.LegacyTime;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.AbTestsManager;
import ru.valvonex.mapi.light.BaseIviJsonRpc;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.adv.AdvBlockType;
import ru.valvonex.models.adv.AdvList;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.models.adv.AdvTimeoutParams;
import ru.valvonex.models.adv.Vast;
import ru.valvonex.models.content.PixelAudit;
import ru.valvonex.models.rpc.RpcAdvContext;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.player.adv.RpcAdvContextFactory;
import ru.valvonex.player.statistics.AdvStatistics;
import ru.valvonex.tools.EventBus;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.NetworkUtils;
import ru.valvonex.utils.UrlSchemeUtils;

public class AdvLoader {
    /**
     * Markers searched in the resolved VAST URL; only a URL containing one of them triggers the
     * request_preroll pixels in sendPrerollPixels.
     */
    private static final String VAST_PREROLL_SUBSTRING = "pre_roll_1";
    private static final String VAST_PREROLL_HTML_SUBSTRING = "pre_roll_html_1";

    /**
     * Selects which PixelAudit links fire on the preroll VAST request, and is also the first
     * element of the bus message pair.
     */
    private static final String REQUEST_PREROLL_PX_AUDIT_TITLE = "request_preroll";

    private final RpcContext mRpcContext;
    /**
     * Block context built in the constructor; its urlPart, excludeOrders and serialVideoIds are
     * rewritten while loading, and excludeOrders and additionalDataId are copied into each
     * returned Adv's own context.
     */
    private final RpcAdvContext mRpcAdvContext;
    private final int mVideoId;
    private final AdvBlockType mBlockType;
    private final PixelAudit[] mPixelAudits;
    private final RpcAdvContextFactory mRpcAdvContextFactory;
    private final IAdvDatabase.Factory mDatabaseFactory;
    private final AdvProblemContext.AdvErrorListener mAdvErrorListener;
    /**
     * Static and shared by all instances: when set, loadAdvList skips the RPC and uses sVastUrl as
     * the only VAST link.
     */
    public static boolean sIsUseCustomVast;
    public static String sVastUrl;

    /**
     * Ad ids accepted so far, used as an int set: the value is always true, so duplicates collapse
     * and keyAt returns keys in ascending order.
     */
    private final SparseBooleanArray mGoodIds;
    /**
     * Order ids rejected so far, published as excludeOrders on the block context after every
     * processed ad.
     */
    private final SparseBooleanArray mExcludeOrders;

    private final AdvTimeoutParams mAdvTimeoutParams;
    /**
     * Upper bound on iterations of the loading loop, never below 1.
     */
    private final int mReloadCount;

    private final boolean mIsMraidEnabled;
    private final boolean mIsRemote;

    /**
     * Position in mAdvList.advs of the next ad to try; reset to 0 whenever a new list is loaded.
     */
    private int mCurrentAdvIndex;
    /**
     * Last VAST kept after an accepted chain or an invalid VAST_VI; isInvalidVastVi reads its
     * extension URL to decide whether an empty result is an error.
     */
    private Vast mPreviousVast;

    private Adv mCurrentAdv;
    private AdvList mAdvList;

    /**
     * Limits the preroll request pixels to one send per loader.
     */
    private boolean mVastRequestPixelAuditIsSent;

    /**
     * Counts failed list loads and reloads; it is never reset, so a later loadAdvSync call only
     * gets the attempts left from earlier ones.
     */
    private int mLoadAttempt = 0;

    public AdvLoader(RpcContext rpcContext, int videoId, AdvBlockType blockType, PixelAudit[] pixelAudits,
                     RpcAdvContextFactory rpcAdvContextFactory, IAdvDatabase.Factory databaseFactory,
                     AdvProblemContext.AdvErrorListener advErrorListener, boolean isMraidEnabled,
                     AdvTimeoutParams advTimeoutParams, boolean isRemote, String additionalDataId) {
        this.mIsMraidEnabled = isMraidEnabled;
        mRpcContext = rpcContext;
        mVideoId = videoId;
        mBlockType = blockType;
        mPixelAudits = pixelAudits;
        mRpcAdvContextFactory = rpcAdvContextFactory;
        mDatabaseFactory = databaseFactory;
        mAdvErrorListener = advErrorListener;
        mIsRemote = isRemote;
        mCurrentAdvIndex = 0;
        mGoodIds = new SparseBooleanArray();
        mExcludeOrders = new SparseBooleanArray();
        mAdvTimeoutParams = advTimeoutParams;
        // Block context is keyed by the video id, while loadAdvSync builds a fresh context keyed
        // by each returned ad's id.
        mRpcAdvContext = mRpcAdvContextFactory.create(mRpcContext, mVideoId);
        mRpcAdvContext.additionalDataId = additionalDataId;
        // For example, 0 attempts becomes 1 and 3 stays 3.
        mReloadCount = Math.max(mAdvTimeoutParams.number_of_attempts, 1);
    }

    /**
     * Returns null when attempts run out or the list end is reached. Throws TimeoutException once
     * adv_wait_time has passed at a checkpoint. A returned ad gets its own context that shares the
     * block's excludeOrders array and additionalDataId, plus fresh statistics.
     */
    public Adv loadAdvSync() throws Exception {
        Adv adv = loadAndCheckAdv();
        if (adv != null) {
            adv.rpcAdvContext = mRpcAdvContextFactory.create(mRpcContext, adv.id);
            adv.rpcAdvContext.excludeOrders = mRpcAdvContext.excludeOrders;
            adv.rpcAdvContext.additionalDataId = mRpcAdvContext.additionalDataId;
            adv.advStatistics = new AdvStatistics(mAdvTimeoutParams.player_next_adv_request_delay);
            L.dTag("ADV", "Adv loaded");
        }
        return adv;
    }

    /**
     * Each iteration loads a list if none is held (a null list costs one attempt), takes the ad at
     * mCurrentAdvIndex and validates it with loadAdv. A good ad ends the loop. A bad one drops the
     * list, so the next iteration refetches it with updated exclusions and restarts at index 0.
     * Running past the list end breaks with null. Example: with 3 attempts and three bad ads there
     * are three fetches and the result is null.
     */
    private Adv loadAndCheckAdv() throws JSONException, JSONRPCException, TimeoutException, IOException {
        final long timeStart = LegacyTime.currentTimeMillis();
        while (mLoadAttempt < mReloadCount) {
            // Cleared so that an iteration that fails never returns the previous ad.
            mCurrentAdv = null;
            if (mAdvList == null) {
                checkTimeout(timeStart);
                boolean isListLoaded = loadAdvList();
                if (!isListLoaded) {
                    mLoadAttempt++;
                    continue;
                }
            }
            // The budget runs from the start of this call, not per attempt, and is checked before
            // each list fetch and before each ad.
            checkTimeout(timeStart);
            boolean isSuccess = selectCurrentAdvFromList();
            if (!isSuccess) {
                break;
            }
            boolean needReload = !loadAdv();
            // Done for both outcomes, so either the next list request or the returned ad's context
            // carries the latest ids and exclusions.
            applyGoodIdsAndExcludeOrders();

            if (!needReload) {
                break;
            } else {
                mAdvList = null;
                mCurrentAdv = null;
            }
            mLoadAttempt++;
        }
        return mCurrentAdv;
    }

    /**
     * Uses >=, so with a budget of 5000 ms, exactly 5000 ms elapsed already throws.
     */
    private void checkTimeout(long timeStart) throws TimeoutException {
        final long nowTime = LegacyTime.currentTimeMillis();
        if (nowTime - timeStart >= mAdvTimeoutParams.adv_wait_time) {
            throw new TimeoutException();
        }
    }

    /**
     * Returns false to ask the caller for a list reload. VAST and VAST_VI entries are fetched and
     * resolved into a new Adv that replaces mCurrentAdv. Other entries are rejected when remote
     * with a link that passes UrlSchemeUtils.isIviScheme, or when they are videos without files.
     * Every rejection excludes the order, and every acceptance records the id and advances
     * mCurrentAdvIndex.
     */
    private boolean loadAdv() {
        L.dTag("ADV", "{New advertisement}", " Type: ", mCurrentAdv.content_type, " Order_id: ", mCurrentAdv.order_id);

        boolean isGoodAdv = true;
        if (isVastOrVastvi(mCurrentAdv)) {
            // Passed to VastHelper and checked before sending VAST_LOAD_ERROR, so no such report
            // is made once it is set.
            final AtomicBoolean errorHasBeenSent = new AtomicBoolean(false);

            // Load vast from current adv
            final Vast vast = loadVastFromCurrentAdv(errorHasBeenSent);

            // Load wrappers vast chain and send On Vast Empty event
            final List<Vast> vasts = loadVastChainForCurrentAdvVast(errorHasBeenSent, vast);

            // Null when the chain is empty or ends in a wrapper.
            final Vast nonWrapperVast = getNonWrapperVastFromChain(vasts);

            // For error reports the inline VAST's id is preferred, falling back to the first
            // VAST's id.
            final String adId = getVastViAdId(vast, nonWrapperVast);

            boolean changed = false;
            if (isVastVi(mCurrentAdv)) {
                L.dTag("ADV", "Non wrapper vast is empty: ", Vast.isEmpty(nonWrapperVast));
                if (isInvalidVastVi(nonWrapperVast)) {
                    handleInvalidVastVi(errorHasBeenSent, nonWrapperVast, adId);
                    isGoodAdv = false;
                } else {
                    // May trim vasts and rewrite the urlPart of both contexts; true means the
                    // chain was cut.
                    changed = processVastChain(vasts, mRpcContext, mRpcAdvContext);
                    if (changed) {
                        // Keeps advs[0..mCurrentAdvIndex]; for example, index 2 of 5 leaves 3
                        // entries, so after this ad is accepted the next selection runs past the
                        // end.
                        mAdvList.advs = removeAllAfter(mCurrentAdvIndex + 1, mAdvList.advs);
                    }
                }
            }
            if (isGoodAdv) {
                final Adv advFromVast = Vast.createAdvFromVastAdv(nonWrapperVast, mCurrentAdv);
                L.dTag("ADV", "Adv from vast: ", advFromVast);
                if (isInvalidAdvVast(advFromVast)) {
                    handleInvalidAdvVast(errorHasBeenSent, adId, advFromVast);
                    isGoodAdv = false;
                } else {
                    handleGoodAdvVast(advFromVast);
                }
            }
            // Kept only when the chain was not cut, so the next VAST_VI check sees this chain's
            // first VAST.
            if (isGoodAdv && !changed) {
                mPreviousVast = vast;
            }
        } else if (isRemoteAndSelfRedirect(mCurrentAdv)) {
            isGoodAdv = false;
            handleSkipAdvRedirectForCast();
        } else if (isInvalidVideoVast(mCurrentAdv)) {
            isGoodAdv = false;
            handleInvalidVideoVast();
        } else {
            // Non-VAST entries are accepted unchanged.
            mGoodIds.append(mCurrentAdv.id, true);
            mCurrentAdvIndex++;
        }

        return isGoodAdv;
    }

    private static String getVastViAdId(Vast vast, Vast nonWrapperVast) {
        String adId = null;
        if (nonWrapperVast != null && !TextUtils.isEmpty(nonWrapperVast.adId)) {
            adId = nonWrapperVast.adId;
        } else if (vast != null) {
            adId = vast.adId;
        }
        return adId;
    }

    /**
     * Follows wrappers from vast within the per-request wait time; the returned list feeds both
     * the empty-audit check and chain processing.
     */
    private List<Vast> loadVastChainForCurrentAdvVast(AtomicBoolean errorHasBeenSent, Vast vast) {
        final List<Vast> vasts = VastHelper.collectVasts(vast, mAdvTimeoutParams.adv_request_wait_time,
                mCurrentAdv.order_id, mCurrentAdv.id, mAdvErrorListener, errorHasBeenSent);
        L.dTag("ADV", "We have collected ", vasts.size(), " vasts");

        sendOnVastEmptyAudits(vasts);
        return vasts;
    }

    /**
     * Pixels go out before the request, so they are sent whatever the request returns.
     */
    private Vast loadVastFromCurrentAdv(AtomicBoolean errorHasBeenSent) {
        final String vastUrl = getCurrentAdvUrl();
        L.d("Block context urlPart:", mRpcAdvContext.urlPart);
        sendPrerollPixels(vastUrl);
        return VastHelper.getVast(vastUrl, mAdvTimeoutParams.adv_request_wait_time, mCurrentAdv.order_id, mCurrentAdv.id,
                mAdvErrorListener, errorHasBeenSent);
    }

    private static Vast getNonWrapperVastFromChain(List<Vast> vasts) {
        Vast nonWrapperVast = vasts.isEmpty() ? null : vasts.get(vasts.size() - 1);
        if (nonWrapperVast != null && nonWrapperVast.wrapper) {
            nonWrapperVast = null;
            L.dTag("ADV", "Non wrapper is empty");
        }
        return nonWrapperVast;
    }

    /**
     * Plain VAST links are used verbatim; VAST_VI links get the context and block url parts
     * appended.
     */
    private String getCurrentAdvUrl() {
        final String url;
        final String imViewUrl = mCurrentAdv.third_party_adv_xml_link;
        if (isVast(mCurrentAdv)) {
            url = imViewUrl;
        } else {
            url = prepareVastUrl(imViewUrl, mRpcContext.urlPart, mRpcAdvContext.urlPart);
        }
        return url;
    }

    /**
     * Storing the empty VAST means its extension URL, if any, governs the next VAST_VI check.
     */
    private void handleInvalidVastVi(AtomicBoolean errorHasBeenSent, Vast nonWrapperVast, String adId) {
        mExcludeOrders.append(mCurrentAdv.order_id, true);
        L.dTag("ADV", "We will add ", mCurrentAdv.order_id, " to excludeOrders");
        mPreviousVast = nonWrapperVast;
        if (!errorHasBeenSent.get()) {
            sendError(adId, AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR, "non wrapper vast is empty");
        }
    }

    /**
     * An empty inline VAST is rejected only when there is no previous VAST or the previous one had
     * a non-final extension URL. For example, a previous VAST with isFinal "true" or with no
     * extension URL lets it pass on to the Adv checks, while isFinal "false" rejects it.
     */
    private boolean isInvalidVastVi(Vast nonWrapperVast) {
        return (mPreviousVast == null || isNotFinalExtensionUrl(mPreviousVast)) && Vast.isEmpty(nonWrapperVast);
    }

    /**
     * The list entry's pixels are appended to the VAST-built ad. The id recorded is the list
     * entry's, because it is read before mCurrentAdv is swapped.
     */
    private void handleGoodAdvVast(Adv advFromVast) {
        addAudits(advFromVast, mCurrentAdv);
        mGoodIds.append(mCurrentAdv.id, true);
        mCurrentAdv = advFromVast;
        mCurrentAdvIndex++;
    }

    private void handleInvalidVideoVast() {
        sendError(null, AdvProblemContext.AdvErrorType.VIDEO_NOFILES, "adv video has empty files, skipped");
        L.dTag("ADV", "We will add ", mCurrentAdv.order_id, " to excludeOrders");
        mExcludeOrders.append(mCurrentAdv.order_id, true);
    }

    private void handleSkipAdvRedirectForCast() {
        sendError(null, AdvProblemContext.AdvErrorType.SKIP_WHEN_CAST_AND_REDIRECT_LINK_IVI,
                "adv has self redirect, skipped for cast");
        L.dTag("ADV", "We will add ", mCurrentAdv.order_id, " to excludeOrders");
        mExcludeOrders.append(mCurrentAdv.order_id, true);
    }

    /**
     * Only the first matching cause is reported, and a null ad is reported only when the shared
     * error flag is unset. Other rejections, such as a local MRAID ad with a bad URL, are excluded
     * without a report.
     */
    private void handleInvalidAdvVast(AtomicBoolean errorHasBeenSent, String adId, Adv advFromVast) {
        if (isRemoteAndSelfRedirect(advFromVast)) {
            sendError(adId, AdvProblemContext.AdvErrorType.SKIP_WHEN_CAST_AND_REDIRECT_LINK_IVI,
                    "adv has self redirect, skipped for cast");
        } else if (mIsRemote){
            sendError(adId, AdvProblemContext.AdvErrorType.CONNECTED_MRAID_SKIP, mCurrentAdv.title);
        } else if (advFromVast == null && !errorHasBeenSent.get()) {
            sendError(adId, AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR,
                    "current vast is empty or unsuitable, skipped");
        }
        L.dTag("ADV", "We will add ", mCurrentAdv.order_id, " to excludeOrders");
        mExcludeOrders.append(mCurrentAdv.order_id, true);
    }

    /**
     * Rejects a missing ad, a remote self-scheme link, a video with no files, or MRAID when it is
     * disabled or has an invalid mraidUrl.
     */
    private boolean isInvalidAdvVast(Adv advFromVast) {
        return advFromVast == null
                || isRemoteAndSelfRedirect(advFromVast)
                || isInvalidVideoVast(advFromVast)
                || (advFromVast.getType() == Adv.AdvType.MRAID && (
                !mIsMraidEnabled || !NetworkUtils.isUrlValid(advFromVast.mraidUrl)));
    }

    /**
     * Callers must pass a non-null ad; only VIDEO ads need files.
     */
    private static boolean isInvalidVideoVast(Adv adv) {
        return (adv.getType() == Adv.AdvType.VIDEO && ArrayUtils.isEmpty(adv.files));
    }

    /**
     * Reports against mCurrentAdv, so it must run before mCurrentAdv is replaced; adId may be
     * null.
     */
    private void sendError(String adId, AdvProblemContext.AdvErrorType type, String errorDescription) {
        mAdvErrorListener.onAdvError(type, errorDescription,
                mCurrentAdv.third_party_adv_xml_link,
                mCurrentAdv.order_id, mCurrentAdv.id, adId);
    }

    /**
     * Fires only for preroll blocks whose URL holds a preroll marker, and posts the matching links
     * as a (title, array) pair. The sent flag is set even when the bus is absent or no audit
     * matched, so no retry happens.
     */
    private void sendPrerollPixels(String vastUrl) {
        if (!ArrayUtils.isEmpty(mPixelAudits) && (!mVastRequestPixelAuditIsSent) && mBlockType == AdvBlockType.PREROLL
                && (vastUrl.contains(VAST_PREROLL_SUBSTRING) || vastUrl.contains(VAST_PREROLL_HTML_SUBSTRING))) {
            final Collection<String> pixels = new ArrayList<>(mPixelAudits.length);
            for (PixelAudit audit : mPixelAudits) {
                if (REQUEST_PREROLL_PX_AUDIT_TITLE.equals(audit.title)
                        && (!TextUtils.isEmpty(audit.link))){
                    pixels.add(audit.link);
                }
            }
            final EventBus eventBus = EventBus.getInst();
            if(null != eventBus) {
                eventBus.sendModelMessage(6129, new Pair(REQUEST_PREROLL_PX_AUDIT_TITLE,
                        pixels.toArray(new String[pixels.size()])));
            }
            mVastRequestPixelAuditIsSent = true;
        }
    }

    /**
     * False once the index passes the list end, which ends the loading loop.
     */
    private boolean selectCurrentAdvFromList() {
        boolean ok = true;
        if (mCurrentAdvIndex < mAdvList.advs.length) {
            mCurrentAdv = mAdvList.advs[mCurrentAdvIndex];
        } else {
            ok = false;
        }
        return ok;
    }

    /**
     * Returns false only when the RPC yields null. Either way the index restarts at 0 for the new
     * list.
     */
    private boolean loadAdvList() throws JSONException, JSONRPCException, IOException {
        boolean ok = true;

        L.dTag("ADV", "{New loading attempt}");

        mCurrentAdvIndex = 0;

        // Custom mode uses a single non-clickable plain VAST entry and makes no network request.
        if (sIsUseCustomVast) {
            mAdvList = new AdvList();
            final Adv adv = new Adv();
            adv.content_type = "vast";
            adv.third_party_adv_xml_link = sVastUrl;
            adv.isClickable = false;

            mAdvList.advs = new Adv[] {adv};
        } else {
            // The request uses the per-request wait time, the user's A/B bucket and the remote
            // flag.
            mAdvList = BaseIviJsonRpc.getInstance().getAdvList(
                    mRpcAdvContext,
                    mDatabaseFactory.create(),
                    mVideoId,
                    mBlockType,
                    mAdvTimeoutParams.adv_request_wait_time,
                    AbTestsManager.getInstance().getUserAbBucket(),
                    mIsRemote);
        }
        if (mAdvList != null) {
            L.dTag("ADV", "We load ", mAdvList.advs.length, " advs");
        }

        L.dTag("ADV", "Good ids: ", mGoodIds, ", exclude orders: ", mExcludeOrders);

        if (mAdvList == null) {
            ok = false;
        }

        return ok;
    }

    /**
     * False when not remote or when the ad is null.
     */
    private boolean isRemoteAndSelfRedirect(Adv advFromVast) {
        return mIsRemote && advFromVast != null && UrlSchemeUtils.isIviScheme(advFromVast.link);
    }

    /**
     * When every VAST in the chain is empty, it gathers the non-empty onVastEmpty links of all of
     * them and posts them in one bus message. A single non-empty VAST suppresses this, and a null
     * or empty chain sends nothing.
     */
    private static void sendOnVastEmptyAudits(Collection<Vast> vasts) {
        if (vasts == null || vasts.isEmpty()) return;

        boolean error = true;

        for (Vast vast : vasts) {
            if (!Vast.isEmpty(vast)) {
                error = false;
                break;
            }
        }
        if (error) {
            L.dTag("ADV", "We will be sending onVastEmpty extension");
            final List<String> audits = new ArrayList<>();

            for (Vast vast : vasts) {
                if (vast.extensionTracks != null && vast.extensionTracks.onVastEmpty != null) {
                    for (String audit : vast.extensionTracks.onVastEmpty) {
                        if (!isAuditEmpty(audit)) {
                            audits.add(audit);
                        }
                    }
                }
            }

            final EventBus eventBus = EventBus.getInst();
            if (!audits.isEmpty() && eventBus != null) {
                eventBus.sendModelMessage(6129, new Pair("onVastEmpty",
                        audits.toArray(new String[audits.size()])));
            }
        }
    }

    /**
     * The literal "null" in any case counts as empty, so "NULL" is skipped.
     */
    public static boolean isAuditEmpty(String audit) {
        return TextUtils.isEmpty(audit) || "null".equalsIgnoreCase(audit);
    }

    /**
     * For each quartile, the list entry's pixels are placed after the VAST ad's pixels.
     */
    private static void addAudits(Adv toAdv, Adv fromAdv) {
        toAdv.px_audit = ArrayUtils.concat(toAdv.px_audit, fromAdv.px_audit);
        toAdv.px_audits_25 = ArrayUtils.concat(toAdv.px_audits_25, fromAdv.px_audits_25);
        toAdv.px_audits_50 = ArrayUtils.concat(toAdv.px_audits_50, fromAdv.px_audits_50);
        toAdv.px_audits_75 = ArrayUtils.concat(toAdv.px_audits_75, fromAdv.px_audits_75);
        toAdv.px_audits_100 = ArrayUtils.concat(toAdv.px_audits_100, fromAdv.px_audits_100);
    }

    /**
     * Builds new int arrays from the keys, in ascending order; mRpcContext and mRpcAdvContext end
     * up holding the same goodIds array.
     */
    private void applyGoodIdsAndExcludeOrders() {
        final int[] goodIds = new int[mGoodIds.size()];
        for (int i = 0; i < goodIds.length; i++) {
            goodIds[i] = mGoodIds.keyAt(i);
        }

        final int[] excludeOrders = new int[mExcludeOrders.size()];
        for (int i = 0; i < excludeOrders.length; i++) {
            excludeOrders[i] = mExcludeOrders.keyAt(i);
        }

        mRpcContext.serialVideoIds = goodIds;
        mRpcAdvContext.serialVideoIds = goodIds;
        mRpcAdvContext.excludeOrders = excludeOrders;
    }

    /**
     * Appends the non-empty parts, and if the result has no '?' the first '&' becomes '?'. For
     * example, "base" + "&a=1" + "&b=2" gives "base?a=1&b=2".
     */
    private static String prepareVastUrl(String advUrl, String contextUrlPart, String blockUrlPart) {
        final StringBuilder builder = new StringBuilder();
        builder.append(advUrl);
        L.d("Url: ", advUrl, " Context UrlMod: ", contextUrlPart,
                " BlockUrlMod: ", blockUrlPart);
        if (!TextUtils.isEmpty(contextUrlPart)) {
            builder.append(contextUrlPart);
        }

        if (!TextUtils.isEmpty(blockUrlPart)) {
            builder.append(blockUrlPart);
        }

        String url = builder.toString();

        if (!url.contains("?")) {
            url = url.replaceFirst("&", "?");
        }
        L.d(url);
        return url;
    }

    private static boolean isVastOrVastvi(Adv adv) {
        return isVast(adv) || isVastVi(adv);
    }

    /**
     * Case is ignored, so "VAST" matches too.
     */
    private static boolean isVast(Adv adv) {
        return "vast".equalsIgnoreCase(adv.content_type);
    }

    private static boolean isVastVi(Adv adv) {
        return "vast_vi".equalsIgnoreCase(adv.content_type);
    }

    /**
     * Keeps the first from entries; from must not exceed the array length.
     */
    private static Adv[] removeAllAfter(int from, Adv[] advs) {
        if (advs == null) return null;
        final Adv[] newAdvs = new Adv[from];
        System.arraycopy(advs, 0, newAdvs, 0, from);
        return newAdvs;
    }

    /**
     * Removes from the end so that the indices still to be removed stay valid; for example, from 2
     * on a list of 5 leaves 2 entries.
     */
    private static void removeAllAfter(int from, List<?> list) {
        for (int i = list.size() - 1; i >= from; i--) {
            list.remove(i);
        }
    }

    /**
     * True only when there is an extension URL whose isFinal is empty or exactly "false"; any
     * other value, such as "FALSE", counts as final.
     */
    private static boolean isNotFinalExtensionUrl(Vast vast) {
        return vast != null && vast.extUrl != null && (TextUtils.isEmpty(vast.extUrl.isFinal)
                || "false".equals(vast.extUrl.isFinal));
    }
    // Если урлмод стоит вне цепочки и в одной из оберток пустые вастах, обрезаем цепочку после этой обертки
    // Если в одной из оберток стоит урлмод с флагом isFinal = true, игнорируем весь остальной список вастов
    private static boolean processVastChain(List<Vast> list, RpcContext rpcContext, RpcAdvContext rpcAdvContext) {
        // Walks the chain in order and applies each extension URL to the contexts. It cuts after
        // index i when the VAST at i has isFinal "true", or has no extension URL and an exclusive
        // ad. It cuts from index i when the VAST at i is empty and the previous one is non-final.
        // Any cut returns true. Example: [wrapper with isFinal "false", empty] cuts at 1 and
        // leaves the wrapper.
        if (list == null || list.isEmpty()) return false;

        int index = 0;
        Vast previousVast = null;
        for (Vast currentVast : list) {
            if (previousVast != null) {
                final boolean currentVastIsEmpty = Vast.isEmpty(currentVast);
                if (currentVastIsEmpty && isNotFinalExtensionUrl(previousVast)) {
                    L.dTag("Urlmod", "Current vast is empty. Previous in chain has non final urlmod");
                    removeAllAfter(index, list);
                    return true;
                }
            }
            if (currentVast == null) continue;
            if (currentVast.extUrl != null) {
                processExtensionUrl(currentVast.extUrl, rpcContext, rpcAdvContext);
                if ("true".equals(currentVast.extUrl.isFinal)) {
                    L.dTag("Urlmod", "Vast urlmod is final. Remove all vasts after index ", index);
                    removeAllAfter(index + 1, list);
                    return true;
                }
            } else if (currentVast.vastAdv != null && currentVast.vastAdv.exclusive) {
                removeAllAfter(index + 1, list);
                return true;
            }
            previousVast = currentVast;
            index++;
        }
        L.dTag("Urlmod", "Processing vast chain return false");
        return false;
    }

    /**
     * Scope 0 targets the shared RpcContext and any other scope targets the block context; method
     * 0 replaces urlPart and any other method appends to it. For example, method 1 with "&a=1"
     * turns "&x=0" into "&x=0&a=1".
     */
    private static void processExtensionUrl(Vast.ExtensionUrl extensionUrl, RpcContext rpcContext, RpcAdvContext rpcAdvContext) {
        L.ee("Extension url. Url part: ", extensionUrl.urlPart, " Scope: ",
                extensionUrl.scope, " Method: ", extensionUrl.method);
        if (extensionUrl.scope == 0) {
            if (extensionUrl.method == 0) {
                rpcContext.urlPart = extensionUrl.urlPart;
            } else {
                rpcContext.urlPart += extensionUrl.urlPart;
            }
        } else {
            if (extensionUrl.method == 0) {
                rpcAdvContext.urlPart = extensionUrl.urlPart;
            } else {
                rpcAdvContext.urlPart += extensionUrl.urlPart;
            }
        }
    }
}
