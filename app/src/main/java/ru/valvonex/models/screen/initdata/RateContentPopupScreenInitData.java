/*
 * Adds no fields or methods to ScreenInitData; it is a type only.
 */
package ru.valvonex.models.screen.initdata;

public class RateContentPopupScreenInitData extends ScreenInitData {
}
