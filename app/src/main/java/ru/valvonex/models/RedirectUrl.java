/*
 * Wraps one mapped string field, redirect_url, in a model.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class RedirectUrl extends BaseValue {
    @Value
    public String redirect_url;
}
