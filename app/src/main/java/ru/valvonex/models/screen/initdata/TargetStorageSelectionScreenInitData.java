/*
 * Adds no members; only its class distinguishes it among ScreenInitData types.
 */
package ru.valvonex.models.screen.initdata;

public class TargetStorageSelectionScreenInitData extends ScreenInitData {
}
