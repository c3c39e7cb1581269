package ru.valvonex.player.statistics.tns;

import android.net.Uri;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.content.PixelAudit;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.statistics.TnsVideoStatistics;
import ru.valvonex.tools.EventBus;

/**
 * The audience measurement of a content's playback: its "tns" pixels go to the statistics layer
 * (as pixel audits, 6129) once the video is watched and then on each beat of its timer, with the
 * position that plays.
 */
public class TnsVideoStatisticsImpl implements TnsVideoStatistics {
    private static final String TNS_TITLE = "tns";

    private final IAdvDatabase.Factory mDatabaseFactory;
    private final PixelAudit[] mPixelAudits;
    private volatile int mStartVideoPosition;
    private volatile int mPositionSec = -1;
    private volatile boolean mWatched;

    public TnsVideoStatisticsImpl(IAdvDatabase.Factory databaseFactory, PixelAudit[] pixelAudits, int startVideoPosition) {
        mDatabaseFactory = databaseFactory;
        mPixelAudits = pixelAudits;
        mStartVideoPosition = startVideoPosition;
    }

    public void setStartVideoPosition(int startVideoPosition) {
        mStartVideoPosition = startVideoPosition;
    }

    @Override
    public void sendVideoWatched(RpcContext rpcContext, int videoId, boolean isRemote, int elapsedSec, int positionSec, String contentFormat) {
        if (!mWatched) {
            mWatched = true;
            send(positionSec);
        }
    }

    @Override
    public void tick(int positionSec) {
        mPositionSec = positionSec;
    }

    /** A beat of the timer: the pixels go out with the position, once the video is watched. */
    void onTimer() {
        if (mWatched) {
            send(mPositionSec < 0 ? mStartVideoPosition : mPositionSec);
        }
    }

    private void send(int positionSec) {
        final List<String> pixels = new ArrayList<>();
        if (mPixelAudits != null) {
            for (PixelAudit audit : mPixelAudits) {
                if (TNS_TITLE.equals(audit.title) && audit.link != null && !audit.link.isEmpty()) {
                    pixels.add(Uri.parse(audit.link).buildUpon().appendQueryParameter("position", String.valueOf(positionSec)).build().toString());
                }
            }
        }
        final EventBus bus = EventBus.getInst();
        if (!pixels.isEmpty() && bus != null) {
            bus.sendModelMessage(6129, new Pair<>(TNS_TITLE, pixels.toArray(new String[0])));
        }
    }
}
