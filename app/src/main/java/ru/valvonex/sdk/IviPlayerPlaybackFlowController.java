/*
 * Adapts the shared playback flow to the SDK's own localization, subtitle and quality types, with
 * adverts turned off and the request context built from the current user. When a video card
 * arrives, processVideoFull rebuilds four pieces of state: the SDK localization and timed-text
 * arrays handed to callers, and maps from language code back to the model objects. The getCurrent*
 * methods read the selection held by the content settings controller and find the matching SDK
 * item. The setCurrent* methods map an SDK item back through those maps and apply it through the
 * base class, so they rely on processVideoFull having run for the current video.
 */
package ru.valvonex.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.valvonex.auth.UserControllerImpl;
import ru.valvonex.db.Database;
import ru.valvonex.mapi.light.RpcContextFactory;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.rpc.RpcAdvContext;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.models.user.User;
import ru.valvonex.player.adapter.RemotePlayerAdapterProvider;
import ru.valvonex.player.adv.RpcAdvContextFactory;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.player.flow.BasePlaybackFlowController;
import ru.valvonex.player.model.VideoOutputData;
import ru.valvonex.player.session.PlaybackSessionController;
import ru.valvonex.tools.EventBus;
import ru.valvonex.utils.ArrayUtils;

class IviPlayerPlaybackFlowController extends BasePlaybackFlowController<VideoOutputData> {

    /**
     * Language code to model localization, for the extra tracks that have at least one playable
     * quality; null until a card is processed or when none qualify. The video's own main track is
     * never put here.
     */
    private Map<String, Localization> mLangCodeToLocalizationMap = null;
    /**
     * Items handed to SDK callers: the main track first when it is listed, then the qualifying
     * extra tracks in card order; null instead of an empty array.
     */
    private IviPlayerLocalization[] mSdkLocalizations = null;

    /**
     * Subtitle files by language code; if two files share a code, the later one in card order
     * wins.
     */
    private Map<String, SubtitlesFile> mLangCodeToSubtitleFileMap = null;
    /**
     * One entry per subtitle file in card order; null when the card has no subtitles.
     */
    private IviPlayerTimedText[] mSdkTimedTexts = null;

    private final String mUserSession;

    /**
     * Builds the advert RPC context over the shared Database singleton.
     */
    private static class IviPlayerRpcAdvContextFactory implements ru.valvonex.player.adv.RpcAdvContextFactory {
        @Override
        public RpcAdvContext create(RpcContext context, int appVersion) {
            return RpcContextFactory.create(context, appVersion, Database.getInstance(), "");
        }
    }

    private static class IviPlayerDatabaseFactory implements IAdvDatabase.Factory {
        @Override
        public IAdvDatabase create() {
            return Database.getInstance();
        }
    }

    IviPlayerPlaybackFlowController(String userSession, Context context,
                                    @Nullable RemotePlayerAdapterProvider remotePlayerAdapterProvider,
                                    @Nullable RemoteDeviceController remoteDeviceController,
                                    int streamsSourceType) {
        super(context, remotePlayerAdapterProvider, remoteDeviceController, () -> false,
                streamsSourceType);
        mUserSession = userSession;
    }

    @Override
    protected IAdvDatabase.Factory getDatabaseFactory() {
        return new IviPlayerDatabaseFactory();
    }

    @Override
    protected RpcAdvContextFactory getRpcAdvContextFactory() {
        return new IviPlayerRpcAdvContextFactory();
    }

    @Override
    protected void updateUser(RpcContext rpcContext) {
        // User не используется, текущий пользователь берётся из UserControllerImpl в createRpcContext
    }

    /**
     * The flag is ignored, so CDN statistics get the same context as every other request.
     */
    @Override
    protected RpcContext createRpcContext(boolean forCdnStatistics) {
        return createRpcContext();
    }

    /**
     * The user id falls back to 0 when nobody is signed in; the content id comes from the loaded
     * content or, without one, from the trailer id.
     */
    protected RpcContext createRpcContext() {
        final User user = UserControllerImpl.getInstance().getCurrentUser();
        return RpcContextFactory.create(mBaseAppVersion, mCastAppVersion, mCastSubsiteId, user == null ? 0 : user.id, mUserSession,
                                        mContent != null ? mContent.getId() : mTrailerId);
    }

