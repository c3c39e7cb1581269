package com.talnemex.libmediaplayercommon.base.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper;
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerUtils;
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.valvonex.sdk.IviPlayer;
import ru.valvonex.sdk.IviPlayerError;
import ru.valvonex.sdk.IviPlayerListener;
import ru.valvonex.sdk.IviPlayerLocalization;
import ru.valvonex.sdk.IviPlayerQuality;
import ru.valvonex.sdk.IviPlayerTimedText;
import standin.media.MediaEngine;

/**
 * The player the app drives. It plays a {@link StreamSource} through the media engine and tells
 * its {@link IMediaPlayerEventsListener}s, on the main thread, what the engine reports: prepared,
 * start, pause, seek complete, completion, errors, and as info codes buffering, the bitrate that
 * plays and the start of playback. Nothing is reported once it is released. An IviStreamSource
 * plays through the video library's player instead, whose events are reported the same way, and
 * whose localizations, qualities and timed texts are the tracks to choose from.
 */
public class TalneMexMediaPlayer implements IMediaPlayer {
    public static final int MEDIA_PLAYER_DRM_TYPE_UNKNOWN = 0;
    public static final int MEDIA_PLAYER_DRM_TYPE_WV = 1;
    public static final int MEDIA_PLAYER_DRM_TYPE_VMX = 2;
    public static final int MEDIA_PLAYER_DRM_CLEAR_KEY = 3;

    /** Info: buffering started (extra 0) or ended (extra -1). */
    public static final int MEDIA_INFO_BUFFERING = -1105;
    /** Info: the bitrate that plays changed to extra. */
    public static final int MEDIA_INFO_BITRATE = -1101;
    /** Info: playback started. */
    public static final int MEDIA_INFO_PLAYING = -1202;
    /** Error: the stream's address answered HTTP status s, reported as MEDIA_ERROR_HTTP - s (0: no answer). */
    public static final int MEDIA_ERROR_HTTP = -3000;
    /** Error: the video library's player stopped with its error e, reported as MEDIA_ERROR_LIBRARY - e.ordinal(). */
    public static final int MEDIA_ERROR_LIBRARY = -4000;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<IMediaPlayerEventsListener> listeners = new CopyOnWriteArrayList<>();
    private final EngineListener events = new EngineListener();
    private final MediaEngine engine = new MediaEngine(events);
    private IviPlayer ivi;
    private final PlayerQOS qos = new PlayerQOS();
    private StreamSource source;
    private boolean prepared;
    private boolean complete;
    private boolean released;
    private long bufferingSinceMs = -1;
    private boolean screenOnWhilePlaying;
    private SurfaceHolder display;
    private PlayerQOS.IMediaPlayerQOSListener qosListener;
    private OnTimedTextListener timedTextListener;
    private int audioStreamType;
    private float volume = 1f;

    public void setDataSource(StreamSource source) {
        this.source = source;
    }

