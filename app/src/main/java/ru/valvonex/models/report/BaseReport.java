/*
 * Declares no fields or methods of its own beyond BaseValue.
 */
package ru.valvonex.models.report;

import ru.valvonex.models.BaseValue;

public class BaseReport extends BaseValue {
}
