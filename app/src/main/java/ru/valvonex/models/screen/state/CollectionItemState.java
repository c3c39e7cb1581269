package ru.valvonex.models.screen.state;

import androidx.annotation.NonNull;

import ru.valvonex.models.screen.PosterFooter;
import ru.valvonex.processor.Value;

/*
 * Состояние элемента коллекции для отображения его в качестве элемента адаптера: сетке
 */
public final class CollectionItemState extends SectionItemScreenState {

    @Value
    public String imageUrl;
    @Value
    public String title;
    @Value
    public PosterFooter posterFooter;
    @Value
    public boolean isWatchAllItem;
    /**
     * -1 until assigned, as opposed to 0.
     */
    @Value
    public int ageRating = -1;

    /**
     * Casts another to CollectionItemState, and a null footer counts as style 0. Example: ids 5
     * and 3 with styles 1 and 0 give 2; styles are compared only when ids are equal.
     */
    @Override
    public int compareTo(@NonNull SectionItemScreenState another) {
        final int diff = id - another.id;
        final PosterFooter anotherPosterFooter = ((CollectionItemState) another).posterFooter;
        final int posterFooterDiff = (posterFooter != null ? posterFooter.style : 0)
                - (anotherPosterFooter != null ? anotherPosterFooter.style : 0);

        return diff != 0 ? diff : posterFooterDiff;
    }
}
