package com.talnemex.libmediaplayercommon.base.player;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A stream that the video library's player plays (IVI_PLAYER streams): the source with the keys
 * and ids that player needs, and the activity and layout it is shown in. Its playback through
 * the library comes with the library player.
 */
public class IviStreamSource extends StreamSource {
    private final int appVersion;
    private final String key;
    private final String k1;
    private final String k2;
    private final String session;
    private final int contentId;
    private final int trailerId;
    private final String vodType;
    private Activity activity;
    private ViewGroup layout;

    public IviStreamSource(String uri, int seekPositionMs, String language, String id, int appVersion,
                           String key, String k1, String k2, String session, int contentId,
                           int trailerId, String vodType) {
        super(uri, seekPositionMs, language, id);
        this.appVersion = appVersion;
        this.key = key;
        this.k1 = k1;
        this.k2 = k2;
        this.session = session;
        this.contentId = contentId;
        this.trailerId = trailerId;
        this.vodType = vodType;
    }

    public void setActivityAndLayout(Activity activity, ViewGroup layout) {
        this.activity = activity;
        this.layout = layout;
    }
}
