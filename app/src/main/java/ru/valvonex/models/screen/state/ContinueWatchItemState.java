package ru.valvonex.models.screen.state;

import androidx.annotation.NonNull;

import ru.valvonex.processor.Value;

public final class ContinueWatchItemState extends SectionItemScreenState {

    @Value
    public boolean hasTextBadge;
    @Value
    public int progress;
    @Value
    public String title;
    @Value
    public String subtitle;
    @Value
    public String imageUrl;
    @Value
    public String footer;
    @Value
    public String newEpisodeText;

    /**
     * Casts another to ContinueWatchItemState. Example: ids 10 and 7 with progress 40 and 50 give
     * a positive result, as ids are compared before progress.
     */
    @Override
    public int compareTo(@NonNull final SectionItemScreenState another) {
        final int byId = Integer.compare(id, another.id);
        return byId != 0 ? byId : Integer.compare(progress, ((ContinueWatchItemState) another).progress);
    }
}
