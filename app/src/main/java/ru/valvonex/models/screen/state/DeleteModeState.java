/*
 * Tracks whether delete mode is on and which positions are checked.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

/*
 * Состояние режима удаления
 */
public class DeleteModeState extends ScreenState {

    @Value
    public boolean isEnabled;
    @Value
    public int countChecked;

    /**
     * Starts as an empty array, not null; countChecked is stored separately from its length.
     */
    @Value
    public int[] checkedPositions = ArrayUtils.EMPTY_INT_ARRAY;

}
