/*
 * A promo catalogue's filters: country, year span, category, genre, meta genre, age, gender, paid
 * types, sort order, HD flag and titles. The numeric filters are plain ints, so any that are never
 * set stay 0.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class PromoCatalogFilters extends BaseValue {
    @Value
    public int country;
    @Value
    public int year_from;
    @Value
    public int year_to;
    @Value
    public int category;
    @Value
    public int genre;
    @Value
    public int meta_genre;
    @Value
    public int age;
    @Value
    public int gender;
    @Value
    public ContentPaidType[] paid_types;
    @Value
    public String sort;
    @Value
    public int hd_available;
    @Value
    public String title;
    @Value
    public String full_title;
}
