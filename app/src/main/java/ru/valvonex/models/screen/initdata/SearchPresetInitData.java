/*
 * Wraps the id of a search word preset; create builds an instance with presetId set and the
 * inherited isPopup left false.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.processor.Value;

/*
 * Пресет слов, по которым совершается поиск
 */
public class SearchPresetInitData extends ScreenInitData {

    @Value
    public int presetId;

    public static SearchPresetInitData create(int presetId) {
        SearchPresetInitData presetInitData = new SearchPresetInitData();
        presetInitData.presetId = presetId;
        return presetInitData;
    }
}
