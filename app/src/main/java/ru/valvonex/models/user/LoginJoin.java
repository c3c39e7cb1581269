/*
 * Pairs a LoginJoinType with a key string. The no-argument constructor leaves both fields null,
 * and the other constructor sets both fields.
 */
package ru.valvonex.models.user;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class LoginJoin extends BaseValue {
    @Value
    public LoginJoinType type;
    @Value
    public String key;

    public LoginJoin() {
    }

    public LoginJoin(LoginJoinType type, String key) {
        this.type = type;
        this.key = key;
    }
}
