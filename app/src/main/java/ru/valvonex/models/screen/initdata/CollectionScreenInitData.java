/*
 * Adds nothing to ScreenInitData: no fields and no methods.
 */
package ru.valvonex.models.screen.initdata;

public class CollectionScreenInitData extends ScreenInitData {
}
