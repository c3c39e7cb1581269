/*
 * Declares no members of its own beyond those of ScreenInitData.
 */
package ru.valvonex.models.screen.initdata;

public class PersonScreenInitData extends ScreenInitData {
}