    /**
     * The listener is not stored, so advert errors never reach it.
     */
    @Override
    public void setOnAdvErrorListener(PlaybackSessionController.OnAdvErrorListener errorListener) { }

    @Override
    protected void processVideoFull(VideoFull videoFull) {
        // The base class handles the card first; the SDK state is then rebuilt with the stored
        // version info and no media-format filter.
        super.processVideoFull(videoFull);
        processVideoFull(mVersionInfo, videoFull, null);
    }

    @Override
    protected boolean isNeedToShowAdvs() {
        return false;
    }

    protected void processVideoFull(VersionInfo versionInfo, VideoFull videoFull, Class<? extends MediaFormat>[] mediaFormats) {
        // A null card clears all four fields, so the getters cannot return a previous video's
        // tracks.
        if (videoFull == null) {
            mLangCodeToLocalizationMap = null;
            mSdkLocalizations = null;

            mLangCodeToSubtitleFileMap = null;
            mSdkTimedTexts = null;
        } else {
            // Subtitle id to SDK timed text, used below to attach each localization's forced
            // subtitles; null when there are no subtitles.
            final SparseArray<IviPlayerTimedText> idToSubtitleTexMap;
            if (!ArrayUtils.isEmpty(videoFull.subtitles)) {
                mLangCodeToSubtitleFileMap = new HashMap<>(videoFull.subtitles.length + 1);

                mSdkTimedTexts = new IviPlayerTimedText[videoFull.subtitles.length];

                idToSubtitleTexMap = new SparseArray<>(mSdkTimedTexts.length);

                for (int i = 0; i < mSdkTimedTexts.length; i++) {
                    mLangCodeToSubtitleFileMap.put(videoFull.subtitles[i].lang_short_name, videoFull.subtitles[i]);
                    mSdkTimedTexts[i] = new IviPlayerTimedText(videoFull.subtitles[i].lang_short_name, videoFull.subtitles[i].lang, videoFull.subtitles[i].description);
                    idToSubtitleTexMap.put(videoFull.subtitles[i].id, mSdkTimedTexts[i]);
                }
            } else {
                mLangCodeToSubtitleFileMap = null;

                mSdkTimedTexts = null;

                idToSubtitleTexMap = null;
            }

            final int localizationsCount = videoFull.localizations != null ? videoFull.localizations.length : 0;

            // The extra slot is for the video's own main track, which is added before the extra
            // localizations.
            final Collection<IviPlayerLocalization> sdkLocalizationsCollection = new ArrayList<>(localizationsCount + 1);

            IviPlayerQuality[] qualities = IviPlayerQualityConverter.fromContent(mContentSettingsController.getQualities(mPlayerSettings, videoFull.files, null, mediaFormats));
            EventBus eventBus = EventBus.getInst();
            Context context = eventBus != null ? eventBus.getApplicationContext() : null;

            // The main track is listed only when it has at least one quality and EventBus supplies
            // an application context; it gets no forced timed text.
            if (!ArrayUtils.isEmpty(qualities) && context != null) {
                sdkLocalizationsCollection.add(new IviPlayerLocalization(videoFull.lang_short_name, videoFull.lang, videoFull.localization_title, qualities, null));
            }
            // Reset before the loop so a previous video's map cannot survive; it stays null when
            // no extra track has qualities.
            mLangCodeToLocalizationMap = null;
            if (!ArrayUtils.isEmpty(videoFull.localizations)) {
                for (Localization localization : videoFull.localizations) {
                    qualities = IviPlayerQualityConverter.fromContent(mContentSettingsController.getQualities(mPlayerSettings, localization.files, null, mediaFormats));
                    // A localization with no playable quality is left out of both the map and the
                    // SDK list, so it cannot be selected.
                    if (!ArrayUtils.isEmpty(qualities)) {
                        IviPlayerTimedText timedText;
                        if (mLangCodeToLocalizationMap == null) {
                            mLangCodeToLocalizationMap = new HashMap<>();
                        }
                        mLangCodeToLocalizationMap.put(localization.lang_short_name, localization);
                        // forced_subs_id is matched against subtitle ids, not language codes; no
                        // match, or no subtitles at all, gives a null timed text.
                        timedText = idToSubtitleTexMap != null ? idToSubtitleTexMap.get(localization.forced_subs_id) : null;
                        sdkLocalizationsCollection.add(new IviPlayerLocalization(localization.lang_short_name, localization.lang, localization.localization_title, qualities, timedText));
                    }
                }
            }
            if (!sdkLocalizationsCollection.isEmpty()) {
                mSdkLocalizations = sdkLocalizationsCollection.toArray(new IviPlayerLocalization[sdkLocalizationsCollection.size()]);
            } else {
                mSdkLocalizations = null;
            }
        }
    }

