/*
 * Popup data for a guide: a target size and position, a guide type, texts, an optional image with
 * a title and top margin, and optional parent details. create fills the type, texts and target.
 * withImageAndTitle and withParent change the same object and return it, so they chain after
 * create.
 */
package ru.valvonex.models.screen.initdata;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

import ru.valvonex.constants.GuideTypes;
import ru.valvonex.processor.Value;

public class GuideScreenInitData extends PopupScreenInitData {
    /**
     * The image and margin resource ids stay 0 unless withImageAndTitle is called.
     */
    @DrawableRes
    @Value
    public int imageResId;

    @Value
    public String imageTitle;

    @Value
    public GuideTypes guideType;
    @DimenRes
    @Value
    public int imageTitleMarginTopResId;

    @Value
    public String title;
    @Value
    public String subtitle;
    @Value
    public int targetWidth;
    @Value
    public int targetHeight;
    /**
     * The position is float while the size is int; create stores all four as given, with no
     * checks.
     */
    @Value
    public float targetX;
    @Value
    public float targetY;

    @Value
    public String parentUiId;

    @Value
    public String parentUiTitle;

    /**
     * Set only by the four-argument withParent, and 0 otherwise.
     */
    @Value
    public int contentId;

    @Value
    public boolean isCompilation;

    public static GuideScreenInitData create(final GuideTypes guideType,
                                             final String title,
                                             final String subtitle,
                                             final int targetWidth,
                                             final int targetHeight,
                                             final float targetX,
                                             final float targetY) {
        GuideScreenInitData result = new GuideScreenInitData();
        result.guideType = guideType;
        result.title = title;
        result.subtitle = subtitle;
        result.targetWidth = targetWidth;
        result.targetHeight = targetHeight;
        result.targetX = targetX;
        result.targetY = targetY;
        return result;
    }

    public GuideScreenInitData withImageAndTitle(@DrawableRes final int imageResId,
                                                        final String imageTitle,
                                                        @DimenRes final int imageTitleMarginTopResId) {
        this.imageResId = imageResId;
        this.imageTitle = imageTitle;
        this.imageTitleMarginTopResId = imageTitleMarginTopResId;
        return this;
    }

    public GuideScreenInitData withParent(final String parentUiId,
                                                 final String parentUiTitle) {
        this.parentUiId = parentUiId;
        this.parentUiTitle = parentUiTitle;
        return this;
    }

    /**
     * Stores contentId and isCompilation first, then hands the ids and titles to the two-argument
     * overload and returns its result, which is this same object.
     */
    public GuideScreenInitData withParent(final String parentUiId,
                                                 final String parentUiTitle,
                                                 final int contentId,
                                                 final boolean isCompilation) {
        this.contentId = contentId;
        this.isCompilation = isCompilation;
        return withParent(parentUiId, parentUiTitle);
    }
}
