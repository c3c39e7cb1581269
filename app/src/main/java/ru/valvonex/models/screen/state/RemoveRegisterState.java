/*
 * Holds a single flag, needToShowRemoveRegister, beside the inherited ScreenState members.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class RemoveRegisterState extends ScreenState {
    @Value
    public boolean needToShowRemoveRegister;
}
