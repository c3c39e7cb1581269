/*
 * A titled tutorial made of TutorialItemState pages, given together through the two-argument
 * constructor or set directly.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class TutorialState extends ScreenState {

    @Value public String title;
    @Value public TutorialItemState[] items;

    public TutorialState() {
    }

    public TutorialState(String title, TutorialItemState[] items) {
        this.title = title;
        this.items = items;
    }
}
