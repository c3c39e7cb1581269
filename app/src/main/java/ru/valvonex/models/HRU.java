/*
 * A mapped model declaring no fields; it carries only BaseValue's copyIndex.
 */
package ru.valvonex.models;

public class HRU extends BaseValue {
}
