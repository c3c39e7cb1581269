/*
 * Carries nothing beyond ScreenState; it exists only as a separate type.
 */
package ru.valvonex.models.screen.state;

public class DownloadsState extends ScreenState {
}
