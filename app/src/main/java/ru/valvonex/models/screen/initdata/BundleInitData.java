/*
 * A ScreenInitData subtype with no members declared in it.
 */
package ru.valvonex.models.screen.initdata;

public class BundleInitData extends ScreenInitData {
}
