/*
 * Collects one playback problem report as a fluent builder over four parts: a common error block
 * with severity and scope, playback context such as content id, watch id, url and timings, error
 * details such as code, domain, failing url, network status and bandwidth, and an adapter name.
 * Callers start from createPlaybackProblems or the constructor, chain setters that each write into
 * one part and return the same report, then read the parts back through the four part getters. The
 * nested types expose only getters publicly; their setters are private, so outside code fills a
 * report only through these chained calls. Setters may be called in any order and repeated, and
 * the last value wins.
 */
package ru.valvonex.player.model;

import androidx.annotation.NonNull;

public final class PlaybackProblems {
    private ErrorCommon mErrorCommon;
    private PlaybackInfo mPlaybackInfo;
    private ErrorDetails mErrorDetails;
    private Details mDetails;

    /**
     * All four parts are created eagerly, so the part getters never return null and no setter has
     * to create its target. An untouched report reads Severity.NONE, Scope.NONE, Type.ERROR and
     * NetworkStatus.NONE, zero for numbers, false for flags and null for every string.
     */
    public PlaybackProblems() {
        mErrorCommon = new ErrorCommon();
        mPlaybackInfo = new PlaybackInfo();
        mErrorDetails = new ErrorDetails();
        mDetails = new Details();
    }

    /**
     * Lets a chain start in one expression. For example, after
     * createPlaybackProblems().setSeverity(ErrorCommon.Severity.CRITICAL_ERROR).setContentId(42),
     * getErrorCommon().getSeverity() gives CRITICAL_ERROR, getPlaybackInfo().getContentId() gives
     * 42, and every other field keeps its default.
     */
    @NonNull
    public static PlaybackProblems createPlaybackProblems() {
        return new PlaybackProblems();
    }

    /**
     * Writes into ErrorDetails, not ErrorCommon; setCommonMessage is the counterpart for the
     * common block, and the two messages are stored independently.
     */
    @NonNull
    public PlaybackProblems setDetailsMessage(String detailsMessage) {
        mErrorDetails.setMessage(detailsMessage);
        return this;
    }

    /**
     * The detail code is kept apart from the common code set by setCommonCode; each lives in its
     * own part.
     */
    @NonNull
    public PlaybackProblems setDetailsCode(String detailsCode) {
        mErrorDetails.setCode(detailsCode);
        return this;
    }

    @NonNull
    public PlaybackProblems setUrlError(String urlError) {
        mErrorDetails.setUrlError(urlError);
        return this;
    }

    @NonNull
    public PlaybackProblems setNetworkStatus(ErrorDetails.NetworkStatus networkStatus) {
        mErrorDetails.setNetworkStatus(networkStatus);
        return this;
    }

    /**
     * Stored as given, with no unit or range enforced. Zero is also what a report that never set
     * it reads, so zero cannot tell an unset value from a measured zero.
     */
    @NonNull
    public PlaybackProblems setBandwidth(long bandwidth) {
        mErrorDetails.setBandwidth(bandwidth);
        return this;
    }

    @NonNull
    public PlaybackProblems setDomain(String domain) {
        mErrorDetails.setDomain(domain);
        return this;
    }

    /**
     * The only setter that feeds Details, which holds nothing but the adapter name.
     */
    @NonNull
    public PlaybackProblems setAdapterName(String adapterName) {
        mDetails.setAdapterName(adapterName);
        return this;
    }

    /**
     * Severity is marked non-null here, while setScope, setType and setNetworkStatus carry no such
     * annotation and would store a null over their NONE or ERROR defaults.
     */
    @NonNull
    public PlaybackProblems setSeverity(@NonNull ErrorCommon.Severity severity) {
        mErrorCommon.setSeverity(severity);
        return this;
    }

    @NonNull
    public PlaybackProblems setCommonCode(String commonCode) {
        mErrorCommon.setCode(commonCode);
        return this;
    }

    @NonNull
    public PlaybackProblems setScope(ErrorCommon.Scope scope) {
        mErrorCommon.setScope(scope);
        return this;
    }

    @NonNull
    public PlaybackProblems setCommonMessage(String commonMessage) {
        mErrorCommon.setMessage(commonMessage);
        return this;
    }

