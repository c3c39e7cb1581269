/*
 * Holds one filter option's title, id, checked, loading and enabled flags, the widget kind and the
 * filter type.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.models.filter.FilterType;
import ru.valvonex.processor.Value;

/**
 * Элемент фильтра с флажком или радиокнопкой.
 */
public class CheckableFilterItemState extends ScreenState {
    @Value
    public String title;
    @Value
    public boolean checked;
    /*
     * Элемент ожидает нового состояния.
     */
    @Value
    public boolean loading;
    @Value
    public int id;
    /**
     * Items start enabled, and only an explicit false disables them.
     */
    @Value
    public boolean enabled = true;
    @Value(fieldIsEnum = true)
    public ViewType viewType;
    @Value(fieldIsEnum = true)
    public FilterType type;

    /**
     * Selects whether the item is shown as a checkbox or as a radio button.
     */
    public enum ViewType {
        CHECKBOX,
        RADIO_BUTTON
    }

}