    /** Opens the source; prepared or the error follows. */
    public void prepareAsync() {
        if (source == null || prepared || released) throw new IllegalStateException("no source to prepare");
        if (source instanceof IviStreamSource) {
            ivi = ((IviStreamSource) source).start(new IviEvents(source.getLanguage()));
            return;
        }
        engine.open(source.getUri(), source.getSeekPositionMs());
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isPlaying() {
        if (ivi != null) return ivi.getState() == IviPlayer.State.PLAYING;
        MediaEngine.State state = engine.getState();
        return state == MediaEngine.State.PLAYING || state == MediaEngine.State.BUFFERING;
    }

    public void resumeAsync() {
        complete = false;
        if (ivi != null) ivi.resume();
        else engine.play();
    }

    public void pauseAsync() {
        if (ivi != null) ivi.pause();
        else engine.pause();
    }

    public void seekToAsync(int positionMs) {
        if (ivi != null) ivi.seekTo(positionMs);
        else engine.seekTo(positionMs);
    }

    public void stop() {
        if (ivi != null) ivi.stop();
        else engine.stop();
    }

    /** Back to no source: setDataSource and prepareAsync start again. */
    public void reset() {
        if (ivi != null) {
            ivi.release();
            ivi = null;
        }
        engine.stop();
        prepared = false;
        complete = false;
        source = null;
    }

    public void release() {
        if (released) return;
        released = true;
        if (ivi != null) ivi.release();
        engine.release();
        updateScreenOn();
        for (IMediaPlayerEventsListener listener : listeners) listener.onRelease();
    }

    public int getCurrentPosition() {
        return ivi != null ? ivi.getCurrentPosition() : engine.getPositionMs();
    }

    /** The duration; -1 for a live stream, 0 before it is prepared. */
    public int getDuration() {
        return ivi != null ? ivi.getDuration() : engine.getDurationMs();
    }

    /**
     * Plays the variant of this bitrate, or with 0 the best one up to limit (0: no limit). The
     * library's player plays the quality of the current localization that has this key
     * ({@link #qualityKey}; 0 its automatic one).
     */
    public void selectBandwidth(int bitrate, int limit) {
        if (ivi == null) {
            engine.selectVariant(bitrate, limit);
            return;
        }
        IviPlayerLocalization localization = ivi.getCurrentLocalization();
        if (localization == null) return;
        for (IviPlayerQuality quality : localization.Qualities) {
            if (qualityKey(quality) == bitrate && quality != ivi.getCurrentQuality() && ivi.setCurrentQuality(quality)) {
                reportBitrate(bitrate);
            }
        }
    }

    /**
     * Plays the audio track in this language, and shows the subtitles in that one (none when absent).
     * The library's player plays its localization in that language (the current one stays when it
     * has none) and shows its timed text in the other.
     */
    public void selectLanguage(String audioLanguage, String timedTextLanguage) {
        if (ivi == null) {
            engine.selectLanguages(audioLanguage, timedTextLanguage);
            return;
        }
        selectLocalization(audioLanguage);
        IviPlayerTimedText timedText = null;
        IviPlayerTimedText[] timedTexts = ivi.getTimedTexts();
        for (int i = 0; timedTexts != null && i < timedTexts.length && timedText == null; i++) {
            if (Objects.equals(timedTextLanguage, timedTexts[i].LangCode)) timedText = timedTexts[i];
        }
        if (timedText != ivi.getCurrentTimedText()) ivi.setCurrentTimedText(timedText);
    }

    private void selectLocalization(String language) {
        IviPlayerLocalization[] localizations = ivi.getLocalizations();
        for (int i = 0; localizations != null && i < localizations.length; i++) {
            if (Objects.equals(language, localizations[i].LangCode)) {
                if (localizations[i] != ivi.getCurrentLocalization()) ivi.setCurrentLocalization(localizations[i]);
                return;
            }
        }
    }

    private void reportBitrate(int bitrate) {
        events.post(() -> {
            for (IMediaPlayerEventsListener listener : listeners) listener.onInfo(MEDIA_INFO_BITRATE, bitrate);
        });
    }

    /**
     * The library's qualities have no bitrate: a quality goes by the area of its frame, which grows
     * with the quality; that of AUTO is 0, the automatic choice.
     */
    private static int qualityKey(IviPlayerQuality quality) {
        return quality == null ? 0 : quality.getSize();
    }

    public PlayerTrackInfo[] getTracks() {
        if (ivi != null) return libraryTracks();
        List<MediaEngine.Track> tracks = engine.getTracks();
        PlayerTrackInfo[] infos = new PlayerTrackInfo[tracks.size()];
        for (int i = 0; i < infos.length; i++) {
            MediaEngine.Track track = tracks.get(i);
            int type = track.type == MediaEngine.Type.VIDEO ? PlayerTrackInfo.TYPE_PLAYBACK
                    : track.type == MediaEngine.Type.AUDIO ? PlayerTrackInfo.TYPE_AUDIO : PlayerTrackInfo.TYPE_TIMED_TEXT;
            infos[i] = new PlayerTrackInfo(type, track.language, track.name, track.bitrate, track.width,
                    track.height, engine.isSelected(track));
        }
        return infos;
    }

    /**
     * The library player's localizations as the audio tracks, the qualities of the current one
     * (but AUTO, the automatic choice) as the variants, and its timed texts; the current ones are
     * selected.
     */
    private PlayerTrackInfo[] libraryTracks() {
        List<PlayerTrackInfo> tracks = new ArrayList<>();
        IviPlayerLocalization current = ivi.getCurrentLocalization();
        IviPlayerLocalization[] localizations = ivi.getLocalizations();
        for (int i = 0; localizations != null && i < localizations.length; i++) {
            tracks.add(languageTrack(PlayerTrackInfo.TYPE_AUDIO, localizations[i].LangCode, localizations[i].Lang, localizations[i] == current));
        }
        for (int i = 0; current != null && i < current.Qualities.length; i++) {
            IviPlayerQuality quality = current.Qualities[i];
            if (quality == IviPlayerQuality.AUTO) continue;
            tracks.add(new PlayerTrackInfo(PlayerTrackInfo.TYPE_PLAYBACK, PlayerPreferencesHelper.UNDETERMINED, quality.Name,
                    qualityKey(quality), quality.Width, quality.Height, quality == ivi.getCurrentQuality()));
        }
        IviPlayerTimedText currentTimedText = ivi.getCurrentTimedText();
        IviPlayerTimedText[] timedTexts = ivi.getTimedTexts();
        for (int i = 0; timedTexts != null && i < timedTexts.length; i++) {
            tracks.add(languageTrack(PlayerTrackInfo.TYPE_TIMED_TEXT, timedTexts[i].LangCode, timedTexts[i].Lang, timedTexts[i] == currentTimedText));
        }
        return tracks.toArray(new PlayerTrackInfo[0]);
    }

    /** A track in a language; one without a code is undetermined, as the engine's are. */
    private static PlayerTrackInfo languageTrack(int type, String language, String name, boolean selected) {
        return new PlayerTrackInfo(type, language != null ? language : PlayerPreferencesHelper.UNDETERMINED,
                name != null ? name : "", 0, 0, 0, selected);
    }

    public int getPlayerType() {
        return PlayerUtils.getPlayerType();
    }

    public void setDisplay(SurfaceHolder display) {
        this.display = display;
        updateScreenOn();
    }

    /** The surface it draws on changed; it goes on drawing there. */
    public void onSurfaceChanged() {
        updateScreenOn();
    }

    /** Keeps the screen on while playing, on the surface it draws on. */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    /** The stream for the audio (AudioManager.STREAM_*); the engine here plays no sound. */
    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    /** The volume of the sound; the engine here plays no sound. */
    public void setVolume(float left, float right) {
        volume = Math.max(left, right);
    }

    public void setOnQOSListener(PlayerQOS.IMediaPlayerQOSListener listener) {
        qosListener = listener;
    }

    /** The engine here shows no subtitles; the library's player reports the text of its own. */
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        timedTextListener = listener;
    }

