/*
 * A mapped model declaring no fields besides BaseValue's copyIndex.
 */
package ru.valvonex.models;

public class SupportInfo extends BaseValue {
}
