package ru.valvonex.player.statistics;

import androidx.core.util.Pair;

import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.adv.AdvBlockType;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.tools.EventBus;
import ru.valvonex.utils.ArrayUtils;

/**
 * The statistics of one ad as it plays: its pixels go to the statistics layer (as pixel audits,
 * 6129) at its start (impressions), at each quarter of its duration and at its end, each once,
 * and its click pixels when it is clicked.
 */
public class AdvStatistics {
    private final int mNextAdvRequestDelay;
    private boolean mStartSent;
    private int mQuartersSent;

    public AdvStatistics(int nextAdvRequestDelay) {
        mNextAdvRequestDelay = nextAdvRequestDelay;
    }

    public synchronized void sendAdvStart(AdvBlockType type, Adv adv) {
        if (!mStartSent) {
            mStartSent = true;
            send("adv_start", adv.px_audit);
        }
    }

    /** A tick of the ad at position of duration (seconds): each quarter reached sends its pixels. */
    public synchronized void tick(VideoFull videoFull, int videoId, AdvBlockType type, Adv adv, int position, int duration,
                                  boolean hasOriginalDurationAndPosition) {
        if (duration <= 0) {
            return;
        }
        sendAdvStart(type, adv);
        sendQuartersUpTo(Math.min(3, position * 4 / duration), adv);
    }

    public synchronized void onVideoCompletion(AdvBlockType type, Adv adv) {
        sendQuartersUpTo(3, adv);
        if (mQuartersSent < 4) {
            mQuartersSent = 4;
            send("adv_100", adv.px_audits_100);
        }
    }

    public void onVideoClose(Adv adv) {
    }

    public void sendAdvClicked(int videoId, AdvBlockType type, Adv adv) {
        send("adv_click", adv.px_click);
    }

    public void sendAdvSkip(AdvBlockType type) {
    }

    public void sendAdvPaused(Adv adv) {
    }

    public void sendAdvResumed(Adv adv) {
    }

    /** Sends the pixels of each quarter after the last one sent, up to quarters (at most 3). */
    private void sendQuartersUpTo(int quarters, Adv adv) {
        while (mQuartersSent < quarters) {
            mQuartersSent++;
            send("adv_" + mQuartersSent * 25, mQuartersSent == 1 ? adv.px_audits_25 : mQuartersSent == 2 ? adv.px_audits_50 : adv.px_audits_75);
        }
    }

    private static void send(String title, String[] pixels) {
        final EventBus bus = EventBus.getInst();
        if (!ArrayUtils.isEmpty(pixels) && bus != null) {
            bus.sendModelMessage(6129, new Pair<>(title, pixels));
        }
    }
}
