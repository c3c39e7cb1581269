/*
 * Carries the arguments a landing popup is opened with: an auth source action, a subscribers flag,
 * a site section, an optional content id and type, and the parent UI id and title. Callers start
 * from create, which fills defaults, then chain the with-methods, each of which writes fields on
 * the same instance and returns it.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.constants.AuthSourceAction;
import ru.valvonex.constants.LandingTypes;
import ru.valvonex.processor.Value;

/*
 * Данные для инициализации LandingScreen.
 */
public class LandingInitData extends PopupScreenInitData {

    @Value
    public AuthSourceAction authSourceAction;
    @Value
    public boolean isForSubscribers;
    @Value
    public int siteSection;
    @Value
    public LandingTypes landingType;
    @Value
    public int contentId;
    @Value
    public String contentType;

    @Value
    public String   parentUiId;
    @Value
    public String   parentUiTitle;

    /*
     * Создает LandingInitData с разделом сайта и родительским UI по умолчанию.
     */
    public static LandingInitData create(AuthSourceAction authSourceAction, boolean isForSubscribers) {
        LandingInitData initData = new LandingInitData();
        initData.authSourceAction = authSourceAction;
        initData.isForSubscribers = isForSubscribers;
        // These are defaults for the site section and parent UI, which withSiteSection and
        // withParentUi overwrite; contentId stays 0 and contentType null until withContent is
        // called.
        initData.siteSection = 48;
        initData.parentUiId = "main";
        initData.parentUiTitle = "ivi";
        return initData;
    }

    public LandingInitData withSiteSection(int siteSection) {
        this.siteSection = siteSection;
        return this;
    }

    public LandingInitData withContent(int contentId, String contentType) {
        this.contentId   = contentId;
        this.contentType = contentType;
        return this;
    }

    public LandingInitData withParentUi(String id, String title) {
        this.parentUiId    = id;
        this.parentUiTitle = title;
        return this;
    }
}
