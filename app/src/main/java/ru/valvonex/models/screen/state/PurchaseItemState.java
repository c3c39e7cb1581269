/*
 * Plain display state for one purchase row, carrying its texts, image, a footer style code and a
 * uniqueId set from outside; it has no behaviour of its own.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public final class PurchaseItemState extends ScreenState {

    @Value public int uniqueId;
    @Value public String imageUrl;
    @Value public String title;
    @Value public boolean showActionButton;
    @Value public String subtitle;
    @Value public String details;
    @Value public String footerText;
    @Value public int footerStyle;
}
