/*
 * A mapped model with no fields of its own beyond BaseValue's copyIndex.
 */
package ru.valvonex.models;

public class AutoCompleteItem extends BaseValue {
}
