/*
 * Carries nothing beyond BaseValue; it exists only as a separate type.
 */
package ru.valvonex.models.user;

import ru.valvonex.models.BaseValue;

public class VerimatrixToken extends BaseValue {
}
