/*
 * Holds a banner image URL and a loading flag; the no-arg constructor starts in loading and the
 * URL constructor ends it.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние блока "BrandingBanner"
 */
public class BrandingBannerState extends ScreenState {

    @Value
    public String imageUrl;

    @Value
    public boolean isLoading;

    public BrandingBannerState() {
        this.isLoading = true;
    }

    public BrandingBannerState(String imageUrl) {
        this.imageUrl = imageUrl;
        this.isLoading = false;
    }

    /*
     * Нужно ли скрывать BrandingBannerWidget целиком
     */
    public boolean isNeedToHideBannerContainer() {
        // Example: new BrandingBannerState(null) gives isLoading false with no URL, so the
        // container is hidden; while loading it is never hidden.
        return !isLoading && imageUrl == null;
    }
}
