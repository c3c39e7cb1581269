/*
 * Registers enum classes from the app's model packages, among them billing, content, screen and
 * user types, with the inherited EnumTokensMap. All the work happens in fill(), which passes one
 * enum's Class object after another to the inherited addEnumTokens. The class keeps no state of
 * its own, so everything it registers ends up in whatever the base class stores. Nothing here
 * calls fill(), so when registration happens is up to its caller.
 */
package ru.valvonex.processor;

import ru.valvonex.mapping.value.EnumTokensMap;
import ru.valvonex.models.Action;
import ru.valvonex.models.BlockType;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.models.LogMode;
import ru.valvonex.models.adv.AdvBlockType;
import ru.valvonex.models.billing.BillingBonusStatus;
import ru.valvonex.models.billing.BillingObjectStatus;
import ru.valvonex.models.billing.CertificateType;
import ru.valvonex.models.billing.ObjectType;
import ru.valvonex.models.billing.OwnershipType;
import ru.valvonex.models.billing.ProductQuality;
import ru.valvonex.models.billing.PsKey;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.billing.SkuType;
import ru.valvonex.models.billing.subscription.ElementType;
import ru.valvonex.models.billing.subscription.TextType;
import ru.valvonex.models.content.CatalogType;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.models.content.WatermarkPosition;
import ru.valvonex.models.filter.FilterType;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.landing.WidgetType;
import ru.valvonex.models.profile.ProfileType;
import ru.valvonex.models.screen.ActionIconAlign;
import ru.valvonex.models.screen.ButtonsBlockType;
import ru.valvonex.models.screen.ContentTextAlign;
import ru.valvonex.models.screen.TabularLandingAdvantageType;
import ru.valvonex.models.screen.initdata.MtsOnboardingInitData;
import ru.valvonex.models.screen.state.CheckableFilterItemState;
import ru.valvonex.models.user.LoginJoinType;

/**
 * Declares no fields, and its only member is the fill() override, so the set of enum classes it
 * hands to the base map is fixed by the calls listed there.
 */
public final class EnumTokensMapFiller extends EnumTokensMap {
    /**
     * Calls addEnumTokens, inherited from EnumTokensMap, once per listed class, strictly in source
     * order. Several classes are passed more than once, and the effect of a repeated class rests
     * entirely on how addEnumTokens treats it.
     */
    @Override
    public void fill() {
        addEnumTokens(DownloadErrorType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentQuality.class);
        addEnumTokens(LogMode.class);
        addEnumTokens(FilterType.class);
        // A nested enum is passed by its own Class object, not by the enclosing class, so it is
        // handed over as a type of its own.
        addEnumTokens(CheckableFilterItemState.ViewType.class);
        addEnumTokens(FilterType.class);
        addEnumTokens(ActionIconAlign.class);
        addEnumTokens(ContentTextAlign.class);
        addEnumTokens(ButtonsBlockType.class);
        addEnumTokens(TabularLandingAdvantageType.class);
        addEnumTokens(BlockType.class);
        addEnumTokens(PsMethod.class);
        addEnumTokens(PsMethod.class);
        addEnumTokens(MtsOnboardingInitData.OnboardingType.class);
        addEnumTokens(MtsOnboardingInitData.ScenarioType.class);
        addEnumTokens(FilterType.class);
        addEnumTokens(WidgetType.class);
        addEnumTokens(Action.class);
        addEnumTokens(ProfileType.class);
        addEnumTokens(Action.class);
        addEnumTokens(BillingObjectStatus.class);
        addEnumTokens(BillingBonusStatus.class);
        addEnumTokens(OwnershipType.class);
        addEnumTokens(ObjectType.class);
        addEnumTokens(BillingObjectStatus.class);
        addEnumTokens(CertificateType.class);
        addEnumTokens(ObjectType.class);
        addEnumTokens(OwnershipType.class);
        addEnumTokens(CertificateType.class);
        addEnumTokens(ObjectType.class);
        addEnumTokens(OwnershipType.class);
        addEnumTokens(SkuType.class);
        addEnumTokens(PsKey.class);
        addEnumTokens(PsKey.class);
        addEnumTokens(PsMethod.class);
        addEnumTokens(BillingObjectStatus.class);
        addEnumTokens(BillingBonusStatus.class);
        addEnumTokens(PsKey.class);
        addEnumTokens(PsMethod.class);
        addEnumTokens(PsKey.class);
        addEnumTokens(PsMethod.class);
        addEnumTokens(ObjectType.class);
        addEnumTokens(OwnershipType.class);
        addEnumTokens(ProductQuality.class);
        addEnumTokens(ElementType.class);
        addEnumTokens(TextType.class);
        addEnumTokens(AdvBlockType.class);
        addEnumTokens(Action.class);
        addEnumTokens(ProductQuality.class);
        addEnumTokens(OwnershipType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(WatermarkPosition.class);
        addEnumTokens(CatalogType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentPaidType.class);
        addEnumTokens(ContentPaidType.class);
        // To register another enum, add one more addEnumTokens call with its Class object and
        // import the type above.
        addEnumTokens(LoginJoinType.class);
        addEnumTokens(BlockType.class);
    }
}
