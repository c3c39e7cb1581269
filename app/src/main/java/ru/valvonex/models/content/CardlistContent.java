/*
 * A catalog list card that adds a watch time and release years to DownloadableContent and exposes
 * them through the overridden accessors. afterRead does no extra work after mapping.
 */
package ru.valvonex.models.content;

import ru.valvonex.mapping.CustomAfterRead;
import ru.valvonex.processor.Value;

public class CardlistContent extends DownloadableContent implements CustomAfterRead {

    private static final String WATCH_TIME = "watch_time";
    private static final String YEARS = "years";

    @Value(jsonKey = WATCH_TIME)
    public int watch_time;

    @Value(jsonKey = YEARS)
    public int[] years;

    @Override
    public int getWatchTime() {
        return watch_time;
    }

    @Override
    public void setWatchTime(int watchTime) {
        watch_time = watchTime;
    }

    @Override
    public void afterRead() {

    }

    @Override
    public int[] getYears() {
        return years;
    }

    public CardlistContent() {
    }

    /**
     * Builds an in-memory card with id 15 and title "test", leaving every other field at its
     * default.
     */
    public static CardlistContent mock() {
        CardlistContent content = new CardlistContent();
        content.id = 15;
        content.title = "test";
        return content;
    }
}
