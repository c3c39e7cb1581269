/*
 * Extends ScreenInitData and declares no fields or methods itself.
 */
package ru.valvonex.models.screen.initdata;

public class DownloadStartScreenInitData extends ScreenInitData {
}
