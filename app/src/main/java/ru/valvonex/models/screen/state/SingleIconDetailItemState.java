/*
 * Holds one int icon; the no-argument constructor leaves it at 0.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class SingleIconDetailItemState extends ScreenState {
    @Value
    public int icon;

    public SingleIconDetailItemState() {
    }

    /**
     * The Integer is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public SingleIconDetailItemState(Integer icon) {
        this.icon = icon;
    }
}
