/*
 * Describes one piece of extra material for a content item, such as a trailer, with its files held
 * as Storyboard entries. findTrailerWithQuality picks a file by its content format, and equality
 * depends on the id plus the files.
 */
package ru.valvonex.models.content;

import java.util.Arrays;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.DurationUtils;

public final class AdditionalDataInfo extends BaseValue {

    public static final String TYPE_TRAILER = "trailer";
    public static final String TYPE_EDITORS_CHOICE = "editors_choice";

    private static final String PREVIEW = "preview";
    private static final String TITLE = "title";
    private static final String ADDITIONAL_DATA_ID = "additional_data_id";
    private static final String DURATION = "duration";
    private static final String FILES = "files";
    private static final String IS_PAID = "is_paid";
    private static final String DATA_TYPE = "data_type";

    @Value(jsonKey = PREVIEW)
    public String preview;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = ADDITIONAL_DATA_ID)
    public int additional_data_id;

    @Value(jsonKey = DURATION)
    public String duration;

    @Value(jsonKey = FILES)
    public Storyboard[] files;

    @Value(jsonKey = IS_PAID)
    public boolean is_paid;

    @Value(jsonKey = DATA_TYPE)
    public String data_type;

    public AdditionalDataInfo() {
    }

    /**
     * Converts the duration string through DurationUtils; the format it accepts is defined there.
     */
    public long getDurationInSeconds() {
        return DurationUtils.getDurationInSeconds(duration);
    }

    /**
     * Returns the first Storyboard whose content_format equals contentQuality. It returns null
     * when files is null, when nothing matches, or when contentQuality is null.
     */
    public Storyboard findTrailerWithQuality(String contentQuality) {
        if (files != null) {
            for (Storyboard storyboard : files) {

                if (storyboard.content_format != null && storyboard.content_format.equals(contentQuality)) {
                    return storyboard;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdditionalDataInfo info = (AdditionalDataInfo) o;

        // Two infos are equal only if the ids match and the files arrays match element by element
        // through Arrays.equals.
        if (additional_data_id != info.additional_data_id) return false;
        if (!Arrays.equals(files, info.files)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only files, which keeps hashCode consistent with equals, because equal objects
        // always have equal files arrays.
        return Arrays.hashCode(files);
    }
}
