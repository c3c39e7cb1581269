package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

/** A catalogue category with its genres. */
public class Category extends BaseValue {
    @Value
    public int id;
    @Value
    public Genre[] genres;

    /** The "all categories" entry: id 0, which the catalogue request leaves out. */
    public static Category getDefaultCategory() {
        return new Category();
    }
}
