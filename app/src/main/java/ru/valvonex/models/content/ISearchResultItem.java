/*
 * Defines what a search result row supplies: title, subtitle, second subtitle and description
 * texts, an image URL per scale, an item type, a restriction text, and a badge drawable that
 * callers can set.
 */
package ru.valvonex.models.content;

import android.graphics.drawable.Drawable;

/** An item of a search result list. */
public interface ISearchResultItem {
    String getTitleText();

    String getSubtitle();

    String getDescription();

    void setDescription(String description);

    void setSubtitleTwo(String value);

    String getSubtitleTwo();

    String getImgUrl(String imgScale);

    ItemType getType();

    Drawable getBadgeDrawable();

    void setBadgeDrawable(Drawable drawable);

    String getRestrictionText();
}
