/*
 * Declares no fields or methods; everything comes from BaseValue.
 */
package ru.valvonex.models.screen;

import ru.valvonex.models.BaseValue;

public class AuthContext extends BaseValue {
}
