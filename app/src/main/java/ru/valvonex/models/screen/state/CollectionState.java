/*
 * Declares no members of its own beyond those of ScreenState.
 */
package ru.valvonex.models.screen.state;

public class CollectionState extends ScreenState {
}
