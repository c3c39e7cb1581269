/*
 * A titled set of CategoryState tabs along with an isLoaded flag.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class SearchPresetState extends ScreenState {
    @Value
    public boolean isLoaded;
    @Value
    public CategoryState[] tabs;
    @Value
    public String title;
}
