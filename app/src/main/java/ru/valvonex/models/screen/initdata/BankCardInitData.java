/*
 * Extends ScreenInitData without adding fields or methods of its own.
 */
package ru.valvonex.models.screen.initdata;

public class BankCardInitData extends ScreenInitData {
}
