/*
 * Adds nothing to BaseValue: it declares no fields and no methods.
 */
package ru.valvonex.models.filter;

import ru.valvonex.models.BaseValue;

public class DynamicFilter extends BaseValue {
}
