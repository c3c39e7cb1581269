/*
 * One bank of BankCatalog: its title, gradient start and end, ink colour, backside, logo URL and
 * type logo, all as strings.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class BankInfo extends BaseValue {
    @Value
    public String title;
    @Value
    public String grad_start;
    @Value
    public String grad_end;
    @Value
    public String ink_color;
    @Value
    public String backside;
    @Value
    public String logo_url;
    @Value
    public String type_logo;
}
