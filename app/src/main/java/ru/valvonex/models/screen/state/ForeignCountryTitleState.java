/*
 * Adds no fields or methods to ScreenState; it is a type only.
 */
package ru.valvonex.models.screen.state;

public class ForeignCountryTitleState extends ScreenState {
}
