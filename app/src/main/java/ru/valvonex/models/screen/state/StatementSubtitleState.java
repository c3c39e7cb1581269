/*
 * Holds a subtitle, a clickable string and an int colour for it. The three-argument constructor
 * sets all three, while the empty one leaves them at their defaults.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class StatementSubtitleState extends ScreenState {

    @Value public String subtitle;
    @Value public String clickableString;
    @Value public int clickableColor;

    public StatementSubtitleState() {
    }

    public StatementSubtitleState(String subtitle, String clickableString, int clickableColor) {
        this.subtitle = subtitle;
        this.clickableString = clickableString;
        this.clickableColor = clickableColor;
    }
}
