/*
 * Adds no members to BaseValue; only its type tells it apart.
 */
package ru.valvonex.models.user;

import ru.valvonex.models.BaseValue;

public class MultiPageLandingCollectionItem extends BaseValue {
}
