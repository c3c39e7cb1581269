package ru.valvonex.player.cast;

import android.view.View;

/** The host's connection to remote (cast) devices, and the listeners of its devices' events. */
public interface RemoteDeviceController {
    boolean hasConnection();

    boolean hasConnectedDevice();

    RemoteDevice getConnectedDevice();

    void addOnDeviceEventsListener(OnDeviceEventsListener listener);

    void removeOnDeviceEventsListener(OnDeviceEventsListener listener);

    void setOnCastButtonClickListener(View.OnClickListener listener);

    /** Hears the devices come and go, connect and disconnect. */
    interface OnDeviceEventsListener {
        void onDeviceAvailable();

        void onDeviceUnavailable();

        void onDeviceConnected(RemoteDevice device);

        void onDeviceConnectedError();

        void onDeviceDisconnected();
    }
}
