package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class WatchHistory extends BaseValue {
    @Value
    public int id;
    @Value
    public int watch_time;
    @Value
    public long watch_date;
}
