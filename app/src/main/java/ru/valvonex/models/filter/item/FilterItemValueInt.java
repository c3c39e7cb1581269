/*
 * Declares no members of its own; everything comes from BaseValue.
 */
package ru.valvonex.models.filter.item;

import ru.valvonex.models.BaseValue;

public class FilterItemValueInt extends BaseValue {
}
