/*
 * Tab delete mode state: whether it is on, an array of IntArray checked positions, and a checked
 * count, all set from outside.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.models.IntArray;
import ru.valvonex.processor.Value;

public class TabDeleteModeState extends ScreenState {

    @Value public boolean isEnabled;
    @Value public IntArray[] tabsCheckedPositions;
    @Value public int countChecked;

}
