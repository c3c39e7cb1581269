/*
 * Registers, for seven model classes, a function that builds an identity string for an instance by
 * concatenating chosen fields and then appending the class's simple name. fill is the single entry
 * point and calls addUniqueKey once per class.
 */
package ru.valvonex.processor;

import ru.valvonex.mapping.value.UniqueFieldsMap;
import ru.valvonex.mapping.value.UniqueKey;
import ru.valvonex.models.BaseValue;
import ru.valvonex.models.content.Content;
import ru.valvonex.models.content.OnBoardingContent;
import ru.valvonex.models.content.PurchasedSeason;
import ru.valvonex.models.content.UserlistContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.WatchHistoryData;

public final class UniqueFieldsMapFiller extends UniqueFieldsMap
{
    @Override
    public void fill() {
        // The "Video" suffix keeps this key distinct from the UserlistContent key below, even when
        // episode and season are the same.
        addUniqueKey(Video.class,new UniqueKey<Video>() {
            @Override
            public String getUniqueKey(Video object) {
                return object.episode + object.season + "Video";
            }
        });
        addUniqueKey(UserlistContent.class,new UniqueKey<UserlistContent>() {
            @Override
            public String getUniqueKey(UserlistContent object) {
                return object.episode + object.season + "UserlistContent";
            }
        });
        // Keyed only by copyIndex, so a copyIndex of 0 yields "0BaseValue".
        addUniqueKey(BaseValue.class,new UniqueKey<BaseValue>() {
            @Override
            public String getUniqueKey(BaseValue object) {
                return object.copyIndex + "BaseValue";
            }
        });
        addUniqueKey(Content.class,new UniqueKey<Content>() {
            @Override
            public String getUniqueKey(Content object) {
                // Concatenates four fields in this fixed order; reordering them would change every
                // key this class produces.
                return object.hru + object.id + object.kind + object.title + "Content";
            }
        });
        addUniqueKey(WatchHistoryData.class,new UniqueKey<WatchHistoryData>() {
            @Override
            public String getUniqueKey(WatchHistoryData object) {
                // An id of 42 produces "42WatchHistoryData".
                return object.id + "WatchHistoryData";
            }
        });
        addUniqueKey(OnBoardingContent.class,new UniqueKey<OnBoardingContent>() {
            @Override
            public String getUniqueKey(OnBoardingContent object) {
                return object.id + object.kind + "OnBoardingContent";
            }
        });
        addUniqueKey(PurchasedSeason.class,new UniqueKey<PurchasedSeason>() {
            @Override
            public String getUniqueKey(PurchasedSeason object) {
                // Only season identifies a purchase here, so a season of 3 gives
                // "3PurchasedSeason".
                return object.season + "PurchasedSeason";
            }
        });
    }
}
