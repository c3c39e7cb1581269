/*
 * Plain data holder for one page of a multi-page landing screen: header and body texts, images, an
 * optional button, feature blocks and an optional gallery widget with its collection.
 */
package ru.valvonex.models.user;

import java.util.List;

import ru.valvonex.models.Control;
import ru.valvonex.models.landing.BlockFeature;

public class MultiPageLandingPage {
    /**
     * These are the two values compared against blockType.
     */
    public static String BLOCK_TYPE_ADDITIONAL = "additional";
    public static String BLOCK_TYPE_MAIN = "main";


    public String backgroundImage;
    public String info;
    public String description;
    public String subHeader;
    public String disclaimer;
    public String header;
    public String headerImage;
    public String blockType;
    public Control button;
    public List<BlockFeature> features;
    public String grootPageName;
    public boolean hasGalleryWidget;
    public int galleryWidgetCollectionId;
    public MultiPageLandingCollectionItem[] galleryWidgetCollection;

    /**
     * Both display flags default to false and are set separately from the content fields.
     */
    public boolean isShowButton = false;
    public boolean isShowInfo = false;
}
