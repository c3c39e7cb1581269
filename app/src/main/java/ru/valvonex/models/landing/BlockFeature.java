/*
 * Declares no fields or methods of its own; all comes from BaseValue.
 */
package ru.valvonex.models.landing;

import ru.valvonex.models.BaseValue;

public class BlockFeature extends BaseValue {
}
