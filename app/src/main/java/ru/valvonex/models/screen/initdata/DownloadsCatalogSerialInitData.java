/*
 * A ScreenInitData subtype that adds no fields or methods.
 */
package ru.valvonex.models.screen.initdata;

public class DownloadsCatalogSerialInitData extends ScreenInitData {
}
