/*
 * Adds no fields or methods to ScreenState; only its class differs.
 */
package ru.valvonex.models.screen.state;

public class ProfitState extends ScreenState {
}
