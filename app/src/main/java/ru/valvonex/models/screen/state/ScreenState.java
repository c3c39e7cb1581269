/*
 * Empty base type that the screen state models here extend; it adds no members to
 * BaseJsonableValue.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.models.BaseJsonableValue;

public class ScreenState extends BaseJsonableValue {



}
