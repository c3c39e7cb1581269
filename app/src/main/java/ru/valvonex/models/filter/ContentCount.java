/*
 * Declares no fields or methods of its own; all it has comes from BaseValue.
 */
package ru.valvonex.models.filter;

import ru.valvonex.models.BaseValue;

public class ContentCount extends BaseValue {
}
