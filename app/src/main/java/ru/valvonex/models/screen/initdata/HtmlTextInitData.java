/*
 * Declares no fields or methods; all it has comes from ScreenInitData.
 */
package ru.valvonex.models.screen.initdata;

public class HtmlTextInitData extends ScreenInitData {
}
