package com.talnemex.libmediaplayercommon.base.player;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/** The surface of a SurfaceView. */
public class SurfaceAdapter extends SurfaceAdapterAbstract {
    private final SurfaceView view;

    private SurfaceAdapter(SurfaceView view) {
        this.view = view;
    }

    /** Wraps the view's surface; callback hears of its creation, changes and destruction. */
    public static SurfaceAdapter init(SurfaceView view, SurfaceHolder.Callback callback) {
        view.getHolder().addCallback(callback);
        return new SurfaceAdapter(view);
    }

    @Override
    public SurfaceHolder getHolder() {
        return view.getHolder();
    }

    @Override
    public void setToPlayer(TalneMexMediaPlayer player) {
        player.setDisplay(view.getHolder());
    }

    /** Hiding the view destroys its surface; showing it again creates a new one. */
    @Override
    public void recreateSurface(Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            view.setVisibility(View.GONE);
            view.post(() -> view.setVisibility(View.VISIBLE));
        });
    }
}
