package ru.valvonex.player.adapter;

import android.view.SurfaceView;

import ru.valvonex.player.adapter.adaptermodel.PlayerContentData;

/** A player of one stream (a file of a content) that reports to the listeners it is given. */
public interface MediaAdapter extends MediaPlayerProxy {
    boolean isRemote();

    void setOnStartPreparingListener(OnStartPreparingListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnEventErrorListener(OnEventErrorListener listener);

    void setBufferingListener(BufferingListener listener);

    void setPlaybackListener(PlaybackListener listener);

    void setSeekListener(SeekListener listener);

    void setOnVideoSizeUpdateListener(OnVideoSizeUpdateListener listener);

    void setSurfaceView(SurfaceView surfaceView);

    /** Opens the stream of the content data; playback starts at the position once prepared. */
    void init(PlayerContentData playerContentData, int seekInitialPosition);

    void startBuffering();

    void start();

    void start(int seekPosition);

    void pause();

    void seekTo(int seekPosition);

    void stop();

    void destroy();

    int getVideoWidth();

    int getVideoHeight();
}
