package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class IviWatchHistory extends BaseValue {
    @Value
    public int id;
    @Value
    public int watch_time;
    @Value
    public int duration;
    @Value
    public long watch_date;
    @Value
    public int watch_duration;
    @Value
    public int season;
    @Value
    public int episode;
    @Value
    public int compilation_id;
}
