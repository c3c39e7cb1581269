/*
 * A section list item for an upcoming episode, adding a poster URL and upcoming texts to the
 * inherited id and view type.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class UpcomingEpisodeState extends SectionItemScreenState {

    @Value public String posterUrl;
    @Value public String title;
    @Value public String upcomingTitle;
    @Value public String upcomingSubtitle;
}
