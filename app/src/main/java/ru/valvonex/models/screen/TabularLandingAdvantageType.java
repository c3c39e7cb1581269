/*
 * Two constants, CHECKBOX and TEXT, with no data or behavior.
 */
package ru.valvonex.models.screen;

public enum TabularLandingAdvantageType {
    CHECKBOX,
    TEXT
}
