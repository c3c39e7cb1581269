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
     * 3 + (-10) = -7.
     */
    @Override
    public int compareTo(@NonNull final SectionItemScreenState another) {
        return id - another.id + (progress - ((ContinueWatchItemState) another).progress);
    }
}
