package ru.valvonex.models.screen.initdata;

/*
 * Данные для инициализации SearchScreen.
 */
public class SearchInitData extends ScreenInitData {

}
