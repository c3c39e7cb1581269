/*
 * Holds the collection item states of a list and the index of the item currently visible.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class VideosRecyclerState extends ScreenState {
    @Value
    public int currentItemVisibleIndex;
    @Value
    public CollectionItemState[] items;
}
