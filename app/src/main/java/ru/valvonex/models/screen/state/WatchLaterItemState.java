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
        // o must be a WatchLaterItemState. Adds this footer style and subtracts o's, with a null
        // footer counting as 0: ids 5 and 3 with styles 1 and 0 give 2+1-0=3.
        return super.compareTo(o) + ((posterFooter == null) ? 0 : posterFooter.style) - ((((WatchLaterItemState) o).posterFooter == null) ? 0 : ((WatchLaterItemState) o).posterFooter.style);
    }
}
