/*
 * Declares no members of its own beyond those of BaseValue.
 */
package ru.valvonex.models.vigo;

import ru.valvonex.models.BaseValue;

public class VigoError extends BaseValue {
}
