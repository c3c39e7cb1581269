/*
 * Screen data holding the video qualities to offer and the one currently selected.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.processor.Value;

public class PlayerVideoQualitySelectionScreenInitData extends ScreenInitData {
    @Value
    public ContentQuality[] availableQualities;
    @Value
    public ContentQuality selectedQuality;
}
