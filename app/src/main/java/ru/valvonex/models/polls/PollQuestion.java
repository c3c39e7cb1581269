/*
 * Adds nothing to BaseValue; no fields or methods are declared.
 */
package ru.valvonex.models.polls;

import ru.valvonex.models.BaseValue;

public class PollQuestion extends BaseValue {
}
