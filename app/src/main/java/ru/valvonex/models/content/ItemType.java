/*
 * Kinds of search result item returned by ISearchResultItem.getType; PERSON is the only one.
 */
package ru.valvonex.models.content;

public enum ItemType {
    PERSON
}
