/*
 * Holds one downloaded localization's credits start, forced-subtitle id, language names, title and
 * media files; each setter stores its value as given, with no checks.
 */
package ru.valvonex.sdk.download.model;

/** A localization (a language version) of a downloaded content, with its files. */
public class DownloadedLocalizationFile {
    private int mCreditsBeginTime;
    private int mForcedSubsId;
    private String mLang;
    private String mLangShortName;
    private String mLocalizationTitle;
    private DownloadedMediaFile[] mMediaFiles;

    public void setCreditsBeginTime(int creditsBeginTime) {
        mCreditsBeginTime = creditsBeginTime;
    }

    public void setForcedSubsId(int forcedSubsId) {
        mForcedSubsId = forcedSubsId;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public void setLangShortName(String langShortName) {
        mLangShortName = langShortName;
    }

    public void setLocalizationTitle(String localizationTitle) {
        mLocalizationTitle = localizationTitle;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to its elements show through
     * here; null is accepted.
     */
    public void setMediaFiles(DownloadedMediaFile[] mediaFiles) {
        mMediaFiles = mediaFiles;
    }
}
