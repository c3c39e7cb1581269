/*
 * Extends ScreenInitData without any fields or methods of its own.
 */
package ru.valvonex.models.screen.initdata;

public class FilterListScreenInitData extends ScreenInitData {
}
