/*
 * An empty ScreenState subtype, distinguished from the others only by class.
 */
package ru.valvonex.models.screen.state;

public class InfoDescriptionState extends ScreenState {
}
