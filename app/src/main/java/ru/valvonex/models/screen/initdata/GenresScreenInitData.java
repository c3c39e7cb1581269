/*
 * Extends ScreenInitData and adds no fields or methods to it.
 */
package ru.valvonex.models.screen.initdata;

public class GenresScreenInitData extends ScreenInitData {
}
