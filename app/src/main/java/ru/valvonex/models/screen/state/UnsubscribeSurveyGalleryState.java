/*
 * Holds a title, a subtitle, CollectionItemState items and an isLoaded flag for a gallery.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class UnsubscribeSurveyGalleryState extends ScreenState {
    @Value
    public boolean isLoaded;
    @Value
    public CollectionItemState[] items;
    @Value
    public String subtitle;
    @Value
    public String title;
}
