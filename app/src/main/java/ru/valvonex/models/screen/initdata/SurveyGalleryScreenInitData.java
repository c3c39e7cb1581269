/*
 * Screen data pairing a PollScreenInitData with a SurveyGalleryTypes gallery type.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.constants.SurveyGalleryTypes;
import ru.valvonex.processor.Value;

public class SurveyGalleryScreenInitData extends ScreenInitData {
    @Value
    public PollScreenInitData data;
    @Value
    public SurveyGalleryTypes galleryType;
}
