/*
 * A mapped model that declares nothing beyond BaseValue's copyIndex field.
 */
package ru.valvonex.models;

public class BaseJsonableValue extends BaseValue {
}
