/*
 * Carries a single request to scroll a screen back up.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class ScrollState extends ScreenState {

    @Value public boolean needToScrollUp;

    /**
     * Mutates this instance and returns it, so the call can be chained.
     */
    public ScrollState scrollUp() {
        this.needToScrollUp = true;
        return this;
    }
}
