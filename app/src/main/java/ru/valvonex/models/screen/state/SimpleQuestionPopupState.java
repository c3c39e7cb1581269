/*
 * Describes a popup dialog with texts, up to two buttons, optional icons, detail rows and a
 * background image. It is built by a constructor and then chained with* and set* calls. Most of
 * these store a value and raise the matching has* or *Visible flag, so the view can test the flag
 * instead of checking the value. buttonsBlockType decides the button layout through the isButtons*
 * and isOnlyOneButton predicates.
 */
package ru.valvonex.models.screen.state;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.List;

import ru.valvonex.models.screen.ActionIconAlign;
import ru.valvonex.models.screen.ButtonsBlockType;
import ru.valvonex.models.screen.ContentTextAlign;
import ru.valvonex.processor.Value;

public class SimpleQuestionPopupState extends ScreenState {

    @Value public String title;
    @Value public String subtitle;
    @Value public String footer;
    @Value public String detailTitle;
    @Value public int actionIconId;
    @Value public int backgroundImage;
    @Value public String accentButtonTitle;
    @Value public String defaultButtonTitle;
    @Value public String defaultButtonInformer;
    @Value public String description;

    @Value public DetailItemState[] items;
    @Value public SingleIconDetailItemState[] singleIconDetailItems;

    @Value public boolean hasBackgroundImage;
    @Value public boolean hasNotCloseButton;
    @Value public boolean hasNotificationIcon;
    @Value public boolean defaultButtonVisible;
    @Value public boolean accentButtonVisible;
    @Value public boolean hasDefaultSubtitle;
    @Value public boolean hasAccentSubtitle;
    @Value public boolean hasFooter;
    @Value public boolean hasDetail;
    @Value public boolean hasIconsDetail;
    @Value public boolean hasActionIcon;
    @Value public boolean hasDescription;
    @Value public boolean hasBackButton;
    @Value(fieldIsEnum = true) public ButtonsBlockType buttonsBlockType;
    /**
     * Starts as LEFT until setContentTextAlign replaces it, while the other enum fields start
     * null.
     */
    @Value(fieldIsEnum = true) public ContentTextAlign textAlign = ContentTextAlign.LEFT;
    @Value(fieldIsEnum = true) public ActionIconAlign actionIconAlign;

    public SimpleQuestionPopupState() {
    }

    public SimpleQuestionPopupState(String title, ButtonsBlockType buttonsBlockType) {
        this.title = title;
        this.buttonsBlockType = buttonsBlockType;
    }

    /**
     * With no buttonsBlockType set, this predicate and the two below all return false.
     */
    public boolean isButtonsHorizontal() {
       return buttonsBlockType == ButtonsBlockType.TWO_ACCENT_LEFT_HORIZONTAL
               || buttonsBlockType == ButtonsBlockType.TWO_ACCENT_RIGHT_HORIZONTAL;
    }

    public boolean isButtonsVertical() {
        return buttonsBlockType == ButtonsBlockType.TWO_ACCENT_TOP_VERTICAL
                || buttonsBlockType == ButtonsBlockType.TWO_ACCENT_BOTTOM_VERTICAL;
    }

    public boolean isOnlyOneButton() {
        return buttonsBlockType == ButtonsBlockType.ONE_ACCENT
                || buttonsBlockType == ButtonsBlockType.ONE_DEFAULT;
    }

    public SimpleQuestionPopupState setContentTextAlign(ContentTextAlign textAlign) {
        this.textAlign = textAlign;
        return this;
    }

    /**
     * Setting the title is what makes the accent button visible; there is no separate call for the
     * flag.
     */
    public SimpleQuestionPopupState setAccentButtonTitle(String title) {
        this.accentButtonTitle = title;
        this.accentButtonVisible = true;
        return this;
    }

    public SimpleQuestionPopupState setDefaultButtonTitle(String title) {
        this.defaultButtonTitle = title;
        this.defaultButtonVisible = true;
        return this;
    }

    public SimpleQuestionPopupState withActionIcon(final int actionIconId, ActionIconAlign align) {
        this.actionIconId = actionIconId;
        this.actionIconAlign = align;
        hasActionIcon = true;
        return this;
    }

    /**
     * After this call the accent and default subtitle flags are always opposite, so exactly one
     * subtitle style is flagged.
     */
    public SimpleQuestionPopupState withSubtitle(String subtitle, boolean accent) {
        this.subtitle = subtitle;
        hasAccentSubtitle = accent;
        hasDefaultSubtitle = !accent;
        return this;
    }

    public SimpleQuestionPopupState withSubtitle(String subtitle) {
        return withSubtitle(subtitle, false);
    }

    public SimpleQuestionPopupState withFooter(String footer) {
        this.footer = footer;
        hasFooter = true;
        return this;
    }

    public SimpleQuestionPopupState withDescription(String description) {
        this.description = description;
        hasDescription = true;
        return this;
    }

    /**
     * Stores only the text and raises no flag, unlike withDetail.
     */
    public SimpleQuestionPopupState withDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
        return this;
    }

    /**
     * With divider lines, items are interleaved with empty DetailItemState(null, 0) entries in an
     * array twice as long. For three items a, b, c the result is a, divider, b, divider, c,
     * divider, so a divider also follows the last item. In that branch items must hold at least
     * one entry, because items[0] is read directly.
     */
    public SimpleQuestionPopupState withDetail(@NonNull final DetailItemState[] items, boolean hasDividerLines) {
        if (hasDividerLines) {
            DetailItemState[] itemsWithLines = new DetailItemState[items.length * 2];
            itemsWithLines[0] = items[0];
            for (int i = 1; i < itemsWithLines.length; i++) {
                // Even slots take the original item at half the index (slot 4 takes items[2]); odd
                // slots get a divider.
                if (i % 2 == 0) {
                    itemsWithLines[i] = items[i/2];
                } else {
                    itemsWithLines[i] = new DetailItemState(null, 0);
                }
            }
            this.items = itemsWithLines;
        } else {
            this.items = items;
        }
        hasDetail = true;
        return this;
    }

    public SimpleQuestionPopupState withDetail(@NonNull final DetailItemState[] items) {
        return withDetail(items, false);
    }

    /**
     * Each icon id is wrapped in its own SingleIconDetailItemState in list order. An empty list
     * leaves both the array and hasIconsDetail as they were.
     */
    public SimpleQuestionPopupState withIconsDetail(List<Integer> icons) {
        if (!icons.isEmpty()) {
            singleIconDetailItems = new SingleIconDetailItemState[icons.size()];
            for (int i = 0; i < icons.size(); i++) {
                singleIconDetailItems[i] = new SingleIconDetailItemState(icons.get(i));
            }
            hasIconsDetail = true;
        }
        return this;
    }

    public SimpleQuestionPopupState withNotificationIcon() {
        hasNotificationIcon = true;
        return this;
    }

    public SimpleQuestionPopupState withBackgroundImage(@DrawableRes int backgroundImage) {
        this.backgroundImage = backgroundImage;
        hasBackgroundImage = true;
        return this;
    }

    /**
     * The flag is phrased negatively, so it is false by default and only this call sets it.
     */
    public SimpleQuestionPopupState withoutCloseButton() {
        hasNotCloseButton = true;
        return this;
    }

    public SimpleQuestionPopupState withBackButton() {
        hasBackButton = true;
        return this;
    }

    /**
     * Like withDetailTitle, this stores the text without touching defaultButtonVisible.
     */
    public SimpleQuestionPopupState setDefaultButtonInformer(String defaultButtonInformer) {
        this.defaultButtonInformer = defaultButtonInformer;
        return this;
    }
}
