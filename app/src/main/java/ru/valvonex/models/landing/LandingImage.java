/*
 * Adds nothing to BaseValue: no fields and no methods declared.
 */
package ru.valvonex.models.landing;

import ru.valvonex.models.BaseValue;

public class LandingImage extends BaseValue {
}
