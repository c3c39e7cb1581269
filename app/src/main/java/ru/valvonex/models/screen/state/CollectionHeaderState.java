/*
 * Builds the collection header from a title and the first non-null branding. The header counts as
 * branded only when that branding has image files; it then takes the branding's description and
 * the image whose format matches the device class.
 */
package ru.valvonex.models.screen.state;

import androidx.annotation.Nullable;

import ru.valvonex.models.content.Branding;
import ru.valvonex.models.content.BrandingImage;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

/*
 * Состояние блока "Коллекция"
 */
public class CollectionHeaderState extends ScreenState {

    @Value
    public boolean hasBranding;
    @Value
    public String title;
    @Value
    public String about;
    @Value
    public String image;

    public CollectionHeaderState() {
    }

    public CollectionHeaderState(String title, @Nullable Branding[] brandings, boolean isTablet) {
        Assert.assertNotNull(title);
        this.title = title;
        final Branding branding = ArrayUtils.getFirstNotNull(brandings);
        this.hasBranding = branding != null && !ArrayUtils.isEmpty(branding.files);
        // Without branding, image and about stay null.
        if (hasBranding) {
            this.image = getSuitableBrandingImageUrl(branding.files, isTablet);
            this.about = branding.description;
        }
    }

    /**
     * Scans the files in order and returns the url of the first whose content_format matches,
     * ignoring case. It returns null when none match, so hasBranding can be true while image is
     * null. Example: a phone with formats 1640x560 then 600x600 gets the second url.
     */
    private static String getSuitableBrandingImageUrl(BrandingImage[] brandingImages, boolean isTablet) {
        for (int i = 0; i<brandingImages.length ; i++) {
            final String suitableImage = isTablet ? "branding-1640x560" : "branding-600x600";
            BrandingImage brandingImage = brandingImages[i];
            if (suitableImage.equalsIgnoreCase(brandingImage.content_format)) {
                return brandingImage.url;
            }
        }
        return null;
    }
}
