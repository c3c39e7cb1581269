/*
 * Holds the state of one content as plain mutable fields, each filled by its own setter with no
 * checks and no synchronization. Only the media files, the downloaded, paused and error flags, the
 * download progress, the last error type, the URL and the key can be read back here. The remaining
 * fields are write-only in this class. Arrays and the episode list are kept as the references the
 * caller passes, so caller and holder share them. The caller decides which thread fills and reads
 * an instance.
 */
package ru.valvonex.sdk.download.model;

import java.util.List;

import ru.valvonex.sdk.IviPlayerQuality;

/**
 * A downloaded content (or one on its way) as the host sees it: its catalogue entry, with the
 * content's data, its files and the state of its download. Its key names it in the catalogue.
 */
public class DownloadedFileInfo {
    private String mTitle;
    private String mCompilationTitle;
    private int mLastPlayedSec;
    private int mDuration;
    /**
     * The file arrays are stored as passed, not copied, and stay null until their setter runs.
     */
    private DownloadedLocalizationFile[] mLocalizationFiles;
    private DownloadedSubtitlesFile[] mSubtitlesFiles;
    private DownloadedMediaFile[] mMediaFiles;
    private DownloadedProperty[] mProperties;
    /**
     * These three flags are set independently, so nothing here stops a content from being
     * downloaded, paused and in error at once; callers must keep them consistent.
     */
    private boolean mDownloaded;
    private boolean mPaused;
    private boolean mError;
    private long mUserId;
    private boolean mVerimatrixUser;
    private boolean mExpired;
    private long mFinishTime;
    private long mFirstPlayTime;
    private long mBytes;
    private boolean mOnSdCard;
    /**
     * Stored as given, with no range check and no link to the downloaded flag.
     */
    private int mDownloadProgress;
    /**
     * Null until a setter stores a type; nothing in this class clears it after a later success.
     */
    private IviDownloadErrorType mLastExceptionType;
    /**
     * Kept apart from mContentId; each has its own setter, and neither is derived from the other.
     */
    private int mId;
    /**
     * A further title field beside mTitle and mCompilationTitle, set on its own.
     */
    private String mTitleString;
    private String mDescription;
    private boolean mVideo;
    private float mIviRating10;
    private float mKpRating;
    private float mImdbRating;
    private int mYear;
    private int mKind;
    private int mCountry;
    private int[] mGenres;
    private int[] mCategories;
    private int mRestrict;
    private String mPosterOriginal;
    private String mThumbOriginal;
    private int mCompilation;
    private int mSeason;
    private int mEpisode;
    private int mLastEpisode;
    /**
     * Kept apart from mDuration; setting one does not update the other.
     */
    private int mDurationMinutes;
    private long mDownloadStartTime;
    private long mDownloadResumeTime;
    private long mDownloadDurationTime;
    private IviPlayerQuality mQuality;
    private String mUrl;
    /**
     * Each episode is another instance of this class, so a content can hold its episodes as a
     * tree; the list is stored, not copied.
     */
    private List<DownloadedFileInfo> mEpisodes;
    private String mRestrictText;
    private int mContentId;
    /**
     * Null until setKey runs; nothing here checks that keys are unique.
     */
    private String mKey;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setCompilationTitle(String compilationTitle) {
        mCompilationTitle = compilationTitle;
    }

    public void setLastPlayedSec(int lastPlayedSec) {
        mLastPlayedSec = lastPlayedSec;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setLocalizationFiles(DownloadedLocalizationFile[] localizationFiles) {
        mLocalizationFiles = localizationFiles;
    }

    public void setSubtitlesFiles(DownloadedSubtitlesFile[] subtitlesFiles) {
        mSubtitlesFiles = subtitlesFiles;
    }

    /**
     * Returns the stored array itself, so a change to one of its elements is seen by every holder
     * of the array.
     */
    public DownloadedMediaFile[] getMediaFiles() {
        return mMediaFiles;
    }

    public void setMediaFiles(DownloadedMediaFile[] mediaFiles) {
        mMediaFiles = mediaFiles;
    }

    public void setProperties(DownloadedProperty[] properties) {
        mProperties = properties;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public boolean isError() {
        return mError;
    }

    public void setError(boolean error) {
        mError = error;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public void setVerimatrixUser(boolean verimatrixUser) {
        mVerimatrixUser = verimatrixUser;
    }

    public void setExpired(boolean expired) {
        mExpired = expired;
    }

    public void setFinishTime(long finishTime) {
        mFinishTime = finishTime;
    }

    public void setFirstPlayTime(long firstPlayTime) {
        mFirstPlayTime = firstPlayTime;
    }

    public void setBytes(long bytes) {
        mBytes = bytes;
    }

    public void setOnSdCard(boolean onSdCard) {
        mOnSdCard = onSdCard;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    public IviDownloadErrorType getLastExceptionType() {
        return mLastExceptionType;
    }

    public void setLastExceptionType(IviDownloadErrorType lastExceptionType) {
        mLastExceptionType = lastExceptionType;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setTitleString(String titleString) {
        mTitleString = titleString;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setVideo(boolean video) {
        mVideo = video;
    }

    public void setIviRating10(float iviRating10) {
        mIviRating10 = iviRating10;
    }

    public void setKpRating(float kpRating) {
        mKpRating = kpRating;
    }

    public void setImdbRating(float imdbRating) {
        mImdbRating = imdbRating;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public void setKind(int kind) {
        mKind = kind;
    }

    public void setCountry(int country) {
        mCountry = country;
    }

    public void setGenres(int[] genres) {
        mGenres = genres;
    }

    public void setCategories(int[] categories) {
        mCategories = categories;
    }

    public void setRestrict(int restrict) {
        mRestrict = restrict;
    }

    public void setPosterOriginal(String posterOriginal) {
        mPosterOriginal = posterOriginal;
    }

    public void setThumbOriginal(String thumbOriginal) {
        mThumbOriginal = thumbOriginal;
    }

    public void setCompilation(int compilation) {
        mCompilation = compilation;
    }

    public void setSeason(int season) {
        mSeason = season;
    }

    public void setEpisode(int episode) {
        mEpisode = episode;
    }

    public void setLastEpisode(int lastEpisode) {
        mLastEpisode = lastEpisode;
    }

    public void setDurationMinutes(int durationMinutes) {
        mDurationMinutes = durationMinutes;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        mDownloadStartTime = downloadStartTime;
    }

    public void setDownloadResumeTime(long downloadResumeTime) {
        mDownloadResumeTime = downloadResumeTime;
    }

    public void setDownloadDurationTime(long downloadDurationTime) {
        mDownloadDurationTime = downloadDurationTime;
    }

    public void setQuality(IviPlayerQuality quality) {
        mQuality = quality;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * A null list is stored as it is, and the caller's later changes to the list show through
     * here.
     */
    public void setEpisodes(List<DownloadedFileInfo> episodes) {
        mEpisodes = episodes;
    }

    public void setRestrictText(String restrictText) {
        mRestrictText = restrictText;
    }

    public void setContentId(int contentId) {
        mContentId = contentId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }
}