    public void addMediaPlayerEventsListener(IMediaPlayerEventsListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMediaPlayerEventsListener(IMediaPlayerEventsListener listener) {
        listeners.remove(listener);
    }

    private void updateScreenOn() {
        if (display != null) display.setKeepScreenOn(screenOnWhilePlaying && !released && isPlaying());
    }

    private void onStateChanged(MediaEngine.State state) {
        if (bufferingSinceMs >= 0 && state != MediaEngine.State.BUFFERING) {
            qos.mBufferingTimeSec += (int) ((SystemClock.elapsedRealtime() - bufferingSinceMs) / 1000);
            bufferingSinceMs = -1;
            for (IMediaPlayerEventsListener listener : listeners) listener.onInfo(MEDIA_INFO_BUFFERING, -1);
            if (qosListener != null) qosListener.onQOS(qos);
        }
        switch (state) {
            case PREPARED:
                prepared = true;
                for (IMediaPlayerEventsListener listener : listeners) listener.onPrepared();
                break;
            case BUFFERING:
                bufferingSinceMs = SystemClock.elapsedRealtime();
                for (IMediaPlayerEventsListener listener : listeners) listener.onInfo(MEDIA_INFO_BUFFERING, 0);
                break;
            case PLAYING:
                for (IMediaPlayerEventsListener listener : listeners) {
                    listener.onStart();
                    listener.onInfo(MEDIA_INFO_PLAYING, 0);
                }
                break;
            case PAUSED:
                for (IMediaPlayerEventsListener listener : listeners) listener.onPause();
                break;
            case ENDED:
                complete = true;
                for (IMediaPlayerEventsListener listener : listeners) listener.onCompletion();
                break;
            default:
                break;
        }
        updateScreenOn();
    }

    /** Hands the engine's reports, made on its own thread, to the main thread. */
    private final class EngineListener implements MediaEngine.Listener {
        private void post(Runnable report) {
            mainThread.post(() -> {
                if (!released) report.run();
            });
        }

        @Override
        public void onStateChanged(MediaEngine.State state) {
            post(() -> TalneMexMediaPlayer.this.onStateChanged(state));
        }

        @Override
        public void onError(int httpStatus) {
            post(() -> {
                for (IMediaPlayerEventsListener listener : listeners) listener.onError(MEDIA_ERROR_HTTP - httpStatus, 0);
            });
        }

        @Override
        public void onSeekComplete() {
            post(() -> {
                for (IMediaPlayerEventsListener listener : listeners) listener.onSeekComplete();
            });
        }

        @Override
        public void onVariantChanged(MediaEngine.Track variant) {
            post(() -> {
                for (IMediaPlayerEventsListener listener : listeners) {
                    listener.onInfo(MEDIA_INFO_BITRATE, variant.bitrate);
                    listener.onVideoSizeChanged(variant.width, variant.height);
                }
            });
        }
    }

    /**
     * Reports the library player's events as the engine's. At its first start the localization in
     * the stream's language is chosen; each start reports the quality that plays as the bitrate
     * (as a chosen quality is reported).
     */
    private final class IviEvents implements IviPlayerListener {
        private final String language;
        private boolean started;

        IviEvents(String language) {
            this.language = language;
        }

        @Override
        public void onStart(IviPlayer player) {
            if (!started) {
                started = true;
                events.post(() -> selectLocalization(language));
                events.onStateChanged(MediaEngine.State.PREPARED);
            }
            events.onStateChanged(MediaEngine.State.PLAYING);
            reportBitrate(qualityKey(player.getCurrentQuality()));
        }

        @Override
        public void onPause(IviPlayer player) {
            events.onStateChanged(MediaEngine.State.PAUSED);
        }

        @Override
        public void onResume(IviPlayer player) {
            events.onStateChanged(MediaEngine.State.PLAYING);
        }

        @Override
        public void onStop(IviPlayer player, boolean completed) {
            events.onStateChanged(completed ? MediaEngine.State.ENDED : MediaEngine.State.STOPPED);
        }

        @Override
        public void onError(IviPlayer player, IviPlayerError error) {
            events.post(() -> {
                for (IMediaPlayerEventsListener listener : listeners) listener.onError(MEDIA_ERROR_LIBRARY - error.ordinal(), 0);
            });
        }

        @Override
        public void onStartBuffering(IviPlayer player) {
            events.onStateChanged(MediaEngine.State.BUFFERING);
        }

        @Override
        public void onEndBuffering(IviPlayer player) {
            if (player.getState() == IviPlayer.State.PLAYING) events.onStateChanged(MediaEngine.State.PLAYING);
        }

        @Override
        public void onSingleEndBuffering(IviPlayer player) {
        }

        @Override
        public void onBuffering(IviPlayer player, int percent) {
        }

        @Override
        public void onSeek(IviPlayer player, int position) {
            events.onSeekComplete();
        }

        @Override
        public void onTick(IviPlayer player, int position) {
        }

        @Override
        public void onTimedText(IviPlayer player, int position, CharSequence text) {
            if (timedTextListener != null) events.post(() -> timedTextListener.onTimedText(TalneMexMediaPlayer.this, text.toString()));
        }

        @Override
        public void onSplashShowed(IviPlayer player) {
        }

        @Override
        public void onSplashHid(IviPlayer player) {
        }
    }
}
