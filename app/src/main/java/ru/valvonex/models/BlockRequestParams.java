/*
 * Adds typed id and category views over the inherited Params map: each getter parses its key once
 * with 0 as the fallback and caches it, and the setters fill only that cache, leaving Params
 * unchanged.
 */
package ru.valvonex.models;

import ru.valvonex.utils.ParseUtils;

public class BlockRequestParams extends MapContainer {

    private Integer id;
    private Integer category;

    public int getId() {
        if (id == null) {
            id = ParseUtils.tryParseInt(Params.get("id"), 0);
        }
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getCategory() {
        if (category == null) {
            category = ParseUtils.tryParseInt(Params.get("category"), 0);
        }
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }


}
