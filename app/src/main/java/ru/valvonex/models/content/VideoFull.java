/*
 * Describes the playback details of one video: media files by quality, per-localization file sets,
 * subtitles, a storyboard, extras such as watermark, midroll and pixel audit data, and the
 * watch-out threshold. Most fields are bound through @Value keys.
 * content_formats_require_subscription is instead read and written by hand as a list of format
 * names, through both the JSON path and the serializable path. The chooser methods pick a file,
 * localization or quality from a 1-based localization id, where 0 selects the top-level files. It
 * can also be rebuilt from a saved OfflineFile, sharing that file's arrays.
 */
package ru.valvonex.models.content;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.CustomSerializable;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.mapping.SerializableReader;
import ru.valvonex.mapping.SerializableWriter;
import ru.valvonex.mapping.ValueReader;
import ru.valvonex.mapping.ValueWriter;
import ru.valvonex.models.BaseValue;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentFormat;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public final class VideoFull extends BaseValue implements CustomJsonable, CustomSerializable {

    private static final String WATCHID = "watchid";

    private static final String TITLE = "title";

    private static final String COMPILATION = "compilation";

    private static final String SHARING_DISABLE = "sharing_disabled";

    private static final String GENRY_IDS = "genry_ids";

    private static final String CATEGORY_IDS = "category_ids";

    private static final String MIDROLL = "midroll";

    private static final String TNS_ID = "tns_id";

    private static final String COPYRIGHT_OVERLAY = "copyright_overlay";

    private static final String PERCENT_TO_MARK = "percent_to_mark";

    public static final int UNDEFINED_CREDITS_BEGIN_TIME = 0;

    private static final String CREDITS_BEGIN_TIME = "credits_begin_time";

    private static final String MAX_PAUSEROLLS = "max_pauserolls";

    private static final String COMPILATION_ID = "compilation_id";

    private static final String ALLOW_DOWNLOAD = "allow_download";

    @Value(jsonKey = WATCHID)
    public String watchid = null;

    @Value(jsonKey = TITLE)
    public String title = null;

    @Value(jsonKey = COMPILATION)
    public String compilation = null;

    @Value(jsonKey = SHARING_DISABLE)
    public boolean sharing_disabled = false;

    @Value(jsonKey = GENRY_IDS)
    public int[] genry_ids = null;

    @Value(jsonKey = CATEGORY_IDS)
    public int[] category_ids = null;

    @Value(jsonKey = MIDROLL)
    public int[] midroll = null;

    @Value(jsonKey = TNS_ID)
    public String tns_id = null;

    @Value(jsonKey = COPYRIGHT_OVERLAY)
    public String copyright_overlay = null;

    @Value(jsonKey = PERCENT_TO_MARK)
    public float percent_to_mark = 0f;

    @Value(jsonKey = CREDITS_BEGIN_TIME)
    public int credits_begin_time = UNDEFINED_CREDITS_BEGIN_TIME;

    @Value(jsonKey = MAX_PAUSEROLLS)
    public int max_pauserolls = -1;

    @Value(jsonKey = COMPILATION_ID)
    public int compilation_id;

    @Value(jsonKey = "duration")
    public int duration = 0;

    @Value(jsonKey = "files")
    public MediaFile[] files = null;

    @Value(jsonKey = "watermark")
    public Watermark[] watermark = null;

    @Value(jsonKey = "pixelaudit")
    public PixelAudit[] pixelAudits = null;

    public MediaFormat[] content_formats_require_subscription = null;

    @Value(jsonKey = ALLOW_DOWNLOAD)
    public boolean allow_download;

    @Value(jsonKey = "storyboard")
    public Storyboard storyboard;

    /**
     * LOCALIZATIONS and the other keys used here are compile-time constants declared further down,
     * which Java allows in annotations before their declaration.
     */
    @Value(jsonKey = LOCALIZATIONS)
    public Localization[] localizations;

    @Value(jsonKey = SUBTITLES)
    public SubtitlesFile[] subtitles;

    @Value(jsonKey = LANG)
    public String lang;
    @Value(jsonKey = LANG_SHORT_NAME)
    public String lang_short_name;
    @Value(jsonKey = LOCALIZATION_TITLE)
    public String localization_title;

    private static final String CONTENT_FORMATS_REQUIRE_SUBSCRIPTION = "content_formats_require_subscription";

    private static final String DURATION = "duration";
    private static final String FILES = "files";

    private static final String WATERMARK = "watermark";
    private static final String PIXELAUDIT = "pixelaudit";
    private static final String STORYBOARD = "storyboard";
    private static final String LOCALIZATIONS = "localizations";
    private static final String LANG = "lang";
    private static final String LANG_SHORT_NAME = "lang_short_name";
    private static final String LOCALIZATION_TITLE = "localization_title";
    private static final String SUBTITLES = "subtitles";


    public VideoFull() {
    }

    /**
     * Copies only the playback fields kept offline. The arrays are shared with the offline file by
     * reference, and every other field keeps its default.
     */
    public VideoFull(OfflineFile offlineFile) {
        title = offlineFile.title;
        duration = offlineFile.duration;
        localizations = offlineFile.localizations;
        subtitles = offlineFile.subtitles;
        files = offlineFile.files;
        lang = offlineFile.lang;
        lang_short_name = offlineFile.langShort;
        localization_title = offlineFile.localization_title;
    }

    @Override
    public void read(JsonableReader source) throws IOException {
        // Resets first, so a missing or empty name array leaves the field null rather than holding
        // a stale value. Empty names and names whose format is not a MediaFormat are dropped. The
        // HashSet removes duplicates, so the array order does not follow the input, and if no name
        // survives the field stays null.
        content_formats_require_subscription = null;
        final String[] formatsNames = source.readStringArray(CONTENT_FORMATS_REQUIRE_SUBSCRIPTION);
        if (!ArrayUtils.isEmpty(formatsNames)) {
            final Collection<MediaFormat> formats = new HashSet<>();
            for (String name : formatsNames) {
                if (!TextUtils.isEmpty(name)) {
                    final ContentFormat cf = ContentFormat.fromName(name);
                    if (cf instanceof MediaFormat) {
                        formats.add((MediaFormat) cf);
                    }
                }
            }
            if (!formats.isEmpty()) content_formats_require_subscription = formats.toArray(new MediaFormat[formats.size()]);
        }
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {
        // A JSONException from the shared writer is rethrown, while any other exception is printed
        // and swallowed.
        try {
            writeContentFormatsRequireSubscription(jw);
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void read(SerializableReader source) throws IOException {
        readContentFormatsRequireSubscription(source);
    }

    @Override
    public void write(SerializableWriter out) {
        // Every exception is printed and swallowed here, so a failed write does not reach the
        // caller.
        try {
            writeContentFormatsRequireSubscription(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same conversion as the JSON read above, but it takes any ValueReader; the serializable read
     * uses it.
     */
    private void readContentFormatsRequireSubscription(ValueReader source) throws IOException {
        content_formats_require_subscription = null;
        final String[] formatsNames = source.readStringArray(CONTENT_FORMATS_REQUIRE_SUBSCRIPTION);
        if (!ArrayUtils.isEmpty(formatsNames)) {
            final Collection<MediaFormat> formats = new HashSet<>();
            for (String name : formatsNames) {
                if (!TextUtils.isEmpty(name)) {
                    final ContentFormat cf = ContentFormat.fromName(name);
                    if (cf instanceof MediaFormat) {
                        formats.add((MediaFormat) cf);
                    }
                }
            }
            if (!formats.isEmpty()) content_formats_require_subscription = formats.toArray(new MediaFormat[formats.size()]);
        }
    }

    private void writeContentFormatsRequireSubscription(ValueWriter out) throws Exception {
        // Writes each format's Name under the key, the inverse of the reads. Null or empty formats
        // write nothing, and the reads then leave the field null.
        if (!ArrayUtils.isEmpty(content_formats_require_subscription)) {
            final String[] formatsNames = new String[content_formats_require_subscription.length];
            for (int i = 0; i < content_formats_require_subscription.length; i++) {
                formatsNames[i] = content_formats_require_subscription[i].Name;
            }
            out.writeStringArray(CONTENT_FORMATS_REQUIRE_SUBSCRIPTION, formatsNames);
        }
    }

    public boolean isWatchedOutMark(int seconds) {
        // Truncates the watched share to a whole percent before comparing: 2700 of 3000 seconds
        // gives 90, which passes a percent_to_mark of 90. With duration 0, positive seconds give
        // Infinity, which casts to Integer.MAX_VALUE and passes, while 0 seconds give NaN, which
        // casts to 0.
        return (int) ((float) seconds / (float) duration * 100f) >= percent_to_mark;
    }

    public MediaFile chooseFile(int localizationId, int qualityId) {
        // Localization id 0 selects the top-level files. Id k above 0 selects localizations[k -
        // 1].files when that index exists, so with three localizations id 2 uses localizations[1]
        // and id 5 falls back to files.
        Assert.assertTrue(localizationId >= 0);
        Assert.assertTrue(qualityId >= 0);
        final MediaFile[] availableFiles = (ArrayUtils.notEmpty(localizations) && (localizationId > 0) && ArrayUtils.inRange(localizations, localizationId - 1))
                ? localizations[localizationId - 1].files
                : files;
        // The chosen array is asserted not to be deep-empty before searching.
        Assert.assertFalse(ArrayUtils.isDeepEmpty(availableFiles));

        final MediaFile result;
        final MediaFile foundFile = ArrayUtils.getFirstNotNullDown(availableFiles, qualityId);
        if (foundFile == null) {
            // nothing found from the requested quality down, fall back to the first available file
            result = ArrayUtils.getFirstNotNull(availableFiles);
        } else {
            result = foundFile;
        }
        return result;
    }

    public Localization chooseLocalization(int localizationId) {
        Assert.assertTrue(localizationId >= 0);
        // Returns null for id 0 or for an index past the array, using the same 1-based mapping as
        // chooseFile.
        return (localizationId > 0) && ArrayUtils.inRange(localizations, localizationId - 1)
                ? localizations[localizationId - 1]
                : null;
    }

    public ContentQuality chooseQuality(int localizationId, int qualityId) {
        Assert.assertTrue(localizationId >= 0);
        final MediaFile mediaFile = chooseFile(localizationId, qualityId);
        // A null file gives a null quality. Otherwise the file's format is cast to MediaFormat, so
        // it must be one.
        if (mediaFile == null) {
            return null;
        }
        return ((MediaFormat) mediaFile.getContentFormat()).Quality;
    }

    public int getTotalFilesCount() {
        // Counts top-level files plus each localization's files: three files and localizations
        // holding 2 and 4 give 9.
        int total = ArrayUtils.getLength(files);
        if (localizations != null) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < localizations.length; i++) {
                total += ArrayUtils.getLength(localizations[i].files);
            }
        }
        return total;
    }
}
