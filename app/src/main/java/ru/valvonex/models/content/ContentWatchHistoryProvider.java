package ru.valvonex.models.content;

/** Content that knows when and how long it was watched. */
public interface ContentWatchHistoryProvider {
    int getWatchTime();

    long getWatchDate();

    int getWatchPercent();

    int getDiscountSeconds();
}
