/*
 * A text plus an int icon; the no-argument constructor leaves text null and icon at 0.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class DetailItemState extends ScreenState {
    @Value
    public String text;
    @Value
    public int icon;

    public DetailItemState() {
    }

    public DetailItemState(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }
}
