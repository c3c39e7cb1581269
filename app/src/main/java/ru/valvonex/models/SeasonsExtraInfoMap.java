package ru.valvonex.models;

import java.io.IOException;

import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.models.content.SeasonExtraInfo;

/** The extra information of each season: a JSON object keyed by the season number. */
public class SeasonsExtraInfoMap extends MapContainer {
    /** The season's information, or null when the map has none for it. */
    public SeasonExtraInfo getSeasonExtraInfo(int season) {
        try {
            return JacksonJsoner.read(Params.get(String.valueOf(season)), SeasonExtraInfo.class);
        } catch (IOException e) {
            return null;
        }
    }
}
