/*
 * An onboarding item whose id and kind are both marked with uniqueField.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class OnBoardingContent extends BaseValue {
    @Value(uniqueField = true)
    public int id;
    @Value(uniqueField = true)
    public int kind;
}
