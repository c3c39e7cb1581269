package ru.valvonex.models.content;

import ru.valvonex.models.MapContainer;
import ru.valvonex.utils.ParseUtils;

/** How many episodes each season has: a JSON object keyed by the season number. */
public class SeasonsContentTotal extends MapContainer {
    public boolean isEmpty() {
        return Params.isEmpty();
    }

    public int getSeasonContentTotal(int season) {
        return ParseUtils.tryParseInt(Params.get(String.valueOf(season)), 0);
    }
}
