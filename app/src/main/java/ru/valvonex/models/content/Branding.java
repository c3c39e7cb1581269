/*
 * Describes a branding block: images per device type, a link and pixel audit URLs. After the
 * mapper fills it, afterRead puts a random number in place of the placeholder in the audit URLs
 * and the link. getImageUrl picks an image by type.
 */
package ru.valvonex.models.content;

import androidx.annotation.Nullable;

import ru.valvonex.mapping.CustomAfterRead;
import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public final class Branding extends BaseValue implements CustomAfterRead {

    private final static String CLICK_AUDIT = "click_audit";
    private final static String PX_AUDIT = "px_audit";
    private final static String LINK = "link";
    private final static String FILES = "files";
    private final static String DESCRIPTION = "description";

    /**
     * While false, getImageUrl returns only images of the requested type; when true it returns the
     * first image whatever its type.
     */
    private static final boolean DEBUG_ALL_CONTENT_FORMATS = false;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    @Value(jsonKey = FILES)
    public BrandingImage[] files;

    @Value(jsonKey = PX_AUDIT)
    public String[] px_audit = null;

    @Value(jsonKey = CLICK_AUDIT)
    public String[] click_audit = null;

    @Value(jsonKey = LINK)
    public String link;

    @Nullable
    public String getImageUrl(int type) {
        // Returns the url of the first BrandingImage whose type equals the argument, such as
        // BrandingImage.TYPE_MOBILE, or null when files is null or none matches.
        if (files != null) {
            for (final BrandingImage file : files) {
                if (DEBUG_ALL_CONTENT_FORMATS || file.type == type) {
                    return file.url;
                }
            }
        }
        return null;
    }

    public Branding() {
    }

    @Override
    public void afterRead() {
        if (px_audit != null) {
            for (int i = 0; i < px_audit.length; i++) {
                // Each element and the link call getRandomId separately, so every URL gets its own
                // number. Within a single URL, String.replace puts that one number into every
                // occurrence.
                px_audit[i] = px_audit[i].replace(PARAMETER_RANDOM, getRandomId());
            }
        }
        if (link!=null){
            link = link.replace(PARAMETER_RANDOM, getRandomId());
        }
    }

    private static String getRandomId() {
        // Math.random() is in [0, 1), so multiplying by 1000000 and truncating gives 0 to 999999;
        // for example 0.4271839 becomes 427183.
        return String.valueOf((int) (Math.random() * RANDOM_MULTIPLIER));
    }

    private static final String PARAMETER_RANDOM = "%25RANDOM%25";
    private static final int RANDOM_MULTIPLIER = 1000000;
}
