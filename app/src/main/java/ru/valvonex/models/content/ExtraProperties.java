package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

/**
 * Дополнительные свойства контента.
 */
public class ExtraProperties extends BaseValue {
    /**
     * Each constant is the JSON key of the field with the same name. Fields missing from the
     * response keep false or null.
     */
    private static final String FADING_SERIES = "fading_series";
    private static final String FADING_SERIES_CREATIVE_TITLE = "fading_series_creative_title";
    private static final String FADING_SERIES_CREATIVE_DESCRIPTION = "fading_series_creative_description";
    private static final String CREATIVE_LOGO = "creative_logo";
    private static final String CREATIVE_BACKGROUND_LEFT = "creative_background_left";
    private static final String CREATIVE_BACKGROUND_RIGHT = "creative_background_right";
    private static final String FADING_THUMBNAIL_OVERLAY = "fading_thumbnail_overlay";

    /** Флг признака, что серия может быть заменена на другую серию сезона по user rule.*/
    @Value(jsonKey = FADING_SERIES)
    public boolean fading_series = false;
    /** User rule заголовок */
    @Value(jsonKey = FADING_SERIES_CREATIVE_TITLE)
    public String fading_series_creative_title = null;
    /** User rule описание */
    @Value(jsonKey = FADING_SERIES_CREATIVE_DESCRIPTION)
    public String fading_series_creative_description = null;
    /** Лого */
    @Value(jsonKey = CREATIVE_LOGO)
    public String creative_logo = null;
    /** Левый фон для <tt>Left&Right</tt> оверлея */
    @Value(jsonKey = CREATIVE_BACKGROUND_LEFT)
    public String creative_background_left = null;
    /** Правый фон для <tt>Left&Right</tt> оверлея */
    @Value(jsonKey = CREATIVE_BACKGROUND_RIGHT)
    public String creative_background_right = null;

    /** Полупрозрачный     левый фон для <tt>Left&Right</tt> оверлея, лежащий поверх заставки */
    @Value(jsonKey = FADING_THUMBNAIL_OVERLAY)
    public String fading_thumbnail_overlay = null;

}
