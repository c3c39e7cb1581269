/*
 * An empty ScreenState subtype, distinguished from the others only by type.
 */
package ru.valvonex.models.screen.state;

public class FiltersLoadingState extends ScreenState {
}
