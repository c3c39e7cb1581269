/*
 * Holds one flag, isUserAuthorized, on top of ScreenState.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class UserAuthorizedState extends ScreenState {
    @Value
    public boolean isUserAuthorized;
}
