/*
 * Holds an external token and an IviPurchase subscription, each tied to its JSON key through the
 * @Value annotation.
 */
package ru.valvonex.models.auth;

import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.processor.Value;

public class AuthMethodDetails {

    private final static String TOKEN = "token";
    private final static String SUBSCRIPTION = "subscription";

    @Value(jsonKey = TOKEN)
    public ExternalTokenDetails token;

    @Value(jsonKey = SUBSCRIPTION)
    public IviPurchase subscription;
}
