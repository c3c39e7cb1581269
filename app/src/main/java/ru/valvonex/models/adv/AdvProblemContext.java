/*
 * Collects one ad problem report. The four-argument constructor sets the app version, ad URL,
 * error type and description, and the chained setters then add the order, ad video, creative,
 * watch, content and subsite ids.
 */
package ru.valvonex.models.adv;

import ru.valvonex.models.BaseValue;

/** An ad's problem: its kind, description and the ad, content and watch it happened in. */
public class AdvProblemContext extends BaseValue {
    /** The kinds of ad problems. */
    public enum AdvErrorType {
        VAST_LOAD_ERROR,
        VAST_BLOCK_RECEIVE_ERROR,
        VIDEO_NOFILES,
        MRAID_PLAY_ERROR,
        PLAYER_ERROR,
        ADV_COUNT_LIMIT,
        CONNECTED_MRAID_SKIP,
        SKIP_WHEN_CAST_AND_REDIRECT_LINK_IVI
    }

    /** Hears an ad's problems. */
    public interface AdvErrorListener {
        /**
         * Listeners receive the type, description, URL and ids as separate arguments rather than
         * an AdvProblemContext.
         */
        void onAdvError(AdvErrorType type, String description, String advUrl, int orderId, int advVideoId, String creativeId);
    }

    public int appVersion;
    public String advUrl;
    public AdvErrorType errorType;
    public String description;
    public int orderId;
    public int advVideoId;
    public String creativeId;
    public String watchId;
    public int contentId;
    public int subsiteId;

    /**
     * Leaves every field at its default: null references and zero ids.
     */
    public AdvProblemContext() {
    }

    public AdvProblemContext(int appVersion, String advUrl, AdvErrorType errorType, String description) {
        this.appVersion = appVersion;
        this.advUrl = advUrl;
        this.errorType = errorType;
        this.description = description;
    }

    /**
     * Each setter returns this so calls chain, for example new AdvProblemContext(v, url,
     * PLAYER_ERROR, d).setOrderId(5).setContentId(12); an id that is never set stays 0 and a
     * string stays null.
     */
    public AdvProblemContext setOrderId(int orderId) {
        this.orderId = orderId;
        return this;
    }

    public AdvProblemContext setAdvVideoId(int advVideoId) {
        this.advVideoId = advVideoId;
        return this;
    }

    public AdvProblemContext setCreativeId(String creativeId) {
        this.creativeId = creativeId;
        return this;
    }

    public AdvProblemContext setWatchId(String watchId) {
        this.watchId = watchId;
        return this;
    }

    public AdvProblemContext setContentId(int contentId) {
        this.contentId = contentId;
        return this;
    }

    public AdvProblemContext setSubsiteId(int subsiteId) {
        this.subsiteId = subsiteId;
        return this;
    }
}
