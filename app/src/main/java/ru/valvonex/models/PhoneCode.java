/*
 * A mapped model declaring no fields besides the inherited copyIndex.
 */
package ru.valvonex.models;

public class PhoneCode extends BaseValue {
}
