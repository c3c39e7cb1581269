package ru.valvonex.models.screen.state;

import androidx.annotation.NonNull;

import ru.valvonex.models.screen.PosterFooter;
import ru.valvonex.processor.Value;

public final class WatchLaterItemState extends SectionItemScreenState {

    @Value public String imageUrl;
    @Value public String title;
    @Value public String subtitle;
    @Value public String details;
    @Value public PosterFooter posterFooter;
    @Value public boolean isEnabled;
    @Value public boolean isPreloading;

    @Override
    public int compareTo(@NonNull SectionItemScreenState o) {
        // o must be a WatchLaterItemState. Footer styles, with a null footer counting as 0, are
        // compared only when the ids are equal: ids 5 and 3 with styles 1 and 0 give 2.
        final int diff = super.compareTo(o);
        return diff != 0 ? diff : ((posterFooter == null) ? 0 : posterFooter.style) - ((((WatchLaterItemState) o).posterFooter == null) ? 0 : ((WatchLaterItemState) o).posterFooter.style);
    }
}
