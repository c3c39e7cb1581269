package ru.valvonex.models;

import java.util.Map;

import ru.valvonex.processor.Value;

/** How many of each value were shown in the last hour, day, week and months (keyed by the value). */
public class PreviousData {
    @Value
    public Map<String, Integer> hour;
    @Value
    public Map<String, Integer> day;
    @Value
    public Map<String, Integer> week;
    @Value
    public Map<String, Integer> month;
    @Value
    public Map<String, Integer> month2;
    @Value
    public Map<String, Integer> month3;
    @Value
    public Map<String, Integer> month4;
    @Value
    public Map<String, Integer> month5;
    @Value
    public Map<String, Integer> month6;
}
