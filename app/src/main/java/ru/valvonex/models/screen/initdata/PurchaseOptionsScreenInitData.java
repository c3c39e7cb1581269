/*
 * Carries the id, title and kind of the item whose purchase options are shown; create fills all
 * three fields in one call.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.processor.Value;

/*
 * Данные для инициализации PurchaseOptionsScreen.
 */
public class PurchaseOptionsScreenInitData extends ScreenInitData {

    @Value
    public int itemId;
    @Value
    public String itemTitle;
    @Value
    public ItemType itemType;

    public static PurchaseOptionsScreenInitData create(int itemId, String itemTitle, ItemType itemType) {
        PurchaseOptionsScreenInitData screenInitData = new PurchaseOptionsScreenInitData();
        screenInitData.itemId = itemId;
        screenInitData.itemTitle = itemTitle;
        screenInitData.itemType = itemType;
        return screenInitData;
    }

    /**
     * Kind of item that itemId and itemTitle describe, either CONTENT or SEASON.
     */
    public enum ItemType {
        CONTENT,
        SEASON
    }

}
