/*
 * Portrait value that declares no members and relies entirely on BaseValue.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;

public class Portrait extends BaseValue {
}
