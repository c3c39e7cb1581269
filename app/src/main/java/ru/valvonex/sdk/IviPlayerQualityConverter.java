/*
 * Translates quality values both ways between the SDK enum and the content model enum, one value
 * at a time or as arrays. Two tables keyed by enum ordinal hold the pairs and are inverses of each
 * other. Two pairs differ in name: SDK NORMAL is content HIGH, and SDK HIGH is content SUPER_HIGH.
 * Any value without a table entry converts to null.
 */
package ru.valvonex.sdk;

import android.util.SparseArray;

import java.util.Collection;
import java.util.LinkedHashSet;

import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.utils.ArrayUtils;

final class IviPlayerQualityConverter {

    /**
     * Keyed by ordinal, so a constant added to IviPlayerQuality without a put here converts to
     * null and is dropped by the array overloads.
     */
    private static final SparseArray<ContentQuality> SDK_TO_CONTENT_MAP = new SparseArray<ContentQuality>() {
        {
            put(IviPlayerQuality.AUTO.ordinal(), ContentQuality.AUTO);

            put(IviPlayerQuality.LOW.ordinal(), ContentQuality.LOW);
            put(IviPlayerQuality.NORMAL.ordinal(), ContentQuality.HIGH);
            put(IviPlayerQuality.HIGH.ordinal(), ContentQuality.SUPER_HIGH);

            put(IviPlayerQuality.HD720.ordinal(), ContentQuality.HD_720);
            put(IviPlayerQuality.HD1080.ordinal(), ContentQuality.HD_1080);
            put(IviPlayerQuality.UHD4K.ordinal(), ContentQuality.ULTRA_HD_4K);
        }
    };

    /**
     * Must stay the exact inverse of the table above, so that converting a value one way and back
     * returns the value it started from.
     */
    private static final SparseArray<IviPlayerQuality> CONTENT_TO_SDK_MAP = new SparseArray<IviPlayerQuality>() {
        {
            put(ContentQuality.AUTO.ordinal(), IviPlayerQuality.AUTO);

            put(ContentQuality.LOW.ordinal(), IviPlayerQuality.LOW);
            put(ContentQuality.HIGH.ordinal(), IviPlayerQuality.NORMAL);
            put(ContentQuality.SUPER_HIGH.ordinal(), IviPlayerQuality.HIGH);

            put(ContentQuality.HD_720.ordinal(), IviPlayerQuality.HD720);
            put(ContentQuality.HD_1080.ordinal(), IviPlayerQuality.HD1080);
            put(ContentQuality.ULTRA_HD_4K.ordinal(), IviPlayerQuality.UHD4K);
        }
    };

    static ContentQuality fromSdk(IviPlayerQuality sdk) {
        return sdk != null ? SDK_TO_CONTENT_MAP.get(sdk.ordinal()) : null;
    }

    /**
     * Nulls and unmapped values are skipped, and the LinkedHashSet drops repeats while keeping the
     * order in which values were first seen. Null input, empty input, or nothing mapped all give
     * null rather than an empty array.
     */
    static ContentQuality[] fromSdk(IviPlayerQuality... sdk) {
        if (!ArrayUtils.isEmpty(sdk)) {
            final Collection<ContentQuality> contentMediaQualityList = new LinkedHashSet<>(sdk.length);
            for (IviPlayerQuality quality : sdk) {
                final ContentQuality contentMediaQuality = quality != null ? SDK_TO_CONTENT_MAP.get(quality.ordinal()) : null;
                if (contentMediaQuality != null) {
                    contentMediaQualityList.add(contentMediaQuality);
                }
            }
            if (!contentMediaQualityList.isEmpty()) {
                return contentMediaQualityList.toArray(new ContentQuality[contentMediaQualityList.size()]);
            }

            return null;
        }

        return null;
    }

    static IviPlayerQuality fromContent(ContentQuality content) {
        return content != null ? CONTENT_TO_SDK_MAP.get(content.ordinal()) : null;
    }

    /**
     * Example: (HIGH, null, HIGH, AUTO) gives [NORMAL, AUTO]. The flow controller treats a null
     * result as a track with no playable quality.
     */
    static IviPlayerQuality[] fromContent(ContentQuality... content) {
        if (!ArrayUtils.isEmpty(content)) {
            final Collection<IviPlayerQuality> sdkList = new LinkedHashSet<>(content.length);
            for (ContentQuality contentMediaQuality : content) {
                final IviPlayerQuality sdkQuality = contentMediaQuality != null ? CONTENT_TO_SDK_MAP.get(contentMediaQuality.ordinal()) : null;
                if (sdkQuality != null) {
                    sdkList.add(sdkQuality);
                }
            }
            if (!sdkList.isEmpty()) {
                return sdkList.toArray(new IviPlayerQuality[sdkList.size()]);
            }

            return null;
        }

        return null;
    }
}
