/*
 * Carries nothing beyond BaseValue; it exists only as a separate type.
 */
package ru.valvonex.models.tv;

import ru.valvonex.models.BaseValue;

public class TvProvider extends BaseValue {
}
