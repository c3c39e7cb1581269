/*
 * A watch history entry identified by an int id marked with uniqueField.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class WatchHistoryData extends BaseValue {
    @Value(uniqueField = true)
    public int id;
}
