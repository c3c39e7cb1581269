/*
 * Holds the content description text; the no-arg constructor leaves it null.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние блока с описанием контента
 */
public class DescriptionState extends ScreenState {

    @Value
    public String description;

    public DescriptionState() {
    }

    public DescriptionState(String description) {
        this.description = description;
    }
}
