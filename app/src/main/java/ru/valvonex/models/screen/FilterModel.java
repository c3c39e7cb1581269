/*
 * Holds four arrays of checkable filter item states and a category number, and changes the items
 * in place. getFilters maps a FilterType to one array, and setFilterChecked toggles items through
 * it. clear, setFilterLoading and clearDynamicFilter each walk all four arrays and reset a
 * different set of flags.
 */
package ru.valvonex.models.screen;

import ru.valvonex.models.filter.FilterType;
import ru.valvonex.models.screen.state.CheckableFilterItemState;
import ru.valvonex.processor.Value;

public class FilterModel {

    @Value
    public int сategory;

    @Value
    public CheckableFilterItemState[] genresFilters;
    @Value
    public CheckableFilterItemState[] countriesFilters;
    @Value
    public CheckableFilterItemState[] yearsFilters;
    @Value
    public CheckableFilterItemState[] additionalFilters;

    /**
     * Leaves every array null, so none of the mutating methods may run until all four arrays are
     * set.
     */
    @SuppressWarnings("UnusedDeclaration") // Used by reflection
    public FilterModel() {
    }

    public FilterModel(final int сategory,
                       final CheckableFilterItemState[] genresFilters,
                       final CheckableFilterItemState[] countriesFilters,
                       final CheckableFilterItemState[] yearsFilters,
                       final CheckableFilterItemState[] additionalFilters) {

        this.сategory = сategory;
        this.genresFilters = genresFilters;
        this.countriesFilters = countriesFilters;
        this.yearsFilters = yearsFilters;
        this.additionalFilters = additionalFilters;
    }

    /**
     * Any FilterType other than GENRES, COUNTRIES and YEARS falls through to additionalFilters; a
     * null selectedFilter throws NullPointerException at the switch.
     */
    public CheckableFilterItemState[] getFilters(final FilterType selectedFilter) {
        switch (selectedFilter) {
            case GENRES:
                return genresFilters;

            case COUNTRIES:
                return countriesFilters;

            case YEARS:
                return yearsFilters;

            default:
                return additionalFilters;
        }
    }

    public void setFilterChecked(final FilterType selectedFilter, final int position) {
        // Years act as a single choice: all years are unchecked first, then the toggle below turns
        // the picked one on. Example: with year 2 checked, picking 4 leaves only 4 checked;
        // picking 2 again unchecks all and then toggles 2 back on.
        if (FilterType.YEARS == selectedFilter) {
            for (CheckableFilterItemState year : yearsFilters) {
                year.checked = false;
            }
        }
        CheckableFilterItemState[] filters = getFilters(selectedFilter);
        // position must lie inside the chosen array, or an ArrayIndexOutOfBoundsException is
        // thrown; for the other types each item toggles on its own, so several can be checked at
        // once.
        filters[position].checked = !filters[position].checked;
    }

    /**
     * Sets every item to unchecked, enabled and not loading, then checks the first year, so
     * yearsFilters needs at least one item.
     */
    public void clear() {
        clearStates(genresFilters);
        clearStates(countriesFilters);
        clearStates(yearsFilters);
        clearStates(additionalFilters);

        // noinspection ConstantConditions
        yearsFilters[0].checked = true;
    }

    private static void clearStates(final CheckableFilterItemState[] filters) {
        for (CheckableFilterItemState item : filters) {
            item.checked = false;
            item.enabled = true;
            item.loading = false;
        }
    }

    /**
     * Changes only the loading flag in all four arrays; checked and enabled stay as they are.
     */
    public void setFilterLoading(final boolean loading) {
        setFilterLoading(genresFilters, loading);
        setFilterLoading(countriesFilters, loading);
        setFilterLoading(yearsFilters, loading);
        setFilterLoading(additionalFilters, loading);
    }

    private static void setFilterLoading(final CheckableFilterItemState[] filters, final boolean loading) {
        for (CheckableFilterItemState item : filters) {
            item.loading = loading;
        }
    }

    /**
     * Sets enabled back to true on every item and leaves checked and loading untouched.
     */
    public void clearDynamicFilter() {
        clearDynamicFilter(genresFilters);
        clearDynamicFilter(countriesFilters);
        clearDynamicFilter(yearsFilters);
        clearDynamicFilter(additionalFilters);
    }

    private static void clearDynamicFilter(final CheckableFilterItemState[] filters) {
        for (CheckableFilterItemState item : filters) {
            item.enabled = true;
        }
    }
}
