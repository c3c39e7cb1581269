/*
 * Icons of a payment system, declared with no fields of its own.
 */
package ru.valvonex.models.billing;

import ru.valvonex.models.BaseValue;

public class PsIcons extends BaseValue {
}
