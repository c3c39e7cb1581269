/*
 * A collection of authentication methods, declared as a BaseValue with no fields of its own.
 */
package ru.valvonex.models.auth;

import ru.valvonex.models.BaseValue;

public class AuthMethods extends BaseValue {
}