    /**
     * Type defaults to ERROR, so a report meant as a metric must call this with METRIC explicitly.
     */
    @NonNull
    public PlaybackProblems setType(PlaybackInfo.Type type) {
        mPlaybackInfo.setType(type);
        return this;
    }

    /**
     * The content id is a primitive, so an unset id reads 0 rather than null.
     */
    @NonNull
    public PlaybackProblems setContentId(int contentId) {
        mPlaybackInfo.setContentId(contentId);
        return this;
    }

    @NonNull
    public PlaybackProblems setLangShortName(String lang) {
        mPlaybackInfo.setLangShortName(lang);
        return this;
    }

    @NonNull
    public PlaybackProblems setWatchId(String watchId) {
        mPlaybackInfo.setWatchId(watchId);
        return this;
    }

    /**
     * Kept as a raw long beside the watch id; the two have independent setters, so nothing ties a
     * date to a given id.
     */
    @NonNull
    public PlaybackProblems setWatchIdDate(long watchIdDate) {
        mPlaybackInfo.setWatchIdDate(watchIdDate);
        return this;
    }

    @NonNull
    public PlaybackProblems setUrl(String url) {
        mPlaybackInfo.setUrl(url);
        return this;
    }

    @NonNull
    public PlaybackProblems setContentFormat(String contentFormat) {
        mPlaybackInfo.setContentFormat(contentFormat);
        return this;
    }

    @NonNull
    public PlaybackProblems setSecondChance(boolean isSecondChance) {
        mPlaybackInfo.setSecondChance(isSecondChance);
        return this;
    }

    /**
     * contentTime and timeFromStart are separate longs with no unit fixed in this class; each is
     * returned unchanged by its matching getter.
     */
    @NonNull
    public PlaybackProblems setContentTime(long contentTime) {
        mPlaybackInfo.setContentTime(contentTime);
        return this;
    }

    @NonNull
    public PlaybackProblems setTimeFromStart(long timeFromStart) {
        mPlaybackInfo.setTimeFromStart(timeFromStart);
        return this;
    }

    @NonNull
    public PlaybackProblems setOfflinePlayback(boolean isOfflinePlayback) {
        mPlaybackInfo.setOfflinePlayback(isOfflinePlayback);
        return this;
    }

    @NonNull
    public PlaybackProblems setExternalPlayback(boolean isExternalPlayback) {
        mPlaybackInfo.setExternalPlayback(isExternalPlayback);
        return this;
    }

    /**
     * Returns the live part, not a copy, so setters called on this report later are visible
     * through a reference obtained earlier.
     */
    public Details getDetails() {
        return mDetails;
    }

    public ErrorDetails getErrorDetails() {
        return mErrorDetails;
    }

    public PlaybackInfo getPlaybackInfo() {
        return mPlaybackInfo;
    }

    public ErrorCommon getErrorCommon() {
        return mErrorCommon;
    }

    /**
     * Classifies the problem; both enums start at NONE, which is what a report carries until
     * setSeverity or setScope is called.
     */
    public static class ErrorCommon {
        public enum Severity {NONE, NON_CRITICAL_ERROR, CRITICAL_ERROR, FATAL_ERROR}

        public enum Scope {NONE, LIGHT, PLAYBACK, NATIVE, DRM}

        private Severity mSeverity = Severity.NONE;
        private Scope mScope = Scope.NONE;
        private String mMessage;
        private String mCode;

        public String getCode() {
            return mCode;
        }

        public Severity getSeverity() {
            return mSeverity;
        }

        public Scope getScope() {
            return mScope;
        }

        public String getMessage() {
            return mMessage;
        }

        /**
         * Private, yet callable from PlaybackProblems because Java lets an enclosing class reach
         * the private members of its nested classes.
         */
        private void setSeverity(@NonNull Severity severity) {
            mSeverity = severity;
        }

        private void setCode(String code) {
            mCode = code;
        }

        private void setScope(Scope scope) {
            mScope = scope;
        }

        private void setMessage(String message) {
            mMessage = message;
        }
    }

    /**
     * Describes the playback when the problem occurred. Its private setters return this, but
     * PlaybackProblems ignores those results and returns itself instead.
     */
    public static class PlaybackInfo {
        public enum Type {ERROR, METRIC}

        private Type mType = Type.ERROR;
        private int mContentId;
        private String mLangShortName;
        private String mWatchId;
        private long mWatchIdDate;
        private String mUrl;
        private String mContentFormat;
        private boolean mSecondChance;
        private long mContentTime;
        private long mTimeFromStart;
        private boolean mOfflinePlayback;
        private boolean mExternalPlayback;

