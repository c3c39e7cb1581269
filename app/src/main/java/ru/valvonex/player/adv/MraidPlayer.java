package ru.valvonex.player.adv;

import ru.valvonex.models.adv.Adv;

/** The host's player of HTML (MRAID) ads, which the library hands the ad's page to. */
public interface MraidPlayer {
    /** Hears the HTML ad's events. */
    interface MraidListener {
        void onLoaded();

        void onFinish(boolean completed);

        void onFailedToReceiveAd(String reason);

        void onFailedToCheckAdvUrl();

        void onResponseError(String responseCode);

        void onPause();

        void onResume();

        void onJsError();

        void onPlayerError(String reason);
    }

    void openMraid(Adv adv, MraidListener listener, String orderId, String campaignId);

    void close();

    long getCurrentPosition();

    long getDuration();
}
