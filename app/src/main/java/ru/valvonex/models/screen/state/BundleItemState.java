/*
 * Declares nothing beyond ScreenState; only its type tells it apart.
 */
package ru.valvonex.models.screen.state;

public class BundleItemState extends ScreenState {
}
