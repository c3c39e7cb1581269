/*
 * Adds a watch date to a user list entry. The date string is parsed as ISO 8601 on each
 * getWatchDate call, and the discount is always 0 seconds.
 */
package ru.valvonex.models.content;

import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.processor.Value;

public class WatchHistoryContent extends UserlistContent implements ContentWatchHistoryProvider{

    private static final String WATCH_DATE = "watch_date";

    @Value(jsonKey = WATCH_DATE)
    public String watch_date;

    @Override
    public int getWatchTime() {
        return watch_time;
    }

    @Override
    public long getWatchDate() {
        return JacksonJsoner.tryParseIso8601Timestamp(watch_date);
    }

    @Override
    public int getDiscountSeconds() {
        return 0;
    }
}
