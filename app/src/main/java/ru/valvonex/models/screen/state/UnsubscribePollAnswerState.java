/*
 * One answer choice in an unsubscribe poll; the constructor sets id and title, while isChecked
 * starts false and is set separately.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class UnsubscribePollAnswerState extends ScreenState {

    @Value public int id;
    @Value public String title;
    @Value public boolean isChecked;

    public UnsubscribePollAnswerState() {
    }

    public UnsubscribePollAnswerState(int id, String title) {
        this.id = id;
        this.title = title;
    }

}
