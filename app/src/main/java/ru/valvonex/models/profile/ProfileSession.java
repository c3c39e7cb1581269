/*
 * Declares no fields or methods; all it has comes from BaseValue.
 */
package ru.valvonex.models.profile;

import ru.valvonex.models.BaseValue;

public class ProfileSession extends BaseValue {
}
