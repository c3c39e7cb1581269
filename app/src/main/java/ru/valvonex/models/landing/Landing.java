/*
 * A BaseValue subtype that adds no members of its own.
 */
package ru.valvonex.models.landing;

import ru.valvonex.models.BaseValue;

public class Landing extends BaseValue {
}
