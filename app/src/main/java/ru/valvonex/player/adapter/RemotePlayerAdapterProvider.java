package ru.valvonex.player.adapter;

import android.content.Context;

import ru.valvonex.player.cast.RemoteDevice;

/** Gives the adapter that plays on a remote (cast) device. */
public interface RemotePlayerAdapterProvider {
    MediaAdapter getAdapter(Context context, RemoteDevice device);
}
