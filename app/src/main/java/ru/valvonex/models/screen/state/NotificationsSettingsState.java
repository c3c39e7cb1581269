/*
 * Adds no members to ScreenState; only its class differs.
 */
package ru.valvonex.models.screen.state;

public class NotificationsSettingsState extends ScreenState {
}
