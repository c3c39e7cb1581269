package ru.valvonex.sdk;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.valvonex.player.adapter.RemotePlayerAdapterProvider;
import ru.valvonex.player.cast.RemoteDeviceController;

public class AdvIviPlaybackFlowController extends IviPlayerPlaybackFlowController {
    /**
     * Package-private, so only ru.valvonex.sdk code can construct it; the nullable provider and plugin
     * go to the base unchanged.
     */
    AdvIviPlaybackFlowController(final String     dialogId,
                                 final Context    context,
                                 @Nullable final RemotePlayerAdapterProvider adapterProvider,
                                 @Nullable final RemoteDeviceController plugin,
                                 final int contentType) {
        super(dialogId, context, adapterProvider, plugin, contentType);
    }

    @Override
    protected boolean isNeedToShowAdvs() {
        // Always true without consulting the base class, so this controller shows ads regardless
        // of content type or other state.
        return true;
    }
}
