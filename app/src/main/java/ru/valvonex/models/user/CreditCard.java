/*
 * Models a payment card for display, built either from explicit values or from a
 * PaymentSystemAccount enriched with bank and payment system details looked up in a BankCatalog.
 * The colour getters parse the stored hex strings and fall back to fixed defaults when a value is
 * null or empty. The logo getters add a size suffix to a non-empty URL and otherwise return an
 * empty string.
 */
package ru.valvonex.models.user;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ru.valvonex.appcore.entity.LegacyTime;
import ru.valvonex.models.BankCatalog;
import ru.valvonex.models.BankInfo;
import ru.valvonex.models.PaymentSystemType;
import ru.valvonex.models.billing.PaymentSystemAccount;

public class CreditCard {

    private static final String DEFAULT_GRADIENT_START_COLOR = "#5b5399";
    private static final String DEFAULT_GRADIENT_END_COLOR = "#796ecc";
    private static final String DEFAULT_FONT_COLOR = "#FFFFFF";
    private static final String DEFAULT_BACKSITE_COLOR = "#5b5399";
    /**
     * Added to the end of a non-empty logo URL; for example, a stored "base" becomes "base/x135/".
     */
    private static final String LOGO_SUFFIX = "/x135/";

    public long cardId;
    public String cardNumber;
    public long expires;
    public boolean isExpiring;
    public String bankName;
    public String bankKey;
    private String gradientStartColor;
    private String gradientEndColor;
    private String fontColor;
    private String backsideColor;
    private String bankLogoURL;
    private String paymentSystemLogoURL;
    private String paymentSystemTitle;

    /**
     * expires must be in the same unit as LegacyTime.currentTimeMillis(). A card whose expiry
     * equals the current time is not yet counted as expired.
     */
    public boolean isExpired() {
        return expires < LegacyTime.currentTimeMillis();
    }

    /**
     * Leaves bankKey and paymentSystemTitle null, so getPaymentSystemTitle returns an empty string
     * for cards built this way.
     */
    public CreditCard(long cardId, String cardNumber, long expires, boolean isExpiring, String bankName, String gradientStartColor, String gradientEndColor, String fontColor, String backsideColor, String bankLogoURL, String paymentSystemLogoURL) {
        this.cardId = cardId;
        this.cardNumber = cardNumber;
        this.expires = expires;
        this.isExpiring = isExpiring;
        this.bankName = bankName;
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
        this.fontColor = fontColor;
        this.backsideColor = backsideColor;
        this.bankLogoURL = bankLogoURL;
        this.paymentSystemLogoURL = paymentSystemLogoURL;
    }

    /**
     * The account fields are always copied. Bank name, colours and logos are filled only when the
     * catalog is non-null and knows account.bank_key; otherwise they stay null and the getters use
     * their fallbacks.
     */
    public CreditCard(@NonNull PaymentSystemAccount account, BankCatalog bankCatalog) {
        BankInfo bankInfo = null;
        if (bankCatalog != null) {
            bankInfo = bankCatalog.getBankInfo(account.bank_key);
        }
        bankKey = account.bank_key;
        cardId = account.id;
        cardNumber = account.title;
        expires = account.expires;
        isExpiring = account.isExpiring;
        if (bankInfo != null) {
            bankName = bankInfo.title;
            gradientStartColor = bankInfo.grad_start;
            gradientEndColor = bankInfo.grad_end;
            fontColor = bankInfo.ink_color;
            backsideColor = bankInfo.backside;
            bankLogoURL = bankInfo.logo_url;
            // bankCatalog cannot be null here, because bankInfo can only be non-null after a
            // lookup in it. The payment system is found by account.ps_type, and its logo is chosen
            // by the bank's type_logo.
            final PaymentSystemType paymentSystemType = bankCatalog.getPaymentSystemType(account.ps_type);
            if (paymentSystemType != null) {
                paymentSystemLogoURL = paymentSystemType.getLogo(bankInfo.type_logo);
                paymentSystemTitle = paymentSystemType.title;
            }
        }
    }

    public int getGradientStartColor() {
        // Only a null or empty value falls back to the default. A malformed non-empty string makes
        // Color.parseColor throw IllegalArgumentException.
        return Color.parseColor(TextUtils.isEmpty(gradientStartColor) ? DEFAULT_GRADIENT_START_COLOR : gradientStartColor);
    }

    public int getGradientEndColor() {
        return Color.parseColor(TextUtils.isEmpty(gradientEndColor) ? DEFAULT_GRADIENT_END_COLOR : gradientEndColor);
    }

    public int getFontColor() {
        return Color.parseColor(TextUtils.isEmpty(fontColor) ? DEFAULT_FONT_COLOR : fontColor);
    }

    public int getBacksiteColor() {
        return Color.parseColor(TextUtils.isEmpty(backsideColor) ? DEFAULT_BACKSITE_COLOR : backsideColor);
    }

    public String getBankLogoURL() {
        // A null or empty URL yields an empty string rather than a bare suffix.
        return TextUtils.isEmpty(bankLogoURL) ? "" : bankLogoURL + LOGO_SUFFIX;
    }

    public String getPaymentSystemLogoURL() {
        return TextUtils.isEmpty(paymentSystemLogoURL) ? "" : paymentSystemLogoURL + LOGO_SUFFIX;
    }

    public String getPaymentSystemTitle() {
        return TextUtils.isEmpty(paymentSystemTitle) ? "" : paymentSystemTitle;
    }
}
