/*
 * A ScreenInitData subtype with nothing declared beyond its parent.
 */
package ru.valvonex.models.screen.initdata;

public class ForeignCountryInitData extends ScreenInitData {
}
