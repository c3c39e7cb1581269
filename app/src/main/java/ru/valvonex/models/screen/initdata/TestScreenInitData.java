/*
 * Carries nothing beyond ScreenInitData; it exists only as a separate type.
 */
package ru.valvonex.models.screen.initdata;

public class TestScreenInitData extends ScreenInitData {
}