        public Type getType() {
            return mType;
        }

        private PlaybackInfo setType(Type type) {
            mType = type;
            return this;
        }

        public int getContentId() {
            return mContentId;
        }

        private PlaybackInfo setContentId(int contentId) {
            mContentId = contentId;
            return this;
        }

        public String getLangShortName() {
            return mLangShortName;
        }

        private PlaybackInfo setLangShortName(String langShortName) {
            mLangShortName = langShortName;
            return this;
        }

        public String getWatchId() {
            return mWatchId;
        }

        private PlaybackInfo setWatchId(String watchId) {
            mWatchId = watchId;
            return this;
        }

        public long getWatchIdDate() {
            return mWatchIdDate;
        }

        private PlaybackInfo setWatchIdDate(long watchIdDate) {
            mWatchIdDate = watchIdDate;
            return this;
        }

        public String getUrl() {
            return mUrl;
        }

        private PlaybackInfo setUrl(String url) {
            mUrl = url;
            return this;
        }

        public String getContentFormat() {
            return mContentFormat;
        }

        private PlaybackInfo setContentFormat(String contentFormat) {
            mContentFormat = contentFormat;
            return this;
        }

        public boolean isSecondChance() {
            return mSecondChance;
        }

        private PlaybackInfo setSecondChance(boolean secondChance) {
            mSecondChance = secondChance;
            return this;
        }

        public long getContentTime() {
            return mContentTime;
        }

        private PlaybackInfo setContentTime(long contentTime) {
            mContentTime = contentTime;
            return this;
        }

        public long getTimeFromStart() {
            return mTimeFromStart;
        }

        private PlaybackInfo setTimeFromStart(long timeFromStart) {
            mTimeFromStart = timeFromStart;
            return this;
        }

        public boolean isOfflinePlayback() {
            return mOfflinePlayback;
        }

        private PlaybackInfo setOfflinePlayback(boolean offlinePlayback) {
            mOfflinePlayback = offlinePlayback;
            return this;
        }

        public boolean isExternalPlayback() {
            return mExternalPlayback;
        }

        private PlaybackInfo setExternalPlayback(boolean externalPlayback) {
            mExternalPlayback = externalPlayback;
            return this;
        }
    }

    /**
     * Lower-level detail of the failure. Network status defaults to NONE, which is distinct from
     * CONNECTED and DISCONNECTED, so a report without a status reads neither connection state.
     */
    public static class ErrorDetails {

        public enum NetworkStatus {CONNECTED, DISCONNECTED, NONE}

        private NetworkStatus mNetworkStatus = NetworkStatus.NONE;

        private String mMessage;
        private String mDomain;
        private String mCode;
        private String mStackTrace;
        private String mUrlError;
        private long mBandwidth;

        private ErrorDetails setMessage(String message) {
            mMessage = message;
            return this;
        }

        private ErrorDetails setDomain(String domain) {
            mDomain = domain;
            return this;
        }

        private ErrorDetails setCode(String code) {
            mCode = code;
            return this;
        }

        private ErrorDetails setStackTrace(String stackTrace) {
            mStackTrace = stackTrace;
            return this;
        }

        private ErrorDetails setUrlError(String urlError) {
            mUrlError = urlError;
            return this;
        }

        private ErrorDetails setNetworkStatus(NetworkStatus networkStatus) {
            mNetworkStatus = networkStatus;
            return this;
        }

        private ErrorDetails setBandwidth(long bandwidth) {
            mBandwidth = bandwidth;
            return this;
        }

        public String getMessage() {
            return mMessage;
        }

        public String getDomain() {
            return mDomain;
        }

        public String getCode() {
            return mCode;
        }

        public String getStackTrace() {
            return mStackTrace;
        }

        public String getUrlError() {
            return mUrlError;
        }

        public NetworkStatus getNetworkStatus() {
            return mNetworkStatus;
        }

        public long getBandwidth() {
            return mBandwidth;
        }
    }

    public static class Details {
        private String mAdapterName;

        public String getAdapterName() {
            return mAdapterName;
        }

        private void setAdapterName(String adapterName) {
            mAdapterName = adapterName;
        }
    }
}
