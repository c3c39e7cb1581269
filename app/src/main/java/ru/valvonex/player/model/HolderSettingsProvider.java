/*
 * Supplies the player's settings through the VideoPlayerBack.SettingsProvider interface, using
 * values fixed at construction. Every getter returns the reference it was given, except the paid
 * qualities, which the constructor derives once from two quality arrays. Nothing is reassigned
 * afterwards, so the same answers hold for the object's whole life.
 */
package ru.valvonex.player.model;

import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.content.GrootContentContext;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.player.flow.VideoPlayerBack;
import ru.valvonex.utils.ArrayUtils;

public class HolderSettingsProvider implements VideoPlayerBack.SettingsProvider {
    private final int mAppVersion;
    private final VersionInfo mVersionInfo;
    private final Localization[] mLocalizations;
    private final SubtitlesFile[] mSubtitlesFiles;
    /**
     * Qualities offered as given; mPaidQualities below holds the rest of allQualities.
     */
    private final ContentQuality[] mQualities;
    private final ContentQuality[] mPaidQualities;
    private final IContent mContent;
    private final GrootContentContext mGrootContentContext;

    public HolderSettingsProvider(int appVersion,
                                  VersionInfo versionInfo,
                                  Localization[] localizations,
                                  SubtitlesFile[] subtitlesFiles,
                                  ContentQuality[] qualities,
                                  ContentQuality[] allQualities,
                                  IContent content,
                                  GrootContentContext grootContentContext) {
        mAppVersion = appVersion;
        mVersionInfo = versionInfo;
        mLocalizations = localizations;
        mSubtitlesFiles = subtitlesFiles;
        mQualities = qualities;
        // Paid qualities are the entries of allQualities that ArrayUtils.containsInstance does not
        // find in qualities. For example, if allQualities holds SD, HD and FHD and qualities holds
        // only SD, the result holds HD and FHD. This is computed once here, and getPaidQualities
        // returns the stored result without recomputing it.
        mPaidQualities = ArrayUtils.filter(allQualities,
                quality -> !ArrayUtils.containsInstance(qualities, quality));
        mContent = content;
        mGrootContentContext = grootContentContext;
    }

    @Override
    public int getAppVersion() {
        return mAppVersion;
    }

    @Override
    public VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    @Override
    public Localization[] getLocalizations() {
        return mLocalizations;
    }

    @Override
    public SubtitlesFile[] getSubtitlesFiles() {
        return mSubtitlesFiles;
    }

    @Override
    public ContentQuality[] getQualities() {
        return mQualities;
    }

    @Override
    public ContentQuality[] getPaidQualities() {
        return mPaidQualities;
    }

    @Override
    public IContent getContent() {
        return mContent;
    }

    @Override
    public GrootContentContext getContentContext() {
        return mGrootContentContext;
    }
}
