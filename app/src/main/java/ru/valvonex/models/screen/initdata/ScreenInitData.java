package ru.valvonex.models.screen.initdata;

import ru.valvonex.processor.Value;

/*
 * Базовый класс для данных, с помощью которых открываются экраны.
 *
 * isPopup - говорит о том, что экран открывается как popup.
 */
public class ScreenInitData {

    /**
     * False unless set, so a screen opens as a non-popup by default.
     */
    @Value
    public boolean isPopup;
}
