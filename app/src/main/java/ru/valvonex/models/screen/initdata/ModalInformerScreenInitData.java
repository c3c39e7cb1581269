/*
 * An empty ScreenInitData subtype, distinguished from the others only by type.
 */
package ru.valvonex.models.screen.initdata;

public class ModalInformerScreenInitData extends ScreenInitData {
}
