/*
 * Grid of collection item states with a loading flag.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние блока "CollectionRecycler"
 */
public class CollectionRecyclerState extends ScreenState {

    @Value
    public boolean isLoading;
    @Value
    public CollectionItemState[] items;

    public CollectionRecyclerState() {
    }

    public CollectionRecyclerState(CollectionItemState[] items) {
        this.items = items;
    }

    /**
     * Returns a fresh state with items null and isLoading true, while the items constructor leaves
     * isLoading false.
     */
    public static CollectionRecyclerState loading() {
        CollectionRecyclerState state = new CollectionRecyclerState();
        state.isLoading = true;
        return state;
    }
}
