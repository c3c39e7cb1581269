/*
 * Holds a pair of external token strings, token1 and token2, as mapped values.
 */
package ru.valvonex.models.auth;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class ExternalToken extends BaseValue {
    @Value
    public String token1;
    @Value
    public String token2;
}
