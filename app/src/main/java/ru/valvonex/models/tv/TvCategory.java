/*
 * An empty BaseValue subclass; its type is its only distinguishing feature.
 */
package ru.valvonex.models.tv;

import ru.valvonex.models.BaseValue;

public class TvCategory extends BaseValue {
}
