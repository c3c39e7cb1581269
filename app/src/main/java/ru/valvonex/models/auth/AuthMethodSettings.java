/*
 * Settings of an authentication method, with nothing declared beyond what BaseValue provides.
 */
package ru.valvonex.models.auth;

import ru.valvonex.models.BaseValue;

public class AuthMethodSettings extends BaseValue {
}
