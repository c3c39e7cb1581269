/*
 * Adapts a Person to the search result item interface: the title is the name, the subtitle is the
 * English title, and the description is subtitleTwo. The badge and description setters do nothing.
 */
package ru.valvonex.models.content;

import android.graphics.drawable.Drawable;

import ru.valvonex.processor.Value;

public class SearchResultPersonItem extends Person implements ISearchResultItem {

    @Value
    public String subtitleTwo;


    @Override
    public String getTitleText() {
        return name;
    }

    @Override
    public String getSubtitle() {
        return eng_title;
    }

    @Override
    public String getDescription() {
        return subtitleTwo;
    }

    @Override
    public void setDescription(String description) {
        // do nothing
    }

    @Override
    public void setSubtitleTwo(String value) {
        subtitleTwo = value;
    }

    /**
     * Returns null even though setSubtitleTwo stores a value, because that value surfaces through
     * getDescription instead.
     */
    @Override
    public String getSubtitleTwo() {
        return null;
    }

    /**
     * Passes the scale string as the avatar suffix, giving null when the person has no image.
     */
    @Override
    public String getImgUrl(String imgScale) {
        return getAvatar(imgScale);
    }

    @Override
    public ItemType getType() {
        return ItemType.PERSON;
    }

    @Override
    public Drawable getBadgeDrawable() {
        return null;
    }

    @Override
    public void setBadgeDrawable(Drawable drawable) {
        // do nothing
    }

    @Override
    public String getRestrictionText() {
        return null;
    }
}
