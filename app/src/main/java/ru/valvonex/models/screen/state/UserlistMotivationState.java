/*
 * Adds no members to ScreenState; only its type sets it apart.
 */
package ru.valvonex.models.screen.state;

public class UserlistMotivationState extends ScreenState {
}
