/*
 * Adds no fields or methods to ScreenState; only its type sets it apart.
 */
package ru.valvonex.models.screen.state;

public class HtmlTextState extends ScreenState {
}
