/*
 * Declares no fields or methods of its own beyond BaseValue.
 */
package ru.valvonex.models.polls;

import ru.valvonex.models.BaseValue;

public class Poll extends BaseValue {
}
