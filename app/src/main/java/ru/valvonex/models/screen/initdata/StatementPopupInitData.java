/*
 * An empty ScreenInitData subclass; its type is its only distinguishing feature.
 */
package ru.valvonex.models.screen.initdata;

public class StatementPopupInitData extends ScreenInitData {
}
