/*
 * A mapped model with no fields of its own beyond copyIndex.
 */
package ru.valvonex.models;

public class ContentRatingData extends BaseValue {
}
