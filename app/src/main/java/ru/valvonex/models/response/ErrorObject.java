/*
 * Holds an error's message, numeric code, user message and controls as public fields, each tagged
 * by @Value with a key constant. Each constructor fills the message and at most one extra value,
 * and leaves the other fields at their defaults.
 */
package ru.valvonex.models.response;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.Controls;
import ru.valvonex.processor.Value;

public class ErrorObject extends BaseValue {

    private static final String ERROR_CODE = "code";
    private static final String ERROR_USER_MESSAGE = "user_message";
    private static final String ERROR_MESSAGE = "message";
    private static final String ERROR_CONTROLS = "controls";

    @Value(jsonKey = ERROR_MESSAGE)
    public String message;

    @Value(jsonKey = ERROR_CODE)
    public int code;

    @Value(jsonKey = ERROR_USER_MESSAGE)
    public String user_message;

    @Value(jsonKey = ERROR_CONTROLS)
    public Controls controls;

    /**
     * Leaves every field at its default: null strings and controls, and code 0.
     */
    public ErrorObject() {
    }

    public ErrorObject(final String message) {
        this.message = message;
    }

    public ErrorObject(final String message, final String userMessage) {
        this.message = message;
        user_message = userMessage;
    }

    /**
     * The other constructors leave code at 0.
     */
    public ErrorObject(final String message, final int code) {
        this.message = message;
        this.code = code;
    }
}
