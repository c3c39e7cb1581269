/*
 * Adds no members to ScreenState; it is a type only.
 */
package ru.valvonex.models.screen.state;

public class LandingPageState extends ScreenState {
}
