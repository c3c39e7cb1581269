package ru.valvonex.models.content;

/** A content item found by a search, as the catalogue's cards show it. */
public class SearchResultContentItem extends CardlistContent {
}
