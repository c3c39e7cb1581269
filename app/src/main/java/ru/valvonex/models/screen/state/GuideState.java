/*
 * Onboarding hint state. The constructor fixes the guide type, the texts and the target's size and
 * position. withImageAndTitle adds an optional picture with its caption, mutating and returning
 * the same instance.
 */
package ru.valvonex.models.screen.state;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

import ru.valvonex.constants.GuideTypes;
import ru.valvonex.processor.Value;

/*
 * Состояние экрана онбординга
 */
public class GuideState extends ScreenState {

    @Value
    public GuideTypes guideType;
    @Value
    public String title;
    @Value
    public String subtitle;
    /**
     * Size is stored as ints and position as floats; the constructor copies all four unchanged.
     */
    @Value
    public int targetWidth;
    @Value
    public int targetHeight;
    @Value
    public float targetX;
    @Value
    public float targetY;

    /**
     * imageResId and imageTitleMarginTopResId are resource ids, not pixels, and stay 0 until
     * withImageAndTitle is called.
     */
    @Value
    @DrawableRes
    public int imageResId;
    @Value
    public String imageTitle;
    @Value
    @DimenRes
    public int imageTitleMarginTopResId;

    public GuideState() {
    }

    public GuideState(GuideTypes guideType,
                      String title, String subtitle,
                      int targetWidth, int targetHeight,
                      float targetX, float targetY) {
        this.guideType = guideType;
        this.title = title;
        this.subtitle = subtitle;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public GuideState withImageAndTitle(@DrawableRes int imageResId,
                                        String imageTitle,
                                        @DimenRes int imageTitleMarginTopResId) {
        this.imageResId = imageResId;
        this.imageTitle = imageTitle;
        this.imageTitleMarginTopResId = imageTitleMarginTopResId;
        return this;
    }
}
