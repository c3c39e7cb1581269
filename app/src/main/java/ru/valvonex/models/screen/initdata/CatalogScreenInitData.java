/*
 * Adds no fields or methods to ScreenInitData; only the type itself differs.
 */
package ru.valvonex.models.screen.initdata;

public class CatalogScreenInitData extends ScreenInitData {

}
