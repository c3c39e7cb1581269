package com.talnemex.libmediaplayercommon.base.player;

/**
 * The DVB tuner, for devices that receive broadcast channels through one. A phone has no tuner,
 * so none is available here and playback always goes through the media player.
 */
public final class DvbManager {
    private static final DvbManager INSTANCE = new DvbManager();

    public interface DvbCallback {
        void onDvbStartPlay();

        void onDvbSignalLost();
    }

    private DvbCallback callback;

    private DvbManager() {
    }

    public static DvbManager getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isSignalLost() {
        return true;
    }

    /** Whether the tuner receives the channel at this position. */
    public boolean hasContent(int position) {
        return false;
    }

    public void connect(DvbCallback callback) {
        this.callback = callback;
    }

    public void disconnect() {
        callback = null;
    }

    public void startPlay(int position) {
        if (callback != null) callback.onDvbSignalLost();
    }

    public void stopPlay() {
    }
}
