/*
 * Visibility flags and titles for the SD and HD purchase buttons, plus isLoaded, isEnabled and
 * isUnBought switches; it only stores values set from outside.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class PurchaseOptionsState extends ScreenState {

    @Value public boolean isSdButtonVisible;
    @Value public boolean isHdButtonVisible;
    @Value public boolean isUnBought;
    @Value public String sdButtonTitle;
    @Value public String hdButtonTitle;
    @Value public boolean isLoaded;
    @Value public boolean isEnabled;
}
