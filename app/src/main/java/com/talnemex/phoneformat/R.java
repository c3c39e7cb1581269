package com.talnemex.phoneformat;

/**
 * Simplified R class with manually assigned ids.
 */
public final class R {

    private R() {
    }

    public static final class string {

        public static final int phone_country_code = 2131755862;

        private string() {
        }
    }
}
