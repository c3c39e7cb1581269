/*
 * Holds a single title string on top of ScreenState.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class VideoQualityState extends ScreenState {
    @Value
    public String title;
}
