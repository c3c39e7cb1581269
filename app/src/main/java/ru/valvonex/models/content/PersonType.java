/*
 * Pairs a type id with its title, both read from JSON, for Person to match and join.
 */
package ru.valvonex.models.content;

import ru.valvonex.processor.Value;

public class PersonType {

    private static final String ID = "id";

    private static final String TITLE = "title";


    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = TITLE)
    public String title;
}
