/*
 * Holds, in final fields, everything a player session starts from. That covers versions and
 * subsite ids, the content and the video to play, a start position, a collection of videos with
 * its title, an offline file, and flags for splash, advertising and introduction. The constructor
 * checks only that content is present and keeps every other argument as given, nulls included.
 * Getters hand the stored values back, except getVideoForPlay, which falls back on the content.
 */
package ru.valvonex.player.model;

import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.content.GrootContentContext;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.utils.Assert;

public class InitData {
    private final int mBaseAppVersion;
    private final int mCastAppVersion;
    private final int mCastSubsiteId;
    private final int mActualAppVersion;
    private final int mActualSubsite;
    private final IContent mContent;
    /**
     * May be null; it is read only through getVideoForPlay, which supplies the fallback.
     */
    private final Video mVideoForPlay;
    private final int mStartTime;
    private final boolean mContinueWatch;
    private final GrootContentContext mGrootContentContext;
    private final int mTrailerId;
    private final Video[] mCollectionVideos;
    private final String mCollectionTitle;
    private final OfflineFile mOfflineFile;
    private final boolean mIsShowSplash;
    private final boolean mIsShowAdv;
    private final boolean mIsIntroduction;

    public InitData(int baseAppVersion,
                    int castAppVersion,
                    int castSubsiteId,
                    int actualAppVersion,
                    int actualSubsite,
                    IContent content,
                    Video videoForPlay,
                    int startTime,
                    boolean continueWatch,
                    GrootContentContext grootContentContext,
                    int trailerId,
                    Video[] collectionVideos,
                    String collectionTitle,
                    OfflineFile offlineFile,
                    boolean isShowSplash,
                    boolean isShowAdv,
                    boolean isIntroduction) {
        // Content is checked before anything is stored because getVideoForPlay builds its fallback
        // Video from it; no other reference argument is checked.
        Assert.assertNotNull(content);
        mBaseAppVersion = baseAppVersion;
        mCastAppVersion = castAppVersion;
        mCastSubsiteId = castSubsiteId;
        mActualAppVersion = actualAppVersion;
        mActualSubsite = actualSubsite;
        mContent = content;
        mVideoForPlay = videoForPlay;
        mStartTime = startTime;
        mContinueWatch = continueWatch;
        mGrootContentContext = grootContentContext;
        mTrailerId = trailerId;
        // The array reference is stored, not copied, so later changes the caller makes to it show
        // up through getCollectionVideos.
        mCollectionVideos = collectionVideos;
        mCollectionTitle = collectionTitle;
        mOfflineFile = offlineFile;
        mIsShowSplash = isShowSplash;
        mIsShowAdv = isShowAdv;
        mIsIntroduction = isIntroduction;
    }

    public int getBaseAppVersion() {
        return mBaseAppVersion;
    }

    public int getActualAppVersion() {
        return mActualAppVersion;
    }

    public int getActualSubsite() {
        return mActualSubsite;
    }

    public int getCastAppVersion() {
        return mCastAppVersion;
    }

    public int getCastSubsiteId() {
        return mCastSubsiteId;
    }

    public IContent getContent() {
        return mContent;
    }

    /**
     * Returns the video passed in or, when that was null, a new Video built from the content. The
     * fallback is created on every call, so two calls then return different instances.
     */
    public Video getVideoForPlay() {
        return mVideoForPlay == null ? new Video(mContent) : mVideoForPlay;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public boolean isContinueWatch() {
        return mContinueWatch;
    }

    public int getTrailerId() {
        return mTrailerId;
    }

    public Video[] getCollectionVideos() {
        return mCollectionVideos;
    }

    public String getCollectionTitle() {
        return mCollectionTitle;
    }

    public GrootContentContext getGrootContentContext() {
        return mGrootContentContext;
    }

    public OfflineFile getOfflineFile() {
        return mOfflineFile;
    }

    public boolean isShowSplash() {
        return mIsShowSplash;
    }

    public boolean isShowAdv() {
        return mIsShowAdv;
    }

    public boolean isIntroduction() {
        return mIsIntroduction;
    }
}
