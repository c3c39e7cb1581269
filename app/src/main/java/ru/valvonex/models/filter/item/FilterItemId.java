/*
 * A BaseValue subtype with no fields or methods declared here.
 */
package ru.valvonex.models.filter.item;

import ru.valvonex.models.BaseValue;

public class FilterItemId extends BaseValue {
}
