package ru.valvonex.models.screen.initdata;

/** The data of a screen that opens as a popup. */
public class PopupScreenInitData extends ScreenInitData {
    public PopupScreenInitData() {
        isPopup = true;
    }
}
