/*
 * Holds the person item states of a list plus the index of the item currently visible.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class PersonsRecyclerState extends ScreenState {
    @Value
    public int currentItemVisibleIndex;
    @Value
    public PersonItemState[] items;
}
