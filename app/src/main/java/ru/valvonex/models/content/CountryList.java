/*
 * Wraps the mapped countries array; getCountries returns that same array, not a copy.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

/** The countries the catalogue knows. */
public class CountryList extends BaseValue {
    @Value
    public Country[] countries;

    public Country[] getCountries() {
        return countries;
    }
}