    IviPlayerLocalization[] getSdkLocalizations() {
        return mSdkLocalizations;
    }

    IviPlayerTimedText[] getSdkTimedTexts() {
        return mSdkTimedTexts;
    }

    /**
     * Returns the first item whose code equals the current language; a null current language or a
     * null item code matches at once. Example: items [ru, en] with current "en" give en; current
     * "de" matches nothing and falls back to ru, the first item. Returns null only when there are
     * no items.
     */
    public IviPlayerLocalization getCurrentSdkLocalization() {
        if (!ArrayUtils.isEmpty(mSdkLocalizations)) {
            final String langCode = mContentSettingsController.getCurrentLocalizationLang();
            for (IviPlayerLocalization localization : mSdkLocalizations) {
                if (langCode == null || localization.LangCode == null || langCode.equals(localization.LangCode)) {
                    return localization;
                }
            }
            return mSdkLocalizations[0];
        }

        return null;
    }

    /**
     * Null when the current quality has no SDK counterpart.
     */
    IviPlayerQuality getCurrentSdkQuality() {
        return IviPlayerQualityConverter.fromContent(mContentSettingsController.getCurrentQuality());
    }

    /**
     * Returns null when there are no subtitles, no current subtitle language, or no file in that
     * language.
     */
    IviPlayerTimedText getCurrentSdkTimedText() {
        if (!ArrayUtils.isEmpty(mSdkTimedTexts)) {
            final String lang = mContentSettingsController.getCurrentSubtitlesLang();

            if (!TextUtils.isEmpty(lang)) {
                for (IviPlayerTimedText timedText : mSdkTimedTexts) {
                    if (lang.equals(timedText.LangCode)) {
                        return timedText;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns true whenever it applies something. A null item or an empty code applies an empty
     * Localization. Otherwise the code is looked up among the extra tracks; because the main track
     * is not in the map, choosing it also applies an empty Localization. If no extra track
     * qualified, the map is null and the method returns false without changing anything, even for
     * the main track.
     */
    boolean setCurrentSdkLocalization(IviPlayerLocalization sdkLocalization) {
        if (sdkLocalization == null || TextUtils.isEmpty(sdkLocalization.LangCode)) {
            setLocalization(new Localization());
            return true;
        }

        if (mLangCodeToLocalizationMap != null) {
            Localization localization = mLangCodeToLocalizationMap.get(sdkLocalization.LangCode);
            if (localization != null) {
                setLocalization(localization);
                return true;
            } else {
                setLocalization(new Localization());
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false with no change for null, or for an SDK value that has no content counterpart.
     */
    boolean setCurrentSdkQuality(IviPlayerQuality sdkQuality) {
        final ContentQuality contentQuality = IviPlayerQualityConverter.fromSdk(sdkQuality);

        if (contentQuality != null) {
            setQuality(contentQuality);
            return true;
        }

        return false;
    }

    /**
     * A null item or a null code applies an empty SubtitlesFile and returns true. An unknown code,
     * or a video without subtitles, returns false with no change.
     */
    boolean setCurrentSdkTimedText(IviPlayerTimedText sdkTimedText) {
        if (sdkTimedText == null || sdkTimedText.LangCode == null) {
            setSubtitlesFile(new SubtitlesFile());
            return true;
        }

        final SubtitlesFile subtitlesFile = mLangCodeToSubtitleFileMap != null ? mLangCodeToSubtitleFileMap.get(sdkTimedText.LangCode) : null;
        if (subtitlesFile != null) {
            setSubtitlesFile(subtitlesFile);
            return true;
        }

        return false;
    }
}
