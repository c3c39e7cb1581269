/*
 * A section list item that adds an image URL and an age rating to the id and view type it
 * inherits.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public final class PromoItemState extends SectionItemScreenState {

    @Value public String imageUrl;
    @Value public int ageRating;
}
