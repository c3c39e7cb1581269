/*
 * Holds the filter lists, the chosen country, genre and year, a content count and a subscription
 * flag.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class FilterTabsState extends ScreenState {

    @Value
    public FiltersListState[] filterModels;
    @Value
    public String country;
    @Value
    public String genre;
    @Value
    public String year;
    @Value
    public int contentCount;
    @Value
    public boolean isSubscribe;

    public FilterTabsState() {
    }

    /**
     * models is varargs, so a call with no lists stores an empty array rather than null; the array
     * is kept as passed.
     */
    public FilterTabsState(int contentCount, String country, String genre, String year,
                           boolean isSubscribe, FiltersListState... models) {
        this.contentCount = contentCount;
        this.filterModels = models;
        this.country = country;
        this.genre = genre;
        this.year = year;
        this.isSubscribe = isSubscribe;
    }
}
