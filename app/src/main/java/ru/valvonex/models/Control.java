/*
 * A mapped caption, together with an action and that action's parameters.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class Control extends BaseValue {
    @Value
    public String caption;
    @Value
    public Action action;
    @Value
    public ActionParams action_params;
}
