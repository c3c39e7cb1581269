/*
 * One tutorial page with an id and title, description and image strings; the int constructor sets
 * only the id and leaves the texts null.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class TutorialItemState extends ScreenState {

    @Value public int id;
    @Value public String title;
    @Value public String description;
    @Value public String image;

    public TutorialItemState() {
    }

    public TutorialItemState(int id) {
        this.id = id;
    }
}
