/*
 * Display state for one quality choice, with titles and selection, enabled and subscribe-button
 * flags.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;
import ru.valvonex.utils.ObjectUtils;

public class QualityItemState extends ScreenState {

    @Value public String title;
    @Value public String subTitle;
    @Value public boolean isSelected;
    @Value public boolean isEnabled;
    @Value public boolean showSubscribeButton;

    /**
     * Not stored: it is computed from the current title each time it is called.
     */
    public int uniqueId() {
        return ObjectUtils.hashCode(title);
    }
}
