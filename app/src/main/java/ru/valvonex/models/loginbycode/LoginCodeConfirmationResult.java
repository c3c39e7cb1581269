/*
 * A BaseValue subtype with nothing of its own declared here.
 */
package ru.valvonex.models.loginbycode;

import ru.valvonex.models.BaseValue;

public class LoginCodeConfirmationResult extends BaseValue {
}
