/*
 * An empty ScreenState subclass; its type is its only distinguishing feature.
 */
package ru.valvonex.models.screen.state;

public class DownloadChooseState extends ScreenState {
}
