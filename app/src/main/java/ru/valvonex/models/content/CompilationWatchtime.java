/*
 * Pairs an int id with a compilation number, both mapped as values.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class CompilationWatchtime extends BaseValue {
    @Value
    public int id;
    @Value
    public int compilation;
}
