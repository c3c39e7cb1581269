/*
 * A mapped model declaring no fields besides BaseValue's inherited copyIndex.
 */
package ru.valvonex.models;

public class ContentRatingCriterionData extends BaseValue {
}
