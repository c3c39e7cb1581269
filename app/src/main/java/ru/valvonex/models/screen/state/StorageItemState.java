/*
 * Display state for one selectable storage entry, with an id, titles, and enabled and selected
 * flags.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class StorageItemState extends ScreenState {

    @Value public String title;
    @Value public String subTitle;
    @Value public int id;
    @Value public boolean isEnabled;
    @Value public boolean selected;
}
