package com.talnemex.libmediaplayercommon.base.player;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.valvonex.sdk.IviPlayer;
import ru.valvonex.sdk.IviPlayerFactory;
import ru.valvonex.sdk.IviPlayerListener;
import ru.valvonex.sdk.IviSdk;

/**
 * A stream that the video library's player plays (IVI_PLAYER streams): the source with the keys
 * and ids that player needs, and the activity and layout it is shown in.
 */
public class IviStreamSource extends StreamSource {
    /** The start of the uri of a downloaded stream: the rest is its key in the library's offline catalogue. */
    public static final String OFFLINE = "offline:";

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

    /**
     * Plays the stream with the library's player, in the layout: the library is set up (once per
     * process), the player is made there and started with the stream's app version, keys, session
     * and ids, or a downloaded stream from the library's offline catalogue; its events go to the
     * listener.
     */
    public IviPlayer start(IviPlayerListener listener) {
        IviSdk.init(activity.getApplicationContext());
        IviPlayer player = IviPlayerFactory.getPlayer(activity, (FrameLayout) layout, listener);
        if (getUri().startsWith(OFFLINE)) {
            player.startOffline(getUri().substring(OFFLINE.length()));
        } else {
            player.start(appVersion, key, k1, k2, session, contentId, trailerId);
        }
        return player;
    }
}
