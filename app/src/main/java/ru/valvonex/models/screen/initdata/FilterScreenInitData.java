/*
 * Adds no members to ScreenInitData: no fields, no methods.
 */
package ru.valvonex.models.screen.initdata;

public class FilterScreenInitData extends ScreenInitData {
}
