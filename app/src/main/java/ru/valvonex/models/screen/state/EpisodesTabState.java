/*
 * Tab that holds episodes typed as the general section item state.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class EpisodesTabState extends TabScreenState {
    @Value
    public SectionItemScreenState[] episodes;
}
