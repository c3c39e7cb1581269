/*
 * The unsubscribe poll screen: title, description and answer items, plus flags for a Google Play
 * subscription and for the other answer being checked. The three-argument constructor leaves both
 * flags false.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class UnsubscribePollState extends ScreenState {

    @Value public String title;
    @Value public String description;
    @Value public boolean isGooglePlaySubscription;
    @Value public boolean isOtherAnswerChecked;
    @Value public UnsubscribePollAnswerState[] items;

    public UnsubscribePollState() {
    }

    public UnsubscribePollState(String title, String description, UnsubscribePollAnswerState[] items) {
        this.title = title;
        this.description = description;
        this.items = items;
    }
}
