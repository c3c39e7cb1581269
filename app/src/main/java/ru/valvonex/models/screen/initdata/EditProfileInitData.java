/*
 * Declares nothing of its own; everything comes from ScreenInitData.
 */
package ru.valvonex.models.screen.initdata;

public class EditProfileInitData extends ScreenInitData {
}
