/*
 * Describes a payment system's title and two logos. getLogo picks a logo by a theme string equal
 * to the JSON key names; any other string yields null.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class PaymentSystemType extends BaseValue {

    private static final String TITLE = "title";
    private static final String LOGO_DARK = "logo_dark";
    private static final String LOGO_LIGHT = "logo_light";


    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = LOGO_DARK)
    public String logo_dark;

    @Value(jsonKey = LOGO_LIGHT)
    public String logo_light;


    public String getLogo(String theme) {
        switch (theme) {
            case LOGO_DARK:
                return logo_dark;
            case LOGO_LIGHT:
                return logo_light;
            default:
                return null;
        }
    }
}
