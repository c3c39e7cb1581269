package ru.valvonex.player.adapter.factory;

import ru.valvonex.player.adapter.MediaAdapter;

/** Chooses the player of a format, and may wrap the adapter made for it. */
public interface PreferredPlayerProvider {
    /** @return the player, or null for no preference */
    PreferredPlayer getPreferredPlayer();

    MediaAdapter wrapMediaAdapter(MediaAdapter adapter);
}
