/*
 * Carries one string field, code, tagged with the JSON key code.
 */
package ru.valvonex.models.loginbycode;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class LoginCodeRequestResult extends BaseValue {
    private static final String CODE = "code";

    @Value(jsonKey = CODE)
    public String code;
}
