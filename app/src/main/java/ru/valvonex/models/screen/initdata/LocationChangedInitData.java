/*
 * Adds nothing to ScreenInitData; only its type tells it apart.
 */
package ru.valvonex.models.screen.initdata;

public class LocationChangedInitData extends ScreenInitData {
}
