/*
 * A rating holder whose ready field carries a RatingInfo value.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class Rating extends BaseValue {
    @Value
    public RatingInfo ready;
}
