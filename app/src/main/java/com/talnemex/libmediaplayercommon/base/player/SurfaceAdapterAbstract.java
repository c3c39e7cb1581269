package com.talnemex.libmediaplayercommon.base.player;

import android.app.Activity;
import android.view.SurfaceHolder;

/** The surface a player draws on. */
public abstract class SurfaceAdapterAbstract {

    public abstract SurfaceHolder getHolder();

    /** Makes the player draw on this surface. */
    public abstract void setToPlayer(TalneMexMediaPlayer player);

    /** Has the system create the surface anew. */
    public abstract void recreateSurface(Activity activity);
}
