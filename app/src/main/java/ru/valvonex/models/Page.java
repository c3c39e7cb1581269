/*
 * Holds a page's id, title, limit and blocks, each mapped to a JSON key through the Value
 * annotation.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public final class Page extends BaseValue<Page> {

    private static final String TITLE = "title";
    private static final String BLOCKS = "blocks";
    private static final String ID = "id";
    private static final String LIMIT = "limit";
    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = BLOCKS)
    public Block[] blocks;

    @Value(jsonKey = LIMIT)
    public int limit;
}
