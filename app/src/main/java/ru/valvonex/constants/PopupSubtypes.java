/*
 * Declares no members, so it provides only a name to refer to.
 */
package ru.valvonex.constants;

public class PopupSubtypes {
}
