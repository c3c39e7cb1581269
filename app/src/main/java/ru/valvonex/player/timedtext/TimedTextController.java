/*
 * Loads cues on a single background thread and swaps them in as a whole list through a volatile
 * field. A tick therefore sees either the previous list or the complete new one. Start clears the
 * shown text at once, and a load whose file is no longer current is dropped. Destroy clears the
 * file and cues and stops the loader. The last text shown is kept under the lock, so repeated
 * ticks inside the same cue reach the listener once.
 */
package ru.valvonex.player.timedtext;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.logging.L;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.player.adapter.MediaAdapterController;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.tools.Ticker;

/**
 * Shows the subtitles of a file (SubRip or WebVTT, from its address or its local copy): on each
 * tick of playback the text of the cue at the position goes to the listener when it changes (an
 * empty text when no cue shows).
 */
public class TimedTextController implements Ticker.OnTickListener {
    /** Hears the subtitle text that shows from a time on. */
    public interface OnTimedTextListener {
        void onTimedText(long timeMs, CharSequence text);
    }

    /**
     * Matches a timing anywhere in a line: an optional hours part, a comma or dot before the
     * milliseconds, groups 1 to 4 for the start and 5 to 8 for the end. Example: 00:01:02,500 -->
     * 00:01:04.000 gives start 62500 and end 64000.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})");

    private static final class Cue {
        final long startMs;
        final long endMs;
        final String text;

        Cue(long startMs, long endMs, String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.text = text;
        }
    }

    private final Context mContext;
    private final MediaAdapterController mMediaAdapterController;
    private final OnTimedTextListener mListener;
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor(new NamedThreadFactory("timed text loader"));
    /**
     * Replaced as a whole list and never changed in place, so a tick can iterate it without a
     * lock.
     */
    private volatile List<Cue> mCues = Collections.emptyList();
    private volatile SubtitlesFile mFile;
    /**
     * Last text given to the listener; read and written only under this object's lock.
     */
    private String mShownText = "";

    public TimedTextController(Context context, MediaAdapterController mediaAdapterController, OnTimedTextListener listener) {
        mContext = context;
        mMediaAdapterController = mediaAdapterController;
        mListener = listener;
    }

    /** Loads the file's cues (none for no file or an empty one); the old ones stop showing. */
    public void start(SubtitlesFile file) {
        mFile = file;
        mCues = Collections.emptyList();
        // Clears the previous file's text at once, before the new cues have loaded.
        show(mMediaAdapterController.getCurrentPosition(), "");
        if (file == null || (TextUtils.isEmpty(file.url) && TextUtils.isEmpty(file.localPath))) {
            return;
        }
        mLoader.execute(() -> {
            // A local copy is preferred to the address; the address first passes through the
            // develop options' URL replacement.
            try (InputStream in = !TextUtils.isEmpty(file.localPath) ? new FileInputStream(file.localPath)
                    : new URL(GeneralConstants.DevelopOptions.applyUrlReplacement(file.url)).openStream()) {
                final List<Cue> cues = parse(in);
                // A later start or destroy changes the current file, so cues from a stale load are
                // discarded.
                if (mFile == file) {
                    mCues = cues;
                }
            } catch (IOException e) {
                // A failed load leaves the list empty, so no subtitles show for this file.
                L.e(e);
            }
        });
    }

    @Override
    public void onTick(boolean isPreparing, int positionDelta, boolean startBuffering, boolean endBuffering, int positionMs) {
        // Negative positions are ignored and the shown text stays as it was.
        if (positionMs < 0) {
            return;
        }
        String text = "";
        // The first cue covering the position wins, with the start inclusive and the end
        // exclusive. With a cue from 62500 to 64000 ms, position 64000 shows nothing unless
        // another cue covers it.
        for (Cue cue : mCues) {
            if (cue.startMs <= positionMs && positionMs < cue.endMs) {
                text = cue.text;
                break;
            }
        }
        show(positionMs, text);
    }

    public void destroy() {
        mFile = null;
        mCues = Collections.emptyList();
        mLoader.shutdownNow();
    }

    private void show(long positionMs, String text) {
        synchronized (this) {
            // Comparing and storing under the lock keeps two threads from both reporting the same
            // change, while the listener is still called outside the lock.
            if (text.equals(mShownText)) {
                return;
            }
            mShownText = text;
        }
        if (mListener != null) {
            mListener.onTimedText(positionMs, text);
        }
    }

    private static List<Cue> parse(InputStream in) throws IOException {
        final List<Cue> cues = new ArrayList<>();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        long startMs = -1;
        long endMs = -1;
        final StringBuilder text = new StringBuilder();
        // Reads to the end of the stream; the final null line runs the closing branch once more so
        // the last cue is kept, then leaves the loop.
        for (String line = reader.readLine(); ; line = reader.readLine()) {
            final Matcher timing = line == null ? null : TIMING.matcher(line);
            // A blank line, a timing line or the end closes the cue being built. A cue is kept
            // only with a start and some text, so header lines and cue numbers, which come while
            // no start is set, are skipped.
            if (line == null || line.trim().isEmpty() || timing.find()) {
                if (startMs >= 0 && text.length() > 0) {
                    cues.add(new Cue(startMs, endMs, text.toString()));
                }
                startMs = -1;
                text.setLength(0);
                if (line == null) {
                    break;
                }
                // find(0) resets the matcher and searches from the line's start, so the groups
                // read below belong to this line's timing; on a blank line the start stays -1.
                if (timing != null && timing.find(0)) {
                    startMs = millis(timing, 1);
                    endMs = millis(timing, 5);
                }
            } else if (startMs >= 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                // Lines of one cue are trimmed and joined with newlines.
                text.append(line.trim());
            }
        }
        return cues;
    }

    private static long millis(Matcher m, int group) {
        // A missing hours group counts as zero. Example: 1:02:03.004 gives ((1*60+2)*60+3)*1000+4
        // = 3723004.
        final long hours = m.group(group) == null ? 0 : Long.parseLong(m.group(group));
        return ((hours * 60 + Long.parseLong(m.group(group + 1))) * 60 + Long.parseLong(m.group(group + 2))) * 1000
                + Long.parseLong(m.group(group + 3));
    }
}
