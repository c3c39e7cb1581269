package ru.valvonex.models.screen.initdata;

/*
 * Модель экрана новых возможностей.
 */
public class OnBoardingUpdateScreenInitData extends PopupScreenInitData {

}
