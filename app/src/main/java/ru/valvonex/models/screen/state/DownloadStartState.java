/*
 * Holds the title, quality choice and button texts of the single-item download screen.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;
import ru.valvonex.utils.Assert;

/*
 * Состояние экрана загрузки фильма/зрелища
 */
public class DownloadStartState extends ScreenState {

    @Value
    public String title;
    @Value
    public String qualityText;
    @Value
    public boolean isChooseQualityEnable;
    @Value
    public String buttonTitle;
    @Value
    public String buttonSubtitle;

    public DownloadStartState() {
    }

    /**
     * Asserts a non-null title, then copies the other arguments unchanged; the no-arg constructor
     * leaves title and texts null and isChooseQualityEnable false.
     */
    public DownloadStartState(String title, String qualityText, boolean isChooseQualityEnable, String buttonTitle,
                              String buttonSubtitle) {
        Assert.assertNotNull(title);
        this.title = title;
        this.qualityText = qualityText;
        this.isChooseQualityEnable = isChooseQualityEnable;
        this.buttonTitle = buttonTitle;
        this.buttonSubtitle = buttonSubtitle;
    }

}
