/*
 * Extends Video with watch history: the watch percent and an ISO-8601 watch date string, both read
 * through @Value. The date is turned into a long timestamp only when asked for, through
 * JacksonJsoner. The discount is fixed at zero for every instance.
 */
package ru.valvonex.models.content;

import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.processor.Value;

public class LastWatchedVideo extends Video implements ContentWatchHistoryProvider {

    private static final String WATCH_PERCENT = "watch_percent";
    private static final String WATCH_DATE = "watch_date";

    @Value(jsonKey = WATCH_PERCENT)
    public int watch_percent;

    @Value(jsonKey = WATCH_DATE)
    public String watch_date;

    @Override
    public int getWatchTime() {
        // Returns the inherited watch_time field; this class adds no value of its own for it.
        return watch_time;
    }

    @Override
    public long getWatchDate() {
        // Parses the stored date string on every call instead of caching the result.
        return JacksonJsoner.tryParseIso8601Timestamp(watch_date);
    }

    @Override
    public int getWatchPercent() {
        return watch_percent;
    }

    @Override
    public int getDiscountSeconds() {
        // Always 0, whatever discount the parent type would report.
        return 0;
    }
}
