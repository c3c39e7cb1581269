package ru.valvonex.player.adapter.factory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ru.valvonex.models.format.ContentFormat;
import ru.valvonex.models.format.ContentFormatBased;

/** Formats in order of preference: the earlier a format's class, the more it is preferred. */
public class ContentFormatPriority {
    private final List<Class<? extends ContentFormat>> mFormats;
    private final Comparator<ContentFormatBased> mComparator;

    @SafeVarargs
    public ContentFormatPriority(Class<? extends ContentFormat>... formats) {
        mFormats = Arrays.asList(formats);
        mComparator = (left, right) -> Integer.compare(rank(left), rank(right));
    }

    public boolean contains(Class<? extends ContentFormat> format) {
        return mFormats.contains(format);
    }

    /** Orders by preference; formats not listed come last. */
    public Comparator<ContentFormatBased> getComparator() {
        return mComparator;
    }

    private int rank(ContentFormatBased based) {
        final ContentFormat format = based == null ? null : based.getContentFormat();
        final int index = format == null ? -1 : mFormats.indexOf(format.getClass());
        return index < 0 ? Integer.MAX_VALUE : index;
    }
}
