/*
 * Adapts ExoPlayer to the surfaced media adapter base class, which calls the overridden hooks.
 * initPlayer builds the DRM session manager, the two renderers, a load control and a track
 * selector, then creates mPlayer. prepare must follow it because it asserts mPlayer: it picks a
 * data source factory (an encrypted or plain local file, or a disk-cached network source) and a
 * media source chosen by content format. A background watcher polls buffering progress under
 * mLock, and surface changes are sent to the video renderer as player messages. Two
 * MediaDrmCallback classes fetch DRM provisioning and license data over NetworkUtils, and
 * doneInner tears everything down.
 */
package ru.valvonex.player.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.framework.media.exoplayer.LimitedBandwidthMeter;
import ru.valvonex.logging.L;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.format.BaseDash;
import ru.valvonex.models.format.ContentFormat;
import ru.valvonex.models.format.Hls;
import ru.valvonex.models.format.HlsAes;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.player.adapter.drm.DrmInitializer;
import ru.valvonex.player.error.CommonDrmError;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.model.PlaybackProblems;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.tools.secure.CryptTools;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.ExceptionsUtils;
import ru.valvonex.utils.IoUtils;
import ru.valvonex.utils.NetworkUtils;
import ru.valvonex.utils.ThreadUtils;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ExoPlayerAdapter extends BaseSurfacedMediaAdapter {

    /**
     * Language segment used in the cache key when the video URL carries no content language.
     */
    private final static String LANGUAGE_DEFAULT = "default";

    /**
     * Joined between the provisioning default URL and the request data, so the signed request
     * travels in the URL rather than in the POST body.
     */
    private static final String SIGNED_REQUEST_PARAM = "&signedRequest=";

    public static final String TAG = "ExoPlayerAdapter";
    /**
     * Subdirectory of the app cache dir that backs the shared SimpleCache.
     */
    private static final String PLAYER_CACHE_SUBDIR_NAME = "/player";
    private static final byte[] EMPTY_REQUEST_DATA = new byte[0];
    public static final String DRM_MESSAGE_SESSION_MANAGER_ERROR = "session manager error";

    public static final String USER_AGENT_MOVIE_ANDROID = "MovieAndroid";

    /**
     * Passed to the video renderer as the dropped-frame count at which the listener is told about
     * dropped frames.
     */
    private final static int MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY = 50;

    /**
     * These four public fields are only read in this class, when they are added to error event
     * parameters.
     */
    public String mVideoDecoderName;
    public String mAudioDecoderName;
    public boolean mIsVideoEnabled;
    public boolean mIsAudioEnabled;
    private ExoPlayerInnerListener mListener;
    private static final String DRM_MESSAGE_BUILD_DRM_SESSION_FAILED = "build drm session failed";

    // Default cache size values
    private static final int BUFFER_FOR_PLAYBACK_MS = 1000;
    /**
     * Both values are in milliseconds. The local load control uses 1000 ms for all its playback
     * thresholds, while the network load control uses 1000 ms to start and 5000 ms to resume after
     * a rebuffer.
     */
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;
    /**
     * Sentinel for the constructor's cacheSizeMax argument that selects CACHE_SIZE_MAX_BYTES.
     */
    public static int USE_DEFAULT_CACHE_SIZE = -1;
    /**
     * Equals 200 * 1024 * 1024 = 209,715,200 bytes. It caps the LRU evictor by default and is also
     * the max cache file size given to CacheDataSinkFactory.
     */
    public static int CACHE_SIZE_MAX_BYTES = 200 * 1024 * 1024;

    /**
     * Volatile because the buffering watcher thread reads it. isReleased treats null as released,
     * so clearing it is what stops later hooks and the watcher runnable.
     */
    public volatile ExoPlayer mPlayer;
    public Renderer mVideoRenderer;
    public Renderer mAudioRenderer;
    /**
     * Stays null for content formats that are neither DASH Widevine nor DASH PlayReady; the
     * renderers accept a null manager.
     */
    private DefaultDrmSessionManager<FrameworkMediaCrypto> mDrmSessionManager;

    private final Map<String, String> mDrmQueryParameters;

    /**
     * Runs on the watcher thread, and once synchronously for local content. It skips work unless
     * the adapter is prepared and not released. Local files always report 100 percent, so a local
     * file still at 30% buffered position reports 100.
     */
    private final Runnable mUpdateBufferingRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized(mLock) {
                if (isReleased() || !mIsPrepared || mPlayer == null) {
                    return;
                }
                final VideoUrl url = getVideoUrl();
                if (url != null) {
                    processBufferingUpdate(url.isLocal() ? 100 : mPlayer.getBufferedPercentage());
                }
            }
        }
    };
    /**
     * Recreated on each start; shutting it down (or shutdownNow in doneInner) stops the polling.
     */
    private ScheduledExecutorService mBufferingWatcher = null;
    private static final long BUFFERING_WATCH_DELAY = 500;

    /**
     * The last surface passed to applySurface, compared by identity so the same surface is not
     * sent twice.
     */
    private volatile Surface mLastSurface;

    /**
     * Shared by every instance in the process and built only by the first constructor call, so
     * cacheSizeMax passed to later instances has no effect.
     */
    private static SimpleCache sFileCache = null;
    private final LimitedBandwidthMeter mBandwidthMeter;

    /**
     * Creates the shared disk cache on first use. For example, cacheSizeMax -1 gives an LRU cap of
     * 209,715,200 bytes, and 50,000,000 gives exactly that cap.
     */
    public ExoPlayerAdapter(Context context, Map<String, String> drmQueryParameters, LimitedBandwidthMeter bandwidthMeter, int cacheSizeMax) {
        super(context);
        L.l6();
        mDrmQueryParameters = drmQueryParameters;

        if(sFileCache == null) {
            final int cacheSizeMaxBytes;
            if(cacheSizeMax == USE_DEFAULT_CACHE_SIZE) {
                cacheSizeMaxBytes = CACHE_SIZE_MAX_BYTES;
            } else {
                cacheSizeMaxBytes = cacheSizeMax;
            }
            sFileCache = new SimpleCache(new File(context.getCacheDir(), PLAYER_CACHE_SUBDIR_NAME),
                    new LeastRecentlyUsedCacheEvictor(cacheSizeMaxBytes));
        }
        mBandwidthMeter = bandwidthMeter;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * The cache key is the raw URL when getContentId() is 0 or less. Otherwise it is the content
     * id, lowercased format name and language joined, e.g. id 42, format "DASH", no language gives
     * "42dashdefault", so the same title reuses cache entries across URL changes. HLS ignores the
     * key, DASH passes it to the manifest parser, and other formats set it as the custom cache
     * key.
     */
    private MediaSource buildMediaSource(VideoUrl videoUrl, Uri uri, ExoPlayerListener msgHandler, DataSource.Factory factory) {
        final ContentFormat contentFormat = ContentFormat.fromName(videoUrl.contentFormat);
        String contentFormatName = videoUrl.contentFormat.toLowerCase();
        String language;
        if (videoUrl.contentLanguage == null) {
            language = LANGUAGE_DEFAULT;
        } else {
            language = videoUrl.contentLanguage;
        }

        int contentId = getContentId();
        final String cacheKey = contentId <= 0 ? videoUrl.url : (contentId + contentFormatName + language);

        L.l6(contentFormat, language, videoUrl, factory);

        final MediaSource source;
        if (contentFormat instanceof Hls || contentFormat instanceof HlsAes) {
            source = new HlsMediaSource.Factory(factory).createMediaSource(uri);
        } else if (contentFormat instanceof BaseDash) {
            //Для локального просмотра запрещены любые внешние запросы
            DataSource.Factory dataSourceFactory = videoUrl.isLocal() ? factory : new DefaultHttpDataSourceFactory(USER_AGENT_MOVIE_ANDROID);
            // Chunks always load through the given factory, which is cache-backed for network
            // playback. Three load retries are allowed, and a live delay of -1 tells ExoPlayer to
            // use the delay from the manifest.
            source = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(factory), dataSourceFactory)
                    .setManifestParser(new DashManifestParser(cacheKey))
                    .setMinLoadableRetryCount(3)
                    .setLivePresentationDelayMs(-1L)
                    .createMediaSource(uri);
        } else {
            source = new ExtractorMediaSource.Factory(factory)
                    .setExtractorsFactory(new DefaultExtractorsFactory())
                    .setCustomCacheKey(cacheKey)
                    .createMediaSource(uri);
        }
        // Media source events are delivered on mMessageHandler to the same listener the player
        // uses.
        source.addEventListener(mMessageHandler, msgHandler);
        return source;
    }

    @Override
    protected void doneInner() {
        L.l6(mPlayer);
        final ExoPlayer player = mPlayer;
        final ExoPlayerInnerListener listener = mListener;
        final ExecutorService bufferingWatcher = mBufferingWatcher;
        // detach the surface before the player is released
        applySurface(null);
        mPlayer = null;
        mListener = null;
        mVideoRenderer = null;
        mAudioRenderer = null;
        mDrmSessionManager = null;
        mBufferingWatcher = null;
        mLastSurface = null;
        if (bufferingWatcher != null) {
            bufferingWatcher.shutdownNow();
        }
        if (player != null) {
            // The listener is detached before player.release(), and released only after it, so it
            // receives no callbacks once its own release has run.
            player.removeListener(listener);
            player.release();
        }

        if (listener != null) {
            listener.release();
        }
    }

    @Override
    protected void destroyInner() {
        doneInner();
        super.destroyInner();
    }

    @Override
    public boolean isReleased() {
        return mPlayer == null;
    }

    @Override
    protected boolean initPlayer(Context mContext) {
        L.l6();
        if (!super.initPlayer(mContext)) {
            return false;
        }
        mListener = new ExoPlayerInnerListener(this);

        VideoUrl videoUrl = getVideoUrl();
        final boolean isLocal = videoUrl.isLocal();

        try {
            mDrmSessionManager = buildDrmSessionManager(videoUrl.contentFormat, mDrmQueryParameters);
        } catch (UnsupportedDrmException e) {
            L.e(e);
            try {
                // Crashlytics logging is best-effort; any failure there must not stop the error
                // report below.
                Crashlytics.log(ExceptionsUtils.getStackTrace(e));
            } catch (Throwable e2){
                //ignore
            }
            final Map<String, String> params = createErrorEventCustomParams();
            params.put("drm", DRM_MESSAGE_BUILD_DRM_SESSION_FAILED);
            PlayerError playerError = new CommonDrmError(CommonDrmError.TYPE_INIT_FAILED);
            notifyError(playerError, params, createPlaybackProblems(playerError, PlaybackProblems.ErrorCommon.Severity.FATAL_ERROR, PlaybackProblems.ErrorCommon.Scope.DRM));
            return false;
        }

        // For local content a stored offline key set id, keyed by the content id string, switches
        // the DRM manager to playback mode so the stored license is used instead of a new key
        // request.
        if (isLocal) {
            final SharedPreferences prefs = CryptTools.getSharedPreferences(mContext, "drmkeys");
            final byte[] keySetId = CryptTools.readPrefBytes(prefs, String.valueOf(getContentId()));
            if (!ArrayUtils.isEmpty(keySetId) && mDrmSessionManager != null) {
                mDrmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keySetId);
            }
        }

        // The 1000 * 5 argument is the renderer's allowed joining time of 5000 ms. Clear samples
        // may not play before keys arrive for video (false), but may for audio (true).
        mVideoRenderer = new MediaCodecVideoRenderer(mContext, MediaCodecSelector.DEFAULT,
                1000 * 5, mDrmSessionManager, false, mMessageHandler, mListener, MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY);
        mAudioRenderer = new MediaCodecAudioRenderer(mContext, MediaCodecSelector.DEFAULT, mDrmSessionManager, true, mMessageHandler, mListener);

        //TrackSelector init here
        final IviTrackSelectionHolder iviTrackSelectionHolder = new IviTrackSelectionHolder();
        final IviAdaptiveTrackSelectionFactory trackSelectionFactory = new IviAdaptiveTrackSelectionFactory(iviTrackSelectionHolder, mBandwidthMeter);
        final LoadControl loadControl;
        if (getVideoUrl().isLocal()) {
            // Local files use a small fixed window: at least 1000 ms buffered, at most 3000 ms,
            // and 1000 ms needed to start or resume, with no memory trimming on reset.
            loadControl = new DefaultLoadControl(new DefaultAllocator(false, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                    BUFFER_FOR_PLAYBACK_MS, 3 * BUFFER_FOR_PLAYBACK_MS,
                    BUFFER_FOR_PLAYBACK_MS, BUFFER_FOR_PLAYBACK_MS,
                    DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES,
                    false);
        } else {
            loadControl = new MemoryDependsLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                    BUFFER_FOR_PLAYBACK_MS, BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
        }
        IviTrackSelector trackSelector;
        try {
            // it may throw exception in unknown cases
            trackSelector = new IviTrackSelector(trackSelectionFactory, mVideoRenderer.getCapabilities().supportsMixedMimeTypeAdaptation());
        } catch (ExoPlaybackException e) {
            // Falls back to 0 mixed-MIME adaptation support when the renderer capabilities cannot
            // be queried.
            trackSelector = new IviTrackSelector(trackSelectionFactory, 0);
        }

        // Renderer order here is video at index 0, audio at index 1.
        mPlayer = ExoPlayerFactory.newInstance(
                new Renderer[]{mVideoRenderer, mAudioRenderer}, trackSelector, loadControl);
        return true;
    }

    @Override
    protected PlayerError prepare(Context context, int globPosition) throws Exception {
        final VideoUrl videoUrl = getVideoUrl();
        L.l6(videoUrl);
        Assert.assertNotNull(videoUrl);
        Assert.assertNotNull(mPlayer);

        mPlayer.addListener(mListener);
        DataSource.Factory dataSourceFactory = null;
        updateSurface(mSurfaceView);
        if (videoUrl.isLocal()) {
            dataSourceFactory = getLocalSourceFactory(context, videoUrl);
        } else {
            DefaultDataSourceFactory dualCacheSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, USER_AGENT_MOVIE_ANDROID), mBandwidthMeter);
            // Network data is read through the shared disk cache: reads go to
            // FileDataSourceFactory and writes go to a CacheDataSink with max file size
            // CACHE_SIZE_MAX_BYTES. Flags 0 and no event listener are passed.
            dataSourceFactory = new CacheDataSourceFactory(sFileCache, dualCacheSourceFactory, new FileDataSourceFactory(),
                    new CacheDataSinkFactory(sFileCache, CACHE_SIZE_MAX_BYTES), 0, null);
        }

        if(globPosition > 0) {
            mPlayer.seekTo(globPosition);
        }

        // The URL first goes through applyUrlReplacement, so any configured substitution applies
        // to both the cache key source URI and the request.
        Uri uri = Uri.parse(GeneralConstants.DevelopOptions.applyUrlReplacement(videoUrl.url));
        mPlayer.prepare(buildMediaSource(videoUrl, uri, mListener, dataSourceFactory));
        return null;
    }

    @NonNull
    private static DataSource.Factory getLocalSourceFactory(Context context, VideoUrl videoUrl) throws UnsupportedEncodingException {
        final SharedPreferences prefs = CryptTools.getSharedPreferences(context, "drmkeys");
        byte[] secretKey = CryptTools.readPrefBytes(prefs, "CRYPTO_SECRET_KEY");
        byte[] iv;
        if (videoUrl.ivBytes == null) {
            iv = CryptTools.readPrefBytes(prefs, "CRYPTO_IV");
        } else {
            iv = videoUrl.ivBytes;
        }
        if (ArrayUtils.isEmpty(secretKey) || ArrayUtils.isEmpty(iv)) {
            L.l7("empty keys");
            return new FileDataSourceFactory();
        }
        return new EncryptedSourceFactory(secretKey, iv);
    }

    /**
     * Returns a Widevine or PlayReady manager depending on the DASH format, or null for any other
     * format. The manager reports its events through mMessageHandler to mListener.
     */
    private DefaultDrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(String format, Map<String, String> queryParameters)
            throws UnsupportedDrmException {
            DefaultDrmSessionManager<FrameworkMediaCrypto> manager = null;
            if (MediaFormat.isDashWidevine(format)) {
                manager =  DefaultDrmSessionManager.newWidevineInstance(new DashWidevineDrmCallback(queryParameters), null);
            } else if (MediaFormat.isDashPlayready(format)) {
                manager =  DefaultDrmSessionManager.newPlayReadyInstance(new DashPlayreadyDrmCallback(queryParameters), null);
            }
            if (manager != null) {
                manager.addListener(mMessageHandler, mListener);
            }
            return manager;
    }

    @Override
    protected void afterPrepare() {
        L.l6(mPlayer);
        // If the duration is still C.TIME_UNSET, mDuration keeps whatever value it had before.
        Assert.assertNotNull(mPlayer);
        // The player's duration is a long in milliseconds and, when known, is narrowed to int here.
        final long duration = mPlayer.getDuration();
        if (duration != C.TIME_UNSET) {
            mDuration = (int) duration;
        }
        super.afterPrepare();
    }
    @Override
    protected boolean isPlayingInner() {
        Assert.assertNotNull(mPlayer);
        // Reports the play-when-ready flag, so it is true while buffering after a start, not only
        // while frames are actually rendering.
        return mPlayer.getPlayWhenReady();
    }

    @Override
    protected int getCurrentPositionInner() {
        final ExoPlayer player = mPlayer;
        Assert.assertNotNull(player);
        if (player == null) {
            return 0;
        }
        // Narrows the millisecond position from long to int.
        return (int) player.getCurrentPosition();
    }

    @Override
    protected void startInner() {
        L.l6();
        startInner(-1);
    }

    @Override
    protected void startBufferingInnerInner() {
        // Starts a new buffering watcher; startInnerInner later shuts it down before creating its
        // own.
        initBufferingWatcher();
    }

    @Override
    protected void startInnerInner() {
        L.l6(mPlayer);
        Assert.assertNotNull(mPlayer);
        // Any existing watcher is stopped and replaced. Local content gets one immediate
        // synchronous update, which reports 100 percent, and needs no polling.
        mPlayer.setPlayWhenReady(true);

        final ScheduledExecutorService bufferingWatcher = mBufferingWatcher;
        if (bufferingWatcher != null) {
            bufferingWatcher.shutdown();
            mBufferingWatcher = null;
        }

        if (getVideoUrl().isLocal()) {
            mUpdateBufferingRunnable.run();
        } else {
            initBufferingWatcher();
        }
    }

    private void initBufferingWatcher() {
        // Single named thread that runs the buffering runnable immediately and then every 500 ms
        // after each run finishes.
        mBufferingWatcher = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("exoPlayer buffering watcher"));
        mBufferingWatcher.scheduleWithFixedDelay(mUpdateBufferingRunnable, 0L, BUFFERING_WATCH_DELAY, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void pauseInnerInner() {
        L.l6(mPlayer);
        Assert.assertNotNull(mPlayer);
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    protected boolean seekToInner(int msec) {
        // Seek completion is reported right after the seek is issued, without waiting for the
        // player to finish seeking, and the result is always true.
        super.seekToInner(msec);
        processSeekComplete();
        return true;
    }

    @Override
    protected void seekToInnerInner(int msec) {
        L.l6(msec);
        Assert.assertNotNull(mPlayer);
        mPlayer.seekTo(msec);
    }

    @Override
    protected void stopInner() {
        L.l6();
        Assert.assertNotNull(mPlayer);
        mPlayer.stop();
    }
    @Override
    protected void updateSurface(SurfaceView view) {
        L.l6(view);
        // A null view detaches the surface.
        applySurface(view == null ? null : view.getHolder().getSurface());
    }

    /**
     * Sends the surface to the video renderer as MSG_SET_SURFACE. Clearing waits, bounded by
     * ThreadUtils.tryRunWithDeadline, until the renderer has received the message, so callers do
     * not go on while it still holds the old surface. Attaching a surface at a position above 0
     * seeks 1 ms back, e.g. 5000 becomes 4999.
     */
    private void applySurface(Surface surface) {
        L.l7(mLastSurface, surface);
        if (mLastSurface == surface) {
            return;
        }
        // Recorded even when the player or renderer is absent, so a later call with this same
        // surface returns at the check above.
        mLastSurface = surface;
        final ExoPlayer player = mPlayer;
        final Renderer renderer = mVideoRenderer;
        if (player == null || renderer == null) {
            return;
        }
        final PlayerMessage message = player.createMessage(renderer)
                .setType(C.MSG_SET_SURFACE)
                .setPayload(surface)
                .send();
        if (surface == null) {
            ThreadUtils.tryRunWithDeadline(message::blockUntilDelivered);
        }

        if (surface != null) {
            final long currentPosition = mPlayer.getCurrentPosition();
            if (currentPosition > 0) {
                mPlayer.seekTo(currentPosition - 1);
            }
        }
    }

    @Override
    protected void setPlayerAwaitSurface() {
        L.l6();
        applySurface(null);
    }

    @NonNull
    @Override
    protected Map<String, String> createErrorEventCustomParams() {
        // Player state, position and buffered percent are added only while mPlayer exists; decoder
        // and track flags are always added, even if still null or false.
        final Map<String, String> params = super.createErrorEventCustomParams();
        params.put("mVideoDecoderName", mVideoDecoderName);
        params.put("mAudioDecoderName", mAudioDecoderName);
        params.put("mIsVideoEnabled", String.valueOf(mIsVideoEnabled));
        params.put("mIsAudioEnabled", String.valueOf(mIsAudioEnabled));
        if (mPlayer != null) {
            params.put("player_state", String.valueOf(mPlayer.getPlaybackState()));
            params.put("player_position", String.valueOf(mPlayer.getCurrentPosition()));
            params.put("player_buffered_percent", String.valueOf(mPlayer.getBufferedPercentage()));
        }
        return params;
    }

    @Override
    protected DrmInitializer getDrmInitializer(Context context) {
        return null;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static class AdaptiveError {
        public String ContentFormat;
        public long ErrorTimeSec;
        public int ErrorId;
        public String VideoSegmentUrl;
        public String AudioSegmentUrl;
        public String ErrorMessage;

        public String Url;
        public String Type;
        public int CurrentVideoBitrate;
        public int CurrentAudioBitrate;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static class AdaptiveSegment {
        public String ContentFormat;
        public int ContentId;
        public int CurrentVideoBitrate;
        public String SegmentVideoQuality;
        public int CurrentAudioBitrate;
        public String SegmentAudioQuality;
        public long SegmentBeginTimeSec;
        public long BufferSize;
        public int BandwidthSpeed;

        public Uri Uri;
    }

    /**
     * Creates an EncryptedFileDataSource with the key and IV from local preferences or the video
     * URL; the third argument is null.
     */
    private static class EncryptedSourceFactory implements DataSource.Factory {
        private final byte[] mSecretKey;
        private final byte[] mIvBytes;

        private EncryptedSourceFactory(byte[] secretKey, byte[] ivBytes) {
            mSecretKey = secretKey;
            mIvBytes = ivBytes;
        }

        @Override
        public DataSource createDataSource() {
            return new EncryptedFileDataSource(mSecretKey, mIvBytes, null);
        }

    }

    /**
     * Reads the whole provisioning response into a byte array.
     */
    private static class ProvisionRequestInputHandler implements NetworkUtils.InputHandler<byte[]> {
        @Override
        public byte[] handleInput(InputStream inputStream) throws IOException {
            return IoUtils.readBytes(inputStream, false);
        }
    }

    /**
     * Returns the DRM key request's data as the bytes to send; the given output stream is not
     * written here.
     */
    private static class KeyRequestOutputHandler implements NetworkUtils.OutputHandler {

        private final ExoMediaDrm.KeyRequest mRequest;

        private KeyRequestOutputHandler(ExoMediaDrm.KeyRequest request) {
            mRequest = request;
        }

        @Override
        public byte[] getOutputBytes(OutputStream outputStream) throws IOException {
            return mRequest.getData();
        }
    }

    /**
     * Sends Widevine license requests to the default URL, or to a fixed fallback when that is
     * empty. Every entry of the query parameter map with a non-empty value is appended.
     */
    public static class DashWidevineDrmCallback implements MediaDrmCallback {

        private final Map<String,String> mUriQueryParameters;

        public DashWidevineDrmCallback(Map<String, String> uriQueryParameters) {
            mUriQueryParameters = uriQueryParameters;
        }

        @Override
        public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
            // The request data becomes a string with the platform default charset and is joined
            // onto the URL. The POST body itself is the constant empty array.
            String url = request.getDefaultUrl() + SIGNED_REQUEST_PARAM + new String(request.getData());
            return NetworkUtils.handleConnection(url, "POST", null,
                    outputStream -> EMPTY_REQUEST_DATA, new ProvisionRequestInputHandler(), null);
        }

        @Override
        public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request, String sessionId) throws Exception {
            String url = request.getDefaultUrl();

            Uri parsedRequestUrl = Uri.parse(GeneralConstants.DevelopOptions.applyUrlReplacement(TextUtils.isEmpty(url) ? "https://drm.example/proxy/" : url));
            // Rebuilds the URL from scheme, authority, path and existing query so extra parameters
            // can be appended. For example, a map with a non-empty "uid" adds &uid=..., and a null
            // or empty value is skipped.
            Uri.Builder builder = new Uri.Builder()
                    .scheme(parsedRequestUrl.getScheme())
                    .authority(parsedRequestUrl.getAuthority())
                    .path(parsedRequestUrl.getPath())
                    .query(parsedRequestUrl.getQuery());

            for (Map.Entry<String, String> parameterEntry : mUriQueryParameters.entrySet()) {
                String parameterValue = parameterEntry.getValue();
                if (!TextUtils.isEmpty(parameterValue)) {
                    builder.appendQueryParameter(parameterEntry.getKey(), parameterEntry.getValue());
                }
            }
            url = builder.build().toString();

            L.d("Load license key url: " + url);
            // One-element arrays act as mutable holders that the response handler fills during the
            // call.
            final int[] responseCode = {0};
            final Exception[] networkException = {null};

            final byte[] response = NetworkUtils.handleConnection(url, "POST", "application/octet-stream",
                    new KeyRequestOutputHandler(request), new ByteArrInputHandler(), new KeyRequestResponseHandler(responseCode, networkException));
            // A captured network exception becomes an UnsupportedDrmException with that cause, and
            // a null or empty body also fails, so callers only ever receive non-empty license
            // data.
            if (networkException[0] != null) {
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, networkException[0]);
            }
            if (ArrayUtils.isEmpty(response)) {
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR);
            }
            if (response != null) {
                L.d("Load license success!");
                L.l6("drm info loaded");
            }
            return response;
        }

        private static class ByteArrInputHandler implements NetworkUtils.InputHandler<byte[]> {

            @Override
            public byte[] handleInput(InputStream inputStream) throws IOException {
                return IoUtils.readBytes(inputStream, false);
            }
        }

        /**
         * Records the last response code and exception into the caller's one-element arrays
         * instead of throwing.
         */
        private static class KeyRequestResponseHandler implements NetworkUtils.ResponseHandler {

            private final int[] mResponseCodes;
            private final Exception[] mExceptions;

            private KeyRequestResponseHandler(int[] responseCodes, Exception[] exceptions) {
                mResponseCodes = responseCodes;
                mExceptions = exceptions;
            }

            @Override
            public void handleResponseCode(int code) {
                mResponseCodes[0] = code;
            }

            @Override
            public void handleException(Exception e) {
                mExceptions[0] = e;
            }
        }
    }

    /**
     * Same flow as the Widevine callback, but it keeps the default URL with its own query via
     * buildUpon, with no fallback, and sends the request with SOAP headers.
     */
    private static class DashPlayreadyDrmCallback implements MediaDrmCallback {

        private final Map<String,String> mUriQueryParameters;

        public DashPlayreadyDrmCallback(Map<String, String> uriQueryParameters) {
            mUriQueryParameters = uriQueryParameters;
        }

        @Override
        public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
            // Same provisioning scheme as the Widevine callback: the signed request goes in the
            // URL and the POST body is the empty constant.
            String url = request.getDefaultUrl() + SIGNED_REQUEST_PARAM + new String(request.getData());
            return NetworkUtils.handleConnection(url, "POST", null,
                    outputStream -> EMPTY_REQUEST_DATA, new ProvisionRequestInputHandler(), null);
        }

        @Override
        public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request, String sessionId) throws Exception {
            Uri.Builder builder = Uri.parse(request.getDefaultUrl()).buildUpon();

            for (Map.Entry<String, String> parameterEntry : mUriQueryParameters.entrySet()) {
                String parameterName = parameterEntry.getKey();
                String parameterValue = parameterEntry.getValue();
                if (!TextUtils.isEmpty(parameterValue)) {
                    builder.appendQueryParameter(parameterName, parameterValue);
                }
            }
            String url = builder.build().toString();
            L.d("Load license key url: " + url);
            final int[] responseCode = {0};
            final Exception[] networkException = {null};
            // The Content-Type and SOAPAction headers make the license request a SOAP call.
            final Map<String, String> heads = new HashMap<>();
            heads.put("Content-Type", "text/xml");
            heads.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");

            // Reuses the Widevine callback's byte reader and response handler, so failures are
            // reported the same way.
            final byte[] response = NetworkUtils.handleConnection(url, heads, "POST",
                    new KeyRequestOutputHandler(request), null, new DashWidevineDrmCallback.ByteArrInputHandler(), new DashWidevineDrmCallback.KeyRequestResponseHandler(responseCode, networkException));
            // A network exception or an empty response is turned into an UnsupportedDrmException,
            // as in the Widevine callback.
            if (networkException[0] != null) {
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, networkException[0]);
            }
            if (ArrayUtils.isEmpty(response)) {
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR);
            }
            if (response != null) {
                L.d("Load license success!");
                L.l6("drm info loaded");
            }
            return response;
        }
    }
}
