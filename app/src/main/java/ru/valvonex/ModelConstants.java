/*
 * Holds shared integer constants for year filter bounds and an undefined-value marker.
 */
package ru.valvonex;

public class ModelConstants {

    public final static int FILTER_MAX_YEAR = 0;
    public final static int FILTER_MIN_YEAR = 0;

    public final static int UNDEFINED_VALUE = -1;
}
