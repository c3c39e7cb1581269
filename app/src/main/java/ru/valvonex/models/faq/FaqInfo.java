/*
 * Declares no fields or methods of its own; everything comes from BaseValue.
 */
package ru.valvonex.models.faq;

import ru.valvonex.models.BaseValue;

public class FaqInfo extends BaseValue {
}
