package ru.valvonex.player.flow;

/** Hears phone calls, during which playback stops. */
public interface PhoneCallStateListener {
    void onPhoneCallStarted();

    void onPhoneCallFinished();
}
