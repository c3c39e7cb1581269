/*
 * Data handed to a search result screen: the query string, matched content and person items, and
 * an isSpeechRecognized flag.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.models.content.CardlistContent;
import ru.valvonex.models.content.SearchResultPersonItem;
import ru.valvonex.processor.Value;

public class SearchResultInitData extends ScreenInitData {
    @Value
    public CardlistContent[] contentItems;
    @Value
    public boolean isSpeechRecognized;
    @Value
    public SearchResultPersonItem[] personItems;
    @Value
    public String query;
}
