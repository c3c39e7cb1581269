/*
 * Wraps an array of catalog tab states; the constructor stores the array reference as passed,
 * without copying.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class CatalogTabsState extends ScreenState {

    @Value
    public CatalogTabState[] mCatalogTabStates;

    public CatalogTabsState() {
    }

    public CatalogTabsState(CatalogTabState[] catalogTabStates) {
        mCatalogTabStates = catalogTabStates;
    }
}
