/*
 * The whoami answer: app version, country code and name, a timestamp, the user's bucket and tests.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class WhoAmI extends BaseValue {
    @Value
    public int actual_app_version;
    @Value
    public String country_code;
    @Value
    public String country_name;
    /**
     * A boxed Integer, so unlike actual_app_version it can hold null.
     */
    @Value
    public Integer kids_app_version;
    @Value
    public String timestamp;
    @Value
    public String user_ab_bucket;
    @Value
    public AbTest[] user_ab_tests;
}
